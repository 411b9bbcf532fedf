/*
 * Full-screen credits page: paints fixed lines of white text on a black 176×208 canvas, and any
 * key returns to the main menu.
 */
package com.bellezo.bubble.audio;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class AboutScreen extends FullCanvas{
    public AboutScreen() {
    }

    /**
     * Clips and fills the whole 176×208 area in black first, so nothing from the previous screen
     * shows through; text sits at x 15 on rows 23 px apart, with one row left empty between the
     * two blocks.
     */
    public void paint(Graphics graphics){
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(0xffffff);
        graphics.drawString("Version 1.1.0", 15, 6, Graphics.LEFT |
                            Graphics.TOP);
        graphics.drawString("Copyright (C) Studio 2003",
                            15, 29, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("All Right Reserved", 15, 52,
                            Graphics.LEFT | Graphics.TOP);
        graphics.drawString("Copyright (C) Paws.", 15, 75,
                            Graphics.LEFT | Graphics.TOP);
        graphics.drawString("Planner：Alex Reed", 15, 121,
                            Graphics.LEFT | Graphics.TOP);
        graphics.drawString("Programmer：Sam Ford", 15, 144,
                            Graphics.LEFT | Graphics.TOP);
        graphics.drawString("Art Designer：Jo Lane", 15, 167,
                            Graphics.LEFT | Graphics.TOP);
        graphics.drawString("Audio Designer：Kim Hart", 15, 190,
                            Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Every key leaves; MainMenuScreen.getInstance() restarts the menu's animation thread if it
     * had been stopped.
     */
    protected void keyPressed(int keycode) {
        Display.getDisplay(Game.getInstance()).setCurrent(MainMenuScreen.getInstance());
    }
}
