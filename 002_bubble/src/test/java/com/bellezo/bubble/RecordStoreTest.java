/*
 * Runs both editions one start after another in one JVM, sharing the record store "point". Each
 * start reads what the start before it saved, so the steps cannot be reordered. The sound setting
 * chosen in the 128x128 edition must be saved even with no scores, and it must load on the next
 * start. A score entered in the 176x208 edition must appear in the 128x128 Top 10 alongside that
 * edition's own. The test does not clear the store first, so its counts hold only on a store no
 * earlier test in this JVM has written.
 */
package com.bellezo.bubble;

import static org.junit.Assert.*;

import com.bellezo.bubble.audio.MainMenuScreen;

import org.junit.Test;

/** Both editions, one start after another, on one record store "point", as a player runs them. */
public class RecordStoreTest {
    static final int LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** The 128x128 edition's next start: its statics as a fresh load of the classes has them. */
    static MainCanvas restart() throws Exception {
        // Clearing the singletons makes the restarted MIDlet build new ones, which load their
        // state from the store again. Resetting splashMode lets menu() wait for the splash as it
        // would on a fresh start.
        Phone.set(MainCanvas.class, "instance", null);
        MainCanvas.splashMode = true;
        Phone.set(SoundManager.class, "instance", null);
        Phone.restart("com.bellezo.bubble.Game");
        return menu();
    }

    static MainCanvas menu() throws Exception {
        MainCanvas menu = Phone.waitFor(MainCanvas.class);
        Phone.until(() -> !MainCanvas.splashMode);
        return menu;
    }

    /**
     * Steps with RIGHT, which skips the sound row that does not match the setting. Asking for that
     * row would loop forever.
     */
    static void pick(MainCanvas menu, int row) throws Exception {
        assertSame(menu, Phone.waitFor(MainCanvas.class));
        while ((Integer) Phone.get(menu, "cursor") != row) Phone.press(RIGHT);
        Phone.press(FIRE);
    }

    static void exit() throws Exception {
        Phone.until(() -> Phone.screen() == null);
    }

    /** Ends the game on the board shown, enters the name and returns the Top 10 it opens. */
    static Object playToTheEnd(Class<?> board, Class<?> nameEntry, Class<?> topTen) throws Exception {
        // endGame is called by reflection because the board class differs by edition. Then '0'
        // moves on to name entry, '2' and '3' type two letters, and FIRE confirms them into the
        // Top 10.
        board.getMethod("endGame").invoke(Phone.waitFor(board));
        Phone.press('0');
        Phone.waitFor(nameEntry);
        Phone.press('2', '3', FIRE);
        return Phone.waitFor(topTen);
    }

    @Test
    public void scoresAndTheSoundSettingOutliveRestartsOfBothEditions() throws Exception {
        Phone.start("com.bellezo.bubble.Game");
        MainCanvas menu = menu();
        assertTrue("no saved data: sound on", SoundManager.getInstance().enabled);
        // Sound starts on, so row 3 turns it off. A game is opened and quit without a score, and
        // row 6 exits, so the setting is saved while no score exists.
        pick(menu, 3);
        pick(menu, 0);
        Phone.waitFor(BubbleCanvas.class);
        Phone.press(SOFT_RIGHT, SOFT_LEFT);
        pick(menu, 6);
        exit();

        menu = restart();
        assertFalse("the setting, saved with no scores, loaded", SoundManager.getInstance().enabled);
        pick(menu, 6);
        exit();

        // The same host now starts the 176x208 edition. FIRE on its first row starts a game.
        Phone.restart("com.bellezo.bubble.audio.Game");
        Phone.waitFor(MainMenuScreen.class);
        Phone.until(() -> !MainMenuScreen.showSplash);
        Phone.press(FIRE);
        Object top = playToTheEnd(com.bellezo.bubble.audio.BubbleCanvas.class,
                Class.forName("com.bellezo.bubble.audio.NameInputScreen"), com.bellezo.bubble.audio.HighScoreScreen.class);
        assertEquals(1, Phone.get(top, "count"));
        // Expects the Top 10 field "flag" to read 0, the value the assertion ties to the sound
        // mode kept from the other edition.
        assertEquals("the sound mode kept", 0, Phone.get(top, "flag"));
        Phone.press(FIRE);
        Phone.waitFor(MainMenuScreen.class);
        // LEFT wraps the cursor from row 0 to the Exit row.
        Phone.press(LEFT, FIRE);
        exit();

        menu = restart();
        assertFalse(SoundManager.getInstance().enabled);
        // With sound off, row 4 is Sound on. The game then adds a second score to the one saved by
        // the other edition, and row 3 turns the sound back off before the exit.
        pick(menu, 4);
        pick(menu, 0);
        assertEquals(2, Phone.get(playToTheEnd(BubbleCanvas.class, NameEntryScreen.class, HighScoreScreen.class), "count"));
        Phone.press(FIRE);
        pick(menu, 3);
        pick(menu, 6);
        exit();

        menu = restart();
        assertFalse("off, as last chosen", SoundManager.getInstance().enabled);
        // Row 2 opens the Top 10, which must still list both scores after the restart.
        pick(menu, 2);
        assertEquals(2, Phone.get(Phone.waitFor(HighScoreScreen.class), "count"));
    }
}
