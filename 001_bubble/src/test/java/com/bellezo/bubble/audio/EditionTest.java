package com.bellezo.bubble.audio;

import static org.junit.Assert.*;

import com.bellezo.bubble.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

public class EditionTest {
    @BeforeClass
    public static void startEdition() throws Exception {
        Phone.start("com.bellezo.bubble.audio.Game");
    }

    @Test
    public void menuAfterSplashThenNewGame() throws Exception {
        Phone.waitFor(MainMenuScreen.class);
        while (MainMenuScreen.showSplash) Thread.sleep(20);
        Phone.press(-5);
        BubbleCanvas board = Phone.waitFor(BubbleCanvas.class);
        assertFalse((Boolean) Phone.get(board, "demoMode"));
    }
}
