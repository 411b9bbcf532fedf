/*
 * Drives the 176x208 edition from its MIDlet in the shared headless host, pressing keys on
 * whatever screen is current. Every test works on one MainMenuScreen held in a static field, and
 * pick asserts that the same instance is showing again. So each test must end with the menu back
 * on screen, and the exit test restarts the MIDlet before it returns. Rows are reached by pressing
 * RIGHT until the private selectedIndex matches, so pick loops forever on a row the menu never
 * reaches.
 */
package com.bellezo.bubble.audio;

import static org.junit.Assert.*;

import com.bellezo.bubble.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

/** The 176x208 edition from its MIDlet: the menu and the screens it opens. */
public class MenuTest {
    /**
     * Key codes as the tests send them straight to keyPressed; the menu is expected to take the
     * digits '4', '6' and '5' for the same moves and pick.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static MainMenuScreen menu;

    @BeforeClass
    public static void start() throws Exception {
        // Phone.start does nothing if any test in this JVM has already started a MIDlet.
        Phone.start("com.bellezo.bubble.audio.Game");
        menu = Phone.waitFor(MainMenuScreen.class);
        // The splash is expected on first show; waiting for it to clear means the keys below reach
        // the menu and not the splash.
        assertTrue(MainMenuScreen.showSplash);
        Phone.until(() -> !MainMenuScreen.showSplash);
    }

    /**
     * Reads the private cursor row by reflection, so a renamed field fails here at run time, not
     * at compile time.
     */
    static int row() throws Exception {
        return (Integer) Phone.get(menu, "selectedIndex");
    }

    /** Steps to the row with RIGHT and picks it with the key given. */
    static void pick(int row, int key) throws Exception {
        assertSame(menu, Phone.waitFor(MainMenuScreen.class));
        while (row() != row) Phone.press(RIGHT);
        Phone.press(key);
    }

    @Test
    public void menuStepsWrapBothWays() throws Exception {
        // Five rows wrap both ways: LEFT from row 0 gives 4 and RIGHT from 4 gives 0. Then '6'
        // steps 0 to 1, and '4','4' steps 1 to 0 to 4.
        pick(0, LEFT);
        assertEquals(4, row());
        Phone.press(RIGHT);
        assertEquals(0, row());
        Phone.press('6');
        assertEquals(1, row());
        Phone.press('4', '4');
        assertEquals(4, row());
    }

    @Test
    public void eachRowOpensItsScreenAndItsBackKeyReturns() throws Exception {
        // On the board, the first SOFT_RIGHT raises the quit prompt and the second dismisses it.
        // SOFT_RIGHT then SOFT_LEFT confirms the quit and returns to the menu.
        pick(0, FIRE);
        BubbleCanvas board = Phone.waitFor(BubbleCanvas.class);
        Phone.press(SOFT_RIGHT);
        assertTrue((Boolean) Phone.get(board, "confirmQuit"));
        Phone.press(SOFT_RIGHT);
        assertFalse((Boolean) Phone.get(board, "confirmQuit"));
        Phone.press(SOFT_RIGHT, SOFT_LEFT);

        // Help has two pages: DOWN leaves the first and '2' goes back. '8', UP and SOFT_LEFT keep
        // help shown; only SOFT_RIGHT returns to the menu.
        pick(1, '5');
        HelpScreen help = Phone.waitFor(HelpScreen.class);
        Phone.press(DOWN);
        assertFalse((Boolean) Phone.get(help, "firstPage"));
        Phone.press('2');
        assertTrue((Boolean) Phone.get(help, "firstPage"));
        Phone.press('8', UP, SOFT_LEFT);
        assertSame(help, Phone.screen());
        Phone.press(SOFT_RIGHT);

        // Building the screen with a score enters and saves it. The Top 10 row then shows it as
        // the single record, which holds only if nothing was saved to the record store earlier in
        // this JVM.
        new HighScoreScreen(120, new int[] {'t', 'o', 'm'});
        pick(2, SOFT_LEFT);
        HighScoreScreen top = Phone.waitFor(HighScoreScreen.class);
        assertEquals(1, Phone.get(top, "count"));
        assertEquals(120, ((int[]) Phone.get(top, "scores"))[0]);
        // '1' is the key that leaves the Top 10 here.
        Phone.press('1');

        pick(3, FIRE);
        Phone.waitFor(AboutScreen.class);
        Phone.press(LEFT);
        assertSame(menu, Phone.waitFor(MainMenuScreen.class));
        // Coming back from About must leave the menu's loop flag set, or the menu would stop
        // updating.
        assertTrue((Boolean) Phone.get(menu, "running"));
    }

    @Test
    public void leftAloneTheMenuStartsTheDemoAndAKeyBringsItBack() throws Exception {
        // The RIGHT press leaves the cursor on row 1 and restarts the idle count that lastFrame
        // measures.
        pick(0, RIGHT);
        // An idle span of 150 frames, plus whatever 300 ms adds, must not start the demo. The 200
        // set below must start it.
        Phone.set(menu, "lastFrame", (Integer) Phone.get(menu, "frame") - 150);
        Thread.sleep(300);
        assertSame(menu, Phone.screen());
        Phone.set(menu, "lastFrame", (Integer) Phone.get(menu, "frame") - 200);
        BubbleCanvas demo = Phone.waitFor(BubbleCanvas.class);
        assertTrue((Boolean) Phone.get(demo, "demoMode"));
        // the scripted grab and release clear column 4 and score, then it pushes up
        Phone.until(() -> (Integer) Phone.get(demo, "points") > 0 && (Integer) Phone.get(demo, "lives") < 3);
        // Any key, here '0', ends the demo and goes back to the same menu instance.
        Phone.press('0');
        assertSame(menu, Phone.waitFor(MainMenuScreen.class));
        int frame = (Integer) Phone.get(menu, "frame");
        // A rising frame count shows that the menu's loop runs again after the demo, and the About
        // pick confirms it still takes keys.
        Phone.until(() -> (Integer) Phone.get(menu, "frame") > frame);
        pick(3, FIRE);
        Phone.waitFor(AboutScreen.class);
        Phone.press(FIRE);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // Row 4 exits: the display is cleared and the menu's loop flag drops.
        pick(4, FIRE);
        Phone.until(() -> Phone.screen() == null);
        assertFalse((Boolean) Phone.get(menu, "running"));
        // the next start, as a fresh load of the classes has it
        Phone.set(MainMenuScreen.class, "instance", null);
        MainMenuScreen.showSplash = true;
        Phone.restart("com.bellezo.bubble.audio.Game");
        menu = Phone.waitFor(MainMenuScreen.class);
        Phone.until(() -> !MainMenuScreen.showSplash);
    }
}
