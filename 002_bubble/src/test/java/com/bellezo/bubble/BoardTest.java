/*
 * Binds the shared Rules tests to the 128x128 edition. The hooks build this edition's screens and
 * report its 128-pixel height. Rules names fields as the 176x208 edition does, so name() turns
 * each one into this edition's field or method name before reflection looks it up.
 */
package com.bellezo.bubble;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Canvas;

/** The rules on the 128x128 edition's classes. */
public class BoardTest extends Rules {
    private static final Map<String, String> NAMES = new HashMap<String, String>();
    static {
        // Read as pairs: a 176x208 name, then this edition's name for the same member. A name left
        // out, such as "grid" or "level", passes through unchanged.
        String[] pairs = {"cursor", "playerColumn", "held", "carriedCount", "holding", "carriedValue",
            "lives", "spareRows", "points", "score", "pressBlock", "pendingAction", "processInput", "runAction",
            "paused", "isPaused", "gameOver", "isGameOver", "confirmQuit", "showingConfirm", "gTick", "tick",
            "shiftUp", "shiftColumns", "runGame", "isRunning", "lastKeyTime", "lastPressTime",
            "playerNames", "nameChars"};
        // Steps by two to take one pair at a time; an odd-length array would throw on the last
        // pair.
        for (int i = 0; i < pairs.length; i += 2) NAMES.put(pairs[i], pairs[i + 1]);
    }

    protected String name(String name) {
        // Unmapped names are returned as given, so a missing pair shows up as a
        // NoSuchFieldException in the test.
        return NAMES.containsKey(name) ? NAMES.get(name) : name;
    }

    protected String midlet() {
        return "com.bellezo.bubble.Game";
    }

    protected int screenHeight() {
        return 128;
    }

    protected Canvas newBoard() {
        return new BubbleCanvas(false);
    }

    protected Canvas nameEntry(int score) {
        return new NameEntryScreen(score);
    }

    protected Canvas topTen(int score, String name) {
        return new HighScoreScreen(score, codes(name));
    }

    protected Canvas topTen() {
        return new HighScoreScreen();
    }

    protected int toUnsigned(byte b) {
        // This edition's counterpart of toUnsigned goes by another name.
        return HighScoreScreen.unsignedByte(b);
    }

    protected int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return HighScoreScreen.bytesToInt(b0, b1, b2, b3);
    }
}
