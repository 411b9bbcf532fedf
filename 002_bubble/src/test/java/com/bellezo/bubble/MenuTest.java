/*
 * Drives the 128x128 edition from its MIDlet. It covers the seven-row menu, the screens that rows
 * open, and the SoundManager singleton's clips, which are read from its private sounds array. Rows
 * 3 and 4 are Sound off and Sound on, and only the one that matches the current setting can be
 * reached, so the cursor skips the other both ways. Every test uses one static MainCanvas, and
 * pick asserts that this same instance is showing before it moves. Each test therefore ends with
 * the menu shown.
 */
package com.bellezo.bubble;

import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import org.junit.BeforeClass;
import org.junit.Test;

/** The 128x128 edition from its MIDlet: the menu, the screens it opens, and the sound. */
public class MenuTest {
    /**
     * Key codes sent straight to keyPressed; '4', '6' and '5' are expected to act as LEFT, RIGHT
     * and FIRE on the menu.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static MainCanvas menu;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("com.bellezo.bubble.Game");
        menu = Phone.waitFor(MainCanvas.class);
        // Waits out the splash so that later key presses reach the menu.
        assertTrue(MainCanvas.splashMode);
        Phone.until(() -> !MainCanvas.splashMode);
    }

    static int row() throws Exception {
        return (Integer) Phone.get(menu, "cursor");
    }

    /** Steps to the row with RIGHT and picks it with the key given. */
    static void pick(int row, int key) throws Exception {
        assertSame(menu, Phone.waitFor(MainCanvas.class));
        while (row() != row) Phone.press(RIGHT);
        Phone.press(key);
    }

    /**
     * Returns the clip that playSound takes by this index, so its state shows whether it plays.
     */
    static Sound clip(int index) throws Exception {
        return ((Sound[]) Phone.get(SoundManager.getInstance(), "sounds"))[index];
    }

    @Test
    public void menuStepsWrapAndReachOnlyTheSoundRowThatMatches() throws Exception {
        // Trace with sound on: LEFT wraps 0 to 6, then RIGHT gives 0, and '6' three times gives 1,
        // 2 and 3 (Sound off). RIGHT skips the hidden row 4 and lands on 5, and '4' skips back to
        // 3. FIRE turns sound off and the cursor sits on 4, now Sound on. From 5, LEFT twice gives
        // 4 then 2, skipping 3, and RIGHT goes back to 4. '5' turns sound on again and the cursor
        // returns to 3.
        pick(0, LEFT);
        assertEquals(6, row());
        Phone.press(RIGHT, '6', '6', '6');
        assertEquals("sound is on: Sound off", 3, row());
        Phone.press(RIGHT);
        assertEquals(5, row());
        Phone.press('4');
        assertEquals(3, row());
        Phone.press(FIRE);
        assertFalse(SoundManager.getInstance().enabled);
        assertEquals("Sound on in its place", 4, row());
        // Clip 2 is stopped first, so its state afterwards shows only whether the RIGHT move
        // played it. The last RIGHT, with sound on, must set it playing.
        clip(2).stop();
        Phone.press(RIGHT);
        assertEquals(5, row());
        assertNotEquals("nothing plays while off", Sound.SOUND_PLAYING, clip(2).getState());
        Phone.press(LEFT, LEFT);
        assertEquals(2, row());
        Phone.press(RIGHT);
        assertEquals(4, row());
        Phone.press('5');
        assertTrue(SoundManager.getInstance().enabled);
        assertEquals(3, row());
        Phone.press(RIGHT);
        assertEquals(Sound.SOUND_PLAYING, clip(2).getState());
    }

    @Test
    public void soundManagerRestartsAClipIgnoresAnIndexOutOfRangeAndStopsTheLast() throws Exception {
        SoundManager sound = SoundManager.getInstance();
        // A second play of the same clip is expected to leave it playing. Indices 11 and -1 are
        // ignored and leave the current clip at 5, and stopSound stops that clip.
        sound.playSound(5, 1);
        sound.playSound(5, 1);
        assertEquals(Sound.SOUND_PLAYING, clip(5).getState());
        sound.playSound(11, 1);
        sound.playSound(-1, 1);
        assertEquals(5, Phone.get(sound, "currentSound"));
        sound.stopSound();
        assertNotEquals(Sound.SOUND_PLAYING, clip(5).getState());
    }

    @Test
    public void eachRowOpensItsScreenAndItsBackKeyReturns() throws Exception {
        // SOFT_RIGHT raises the quit prompt and SOFT_LEFT confirms it, back to the menu.
        pick(0, FIRE);
        Phone.waitFor(BubbleCanvas.class);
        Phone.press(SOFT_RIGHT, SOFT_LEFT);

        pick(1, SOFT_LEFT);
        HelpScreen help = Phone.waitFor(HelpScreen.class);
        // From page 0, four steps down stop at page 3, so the last one is ignored. From there UP,
        // '2', '2' and UP reach 0, with the last ignored, and '8' gives 1.
        Phone.press(DOWN, '8', DOWN, DOWN);
        assertEquals(3, Phone.get(help, "currentPage"));
        Phone.press(UP, '2', '2', UP, '8');
        assertEquals(1, Phone.get(help, "currentPage"));
        // FIRE and SOFT_LEFT keep help shown; SOFT_RIGHT is its back key.
        Phone.press(FIRE, SOFT_LEFT);
        assertSame(help, Phone.screen());
        Phone.press(SOFT_RIGHT);

        pick(2, '5');
        HighScoreScreen top = Phone.waitFor(HighScoreScreen.class);
        // Expects no score saved yet in this JVM's record store.
        assertEquals("No records", 0, Phone.get(top, "count"));
        Phone.press('1');

        pick(5, FIRE);
        Phone.waitFor(CreditsScreen.class);
        // UP leaves the credits screen and must leave the menu's loop running.
        Phone.press(UP);
        assertSame(menu, Phone.waitFor(MainCanvas.class));
        assertTrue((Boolean) Phone.get(menu, "running"));
    }

    @Test
    public void leftAloneTheMenuStartsTheDemoAndAKeyBringsItBack() throws Exception {
        pick(0, RIGHT);
        // An idle span of 150 ticks, plus whatever 300 ms adds, must not start the demo; 200 must.
        Phone.set(menu, "lastKeyTick", (Integer) Phone.get(menu, "tick") - 150);
        Thread.sleep(300);
        assertSame(menu, Phone.screen());
        Phone.set(menu, "lastKeyTick", (Integer) Phone.get(menu, "tick") - 200);
        BubbleCanvas demo = Phone.waitFor(BubbleCanvas.class);
        assertTrue((Boolean) Phone.get(demo, "demoMode"));
        // the scripted grab and release clear column 4 and score, then it pushes up
        Phone.until(() -> (Integer) Phone.get(demo, "score") > 0 && (Integer) Phone.get(demo, "spareRows") < 3);
        // Any key ends the demo. The rising tick shows that the menu's loop resumes, and the
        // credits pick confirms it still takes keys.
        Phone.press('0');
        assertSame(menu, Phone.waitFor(MainCanvas.class));
        int tick = (Integer) Phone.get(menu, "tick");
        Phone.until(() -> (Integer) Phone.get(menu, "tick") > tick);
        pick(5, FIRE);
        Phone.waitFor(CreditsScreen.class);
        Phone.press(FIRE);
    }
}
