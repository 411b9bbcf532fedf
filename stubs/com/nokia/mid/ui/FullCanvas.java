/*
 * Stand-in for Nokia's UI API full-screen canvas, which no package registry serves: a Canvas that
 * takes the whole screen, with the Nokia key codes the game reads. Only the members the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    public static final int KEY_UP_ARROW = -1;
    public static final int KEY_DOWN_ARROW = -2;
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    /**
     * Unlike Nokia's FullCanvas, this stub does not reject addCommand.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
