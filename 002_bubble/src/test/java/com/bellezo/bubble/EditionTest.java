package com.bellezo.bubble;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class EditionTest {
    @BeforeClass
    public static void startEdition() throws Exception {
        Phone.start("com.bellezo.bubble.Game");
    }

    @Test
    public void menuAfterSplashThenNewGame() throws Exception {
        MainCanvas menu = Phone.waitFor(MainCanvas.class);
        while (MainCanvas.splashMode) Thread.sleep(20);
        Phone.press(-5);
        BubbleCanvas board = Phone.waitFor(BubbleCanvas.class);
        assertFalse((Boolean) Phone.get(board, "demoMode"));
    }
}
