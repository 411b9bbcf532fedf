/*
 * MIDlet entry point: it stores itself in a static field so every screen can reach its Display,
 * shows the main menu on start, and on destroy clears the screen and ends the MIDlet.
 */
package com.bellezo.bubble.audio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game extends MIDlet {

    private static Game instance = null;

    public static Game getInstance() {
        return instance;
    }

    public Game() {
        instance = this;
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(MainMenuScreen.getInstance());
    }

    protected void destroyApp(boolean flag) throws
            MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }
}
