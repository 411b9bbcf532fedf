/*
 * Binds the shared Rules tests to the 176x208 edition. Each hook names this edition's MIDlet and
 * screen height, or builds its board, name entry and Top 10 screens. Rules already uses this
 * edition's field names, so no name mapping is needed here.
 */
package com.bellezo.bubble.audio;

import com.bellezo.bubble.Rules;

import javax.microedition.lcdui.Canvas;

/** The rules on the 176x208 edition's classes. */
public class BoardTest extends Rules {
    protected String midlet() {
        return "com.bellezo.bubble.audio.Game";
    }

    protected int screenHeight() {
        return 208;
    }

    protected Canvas newBoard() {
        return new BubbleCanvas(false);
    }

    protected Canvas nameEntry(int score) {
        return new NameInputScreen(score);
    }

    protected Canvas topTen(int score, String name) {
        return new HighScoreScreen(score, codes(name));
    }

    protected Canvas topTen() {
        return new HighScoreScreen();
    }

    /**
     * Exposes the Top 10 screen's static byte helpers so Rules can check their results directly.
     */
    protected int toUnsigned(byte b) {
        return HighScoreScreen.toUnsigned(b);
    }

    protected int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return HighScoreScreen.bytesToInt(b0, b1, b2, b3);
    }
}
