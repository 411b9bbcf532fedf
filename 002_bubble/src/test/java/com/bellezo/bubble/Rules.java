/*
 * Abstract JUnit base that holds the play, name entry and Top 10 rules once for both editions.
 * Subclasses supply the MIDlet, the screen factories, the byte helpers and the name() mapping.
 * Each board test builds and shows a board, pauses it, and overwrites its private grid columns by
 * reflection. It then sends keys and runs processInput itself, as the game's tick would, so each
 * step's result can be read at once. The Top 10 tests work on the record store "point" that both
 * editions share.
 */
package com.bellezo.bubble;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that play, name entry and Top 10 rest on, run in each edition's MIDlet on its own
 * classes. The names are the 176x208 edition's; the 128x128 edition maps them to its own.
 */
public abstract class Rules {
    protected static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    protected abstract String midlet();
    protected abstract int screenHeight();
    protected abstract Canvas newBoard();
    protected abstract Canvas nameEntry(int score);
    /** Enters a score as name entry does: new HighScoreScreen(score, codes), ranked and saved. */
    protected abstract Canvas topTen(int score, String name);
    /** new HighScoreScreen(): the table as saved. */
    protected abstract Canvas topTen();
    protected abstract int toUnsigned(byte b);
    protected abstract int bytesToInt(byte b0, byte b1, byte b2, byte b3);

    /** This edition's name for a field of the 176x208 edition. */
    protected String name(String name) {
        return name;
    }

    /**
     * The board the current test works on, replaced by each newBoard or stillBoard call.
     */
    private Canvas board;

    @Before
    public void start() throws Exception {
        Phone.start(midlet());
    }

    private Object get(Object owner, String field) throws Exception {
        return Phone.get(owner, name(field));
    }

    private int get(String field) throws Exception {
        return (Integer) get(board, field);
    }

    private void set(String field, Object value) throws Exception {
        Phone.set(board, name(field), value);
    }

    /**
     * The "grid" field is not mapped, since both editions name it the same. Writing its columns
     * changes the board's own array.
     */
    private int[][] grid() throws Exception {
        return (int[][]) Phone.get(board, "grid");
    }

    /**
     * Pads a column to 10 cells, from row 0 up, with 0 meaning empty. More than 10 cells would
     * throw.
     */
    private static int[] column(int... cells) {
        int[] column = new int[10];
        System.arraycopy(cells, 0, column, 0, cells.length);
        return column;
    }

    /** A new game held still (paused), on these columns from row 0 up. */
    private void stillBoard(int[]... columns) throws Exception {
        // Setting paused first and then sleeping 200 ms gives the game's loop time to see the
        // pause before the grid is rewritten. Columns past those given are emptied.
        board = newBoard();
        Phone.show(board);
        set("paused", true);
        Thread.sleep(200);
        for (int x = 0; x < 8; x++) {
            grid()[x] = column(x < columns.length ? columns[x] : new int[0]);
        }
    }

    /** Presses the keys, each action then run as the game's tick runs it. */
    private void act(int... keys) throws Exception {
        // The paused board would not run the action a key sets, so processInput runs right after
        // each key.
        for (int key : keys) {
            Phone.press(key);
            Phone.call(board, name("processInput"));
        }
    }

    private int[] heights() throws Exception {
        int[] heights = new int[8];
        for (int x = 0; x < 8; x++)
            for (int cell : grid()[x]) heights[x] += cell > 0 ? 1 : 0;
        return heights;
    }

    @Test
    public void playFillsTheBoardAndRaisesARowEverySpeedTicks() throws Exception {
        board = newBoard();
        Phone.show(board);
        // The tick is sampled while it is between 1 and 89, then after it passes 101. In between,
        // every column must grow by exactly one row.
        Phone.until(() -> get("gTick") > 0 && get("gTick") < 90);
        int[] before = heights();
        assertNotEquals(0, before[0] + before[1] + before[2] + before[3] + before[4] + before[5] + before[6] + before[7]);
        Phone.until(() -> get("gTick") > 101);
        int[] after = heights();
        for (int x = 0; x < 8; x++) {
            assertEquals(before[x] + 1, after[x]);
        }
    }

    @Test
    public void grabTakesTheTopBubbleAndMoreOfItsColourReleasePutsThemBack() throws Exception {
        // Columns from 0: [1,2,2], [3], [6], empty, and nine 1s. DOWN grabs the top 2 together
        // with the 2 under it. '8' and DOWN then find a 1 on top, so they add nothing.
        stillBoard(new int[] {1, 2, 2}, new int[] {3}, new int[] {6}, new int[0], new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1});
        act(DOWN, '8', DOWN);
        assertEquals(2, get("held"));
        assertEquals(2, get("holding"));
        assertArrayEquals(column(1), grid()[0]);
        // Column 4 has one free cell of ten, so releasing two is refused. Moving back to column 1
        // and releasing with '2' stacks the pair on the 3.
        act(RIGHT, RIGHT, RIGHT, RIGHT, UP);
        assertEquals("two held need two free cells", 2, get("held"));
        act(LEFT, LEFT, '4', '2');
        assertArrayEquals(column(3, 2, 2), grid()[1]);
        assertEquals(0, get("held"));
        // A 6 is a tag and cannot be grabbed, and an empty column gives nothing, so nothing is
        // ever held.
        act('6', DOWN, '6', DOWN, UP);
        assertEquals("a tag, an empty column", 0, get("held"));
        assertArrayEquals(column(6), grid()[2]);
    }

    @Test
    public void threeStackedClearWithTheirColourAndTagsAndScore() throws Exception {
        // Grabbing the 1 in column 4 and releasing it on column 0 makes 1,1,1. These clear along
        // with the 1 in column 1 beside them, the 6 on top of it and the 7 beside it. Points come
        // to 480 + 4 plain at 1 each + 50 for the 6, and the 7 adds a life (4). Column 2's 3 drops
        // to row 0.
        stillBoard(new int[] {1, 1}, new int[] {1, 6}, new int[] {7, 3}, new int[] {2}, new int[] {1});
        set("points", 480);
        act(RIGHT, RIGHT, RIGHT, RIGHT, DOWN, LEFT, LEFT, LEFT, LEFT, UP);
        assertEquals("4 plain at level 1, 50 a tag 6", 480 + 4 + 50, get("points"));
        assertEquals(1, get("level"));
        assertEquals("a life a tag 7", 4, get("lives"));
        assertArrayEquals(column(), grid()[0]);
        assertArrayEquals(column(), grid()[1]);
        assertArrayEquals("the column closes up", column(3), grid()[2]);
        assertArrayEquals(column(2), grid()[3]);

        stillBoard(new int[] {4, 4}, new int[] {7}, new int[] {4});
        set("points", 600);
        set("level", 1);
        set("lives", 5);
        // Releasing a 4 on [4,4] clears three 4s and the 7 beside them. At level 1 each bubble
        // scores level + 1, so 600 + 3 × 2 = 606, and lives stay capped at 5.
        act(RIGHT, RIGHT, DOWN, LEFT, LEFT, UP);
        assertEquals("level + 1 a bubble", 600 + 3 * 2, get("points"));
        assertEquals(1, get("level"));
        assertEquals("capped", 5, get("lives"));
    }

    @Test
    public void pushUpClearsTheBottomThreeRowsForALifeAndIsRefusedAtNone() throws Exception {
        // FIRE clears the bottom three rows at the cost of the one life left, so [1,2,3,4,5]
        // becomes [4,5]. At 0 lives, '5' changes nothing.
        stillBoard(new int[] {1, 2, 3, 4, 5}, new int[] {1});
        set("lives", 1);
        act(FIRE);
        assertArrayEquals(column(4, 5), grid()[0]);
        assertArrayEquals(column(), grid()[1]);
        assertEquals(0, get("lives"));
        act('5');
        assertArrayEquals(column(4, 5), grid()[0]);
        assertEquals(0, get("lives"));
    }

    @Test
    public void theRowShiftAddsARowAndEndsTheGameWhenAColumnIsFull() throws Exception {
        stillBoard(new int[] {2, 9, 3});
        // A shift puts a new bubble from 1 to 5 in row 0 and moves the rest up a row. The 9
        // becomes empty on the way, so [2,9,3] reads 2,0,3 above the new one.
        board.getClass().getMethod(name("shiftUp")).invoke(board);
        int[] shifted = grid()[0];
        assertTrue(shifted[0] >= 1 && shifted[0] <= 5);
        assertArrayEquals("a clearing mark drops out", new int[] {2, 0, 3}, new int[] {shifted[1], shifted[2], shifted[3]});
        assertFalse((Boolean) get(board, "gameOver"));

        // A full column of ten, with the tick set to 99 and the game unpaused, must end the game
        // at the next shift. Then '0' opens name entry holding the 77 points.
        stillBoard(new int[] {1, 2, 3, 4, 5, 1, 2, 3, 4, 5});
        set("points", 77);
        set("gTick", 99);
        set("paused", false);
        Phone.until(() -> (Boolean) get(board, "gameOver"));
        Phone.press('0');
        Canvas entry = Phone.waitFor(nameEntry(0).getClass());
        assertEquals(77, Phone.get(entry, "score"));
    }

    @Test
    public void theQuitPromptGoesBackToTheGameOrToTheMenu() throws Exception {
        stillBoard();
        // While the quit prompt shows, FIRE must queue no action. A second SOFT_RIGHT dismisses
        // the prompt and keeps the board shown, and SOFT_RIGHT then SOFT_LEFT leaves the board and
        // stops its loop.
        Phone.press(SOFT_RIGHT, FIRE);
        assertTrue((Boolean) get(board, "confirmQuit"));
        assertEquals("no action while asking", 0, get("pressBlock"));
        Phone.press(SOFT_RIGHT);
        assertFalse((Boolean) get(board, "confirmQuit"));
        assertSame(board, Phone.screen());
        Phone.press(SOFT_RIGHT, SOFT_LEFT);
        Phone.until(() -> Phone.screen() != board && Phone.screen() != null);
        assertFalse((Boolean) get(board, "runGame"));
    }

    @Test
    public void hiddenTheGamePausesAndShowsPauseUntilRightSoftTwice() throws Exception {
        board = newBoard();
        Phone.show(board);
        // hideNotify is expected to pause the game, so the tick stays still over 300 ms. Painting
        // into a 176x208 image then shows the pause mark: the pixel 10 across and 5 above the
        // edition's height must hold the expected colour.
        Phone.call(board, "hideNotify");
        Thread.sleep(100);
        int tick = get("gTick");
        Thread.sleep(300);
        assertEquals(tick, get("gTick"));
        Image shot = Image.createImage(176, 208);
        board.getClass().getMethod("paint", Graphics.class).invoke(board, shot.getGraphics());
        int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, 10, screenHeight() - 5, 1, 1);
        assertEquals("pause.png", 0x2080C0, pixel[0] & 0xFFFFFF);
        // Two SOFT_RIGHTs resume play, which the tick advancing past its held value shows.
        Phone.press(SOFT_RIGHT, SOFT_RIGHT);
        Phone.until(() -> get("gTick") > tick + 2);
    }

    @Test
    public void nameEntryTypesMultiTapUpToSixDeletesAndConfirmsOnce() throws Exception {
        Canvas entry = nameEntry(42);
        Phone.show(entry);
        // FIRE with an empty name keeps the entry screen. '7' pressed four times cycles to "s",
        // and a fifth wraps to "p".
        Phone.press(FIRE);
        assertSame("an empty name is not taken", entry, Phone.screen());
        Phone.press('7', '7', '7', '7');
        assertEquals("s", get(entry, "name"));
        Phone.press('7');
        assertEquals("p", get(entry, "name"));
        // Zeroing the last key time makes the next '7' start a new letter rather than cycle,
        // giving "pp". Each new key adds one letter up to six, so "ppadgj". SOFT_RIGHT deletes the
        // last letter.
        Phone.set(entry, name("lastKeyTime"), 0L);
        Phone.press('7', '2', '3', '4', '5', '6');
        assertEquals("ppadgj", get(entry, "name"));
        Phone.press(SOFT_RIGHT);
        assertEquals("ppadg", get(entry, "name"));
        Phone.press(FIRE);
        Canvas top = Phone.waitFor(topTen().getClass());
        // A SOFT_LEFT sent to the old entry screen after confirming must neither bring it back nor
        // save the score again. Exactly one 42 for "ppadg", with -1 in its sixth slot, must be in
        // the table.
        Phone.press(entry, SOFT_LEFT);
        assertSame(top, Phone.screen());
        int[] scores = (int[]) Phone.get(topTen(), "scores");
        int[][] names = (int[][]) get(topTen(), "playerNames");
        int saved = 0;
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] == 42 && names[i][0] == 'p' && names[i][4] == 'g' && names[i][5] == -1) saved++;
        }
        assertEquals(1, saved);
    }

    @Test
    public void topTenRanksAScoreBelowAnEqualOneKeepsTenAndSurvivesALoad() throws Exception {
        try {
            // Starts from an empty store; if there is none to delete, the exception is ignored.
            RecordStore.deleteRecordStore("point");
        } catch (Exception none) {
        }
        // Twelve scores go into ten places. 10 and 5 drop out, 45 ranks second, and the later 40
        // ("d") ranks below the earlier one ("b").
        topTen(50, "a");
        topTen(40, "b");
        topTen(30, "c");
        topTen(40, "d");
        for (int score = 10; score < 16; score++) topTen(score, "e");
        topTen(5, "f");
        topTen(45, "g");
        Canvas loaded = topTen();
        assertEquals(10, Phone.get(loaded, "count"));
        assertArrayEquals(new int[] {50, 45, 40, 40, 30, 15, 14, 13, 12, 11}, (int[]) Phone.get(loaded, "scores"));
        int[][] names = (int[][]) get(loaded, "playerNames");
        assertArrayEquals(new int[] {'g', -1, -1, -1, -1, -1}, names[1]);
        assertEquals('b', names[2][0]);
        assertEquals('d', names[3][0]);
        // Each entry keeps a date, the year at index 0 of its row.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), ((int[][]) Phone.get(loaded, "dates"))[0][0]);

        RecordStore store = RecordStore.openRecordStore("point", true);
        // Overwrites record 1 with two bytes. The load must drop the record and show no entries,
        // and the next score must be saved and load as the single entry.
        store.setRecord(1, new byte[] {1, 0}, 0, 2);
        store.closeRecordStore();
        assertEquals("a record of the wrong length is dropped", 0, Phone.get(topTen(), "count"));
        topTen(20, "h");
        assertEquals("and the next score is saved again", 1, Phone.get(topTen(), "count"));

        // Expected results of both editions' helpers: 0xFF gives -1 and 0xFE gives 254. bytesToInt
        // reads the four bytes lowest first, so 78 56 34 12 gives 0x12345678.
        assertEquals(-1, toUnsigned((byte) 0xFF));
        assertEquals(254, toUnsigned((byte) 0xFE));
        assertEquals(0, toUnsigned((byte) 0));
        assertEquals(-1, bytesToInt((byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF));
        assertEquals(0x12345678, bytesToInt((byte) 0x78, (byte) 0x56, (byte) 0x34, (byte) 0x12));
        assertEquals(0x80, bytesToInt((byte) 0x80, (byte) 0, (byte) 0, (byte) 0));
    }

    /** Name codes as name entry hands them on: -1 in each unused slot. */
    protected static int[] codes(String name) {
        int[] codes = {-1, -1, -1, -1, -1, -1};
        // A name longer than six characters would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < name.length(); i++) codes[i] = name.charAt(i);
        return codes;
    }
}
