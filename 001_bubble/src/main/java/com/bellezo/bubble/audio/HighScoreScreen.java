/*
 * Top-ten score table kept in a record store named "point" as a single record of 2 + 16×count
 * bytes. Both constructors load the table first; the scoring constructor then inserts the new
 * score with today's date and writes the record back only if the score placed. paint draws the
 * rows over a background image, and any key returns to the main menu. Names are held as six
 * character codes each, with -1 in unused slots, which survive storage as the byte 0xFF.
 */
package com.bellezo.bubble.audio;

import com.nokia.mid.ui.FullCanvas;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class HighScoreScreen extends FullCanvas{

    private static final boolean ENABLED = true;
    private static final int MAX_ENTRIES = 10;
    private static final int MAX_BUBBLES = 10;
    private static final int START = 0;
    private static final int NONE = 0;
    private static final int ROW_HEIGHT = 20;
    private static final int HEADER_HEIGHT = 30;
    private static final int MAX_ROWS = 10;
    /**
     * Six character codes per entry; each is saved as one byte, so only the low eight bits of a
     * code survive, and -1 marks an unused slot.
     */
    private int playerNames[][] = new int[MAX_ENTRIES][6];
    /**
     * Scores for rows 0..count-1; recordScore keeps them in descending order.
     */
    private int scores[] = new int[MAX_ENTRIES];
    /**
     * Year, month 1–12 and day of month for each entry.
     */
    private int dates[][] = new int[MAX_ENTRIES][3];
    /**
     * Number of valid rows, from 0 to MAX_ENTRIES.
     */
    private int count = 0;
    /**
     * Set by recordScore when the new score enters the table; the scoring constructor saves only
     * then.
     */
    private boolean newEntry = false;
    /**
     * Set when a save fails: storageFull for a full store, storageError for any other failure.
     */
    private boolean storageFull = false;
    private boolean storageError = false;
    private boolean active = true;
    private int newScore = 0;
    private int placeholder = 0;
    /**
     * Written as the last byte of the record and read back on load; it is 1 when no store exists,
     * and setFlag limits it to 0 or 1.
     */
    private int flag = 1;


    /**
     * Name for the score being recorded, with -1 in each unused position.
     */
    private int currentName[] = {-1, -1, -1, -1, -1, -1};

    private int cursor = START;
    private int alphabetSize = 26;
    private int today[] = new int[3];
    private Calendar calendar = null;
    private Image background = null;

    public HighScoreScreen() {
        try {
            background = Image.createImage("/s60top.png");
        }
        catch (Exception ex) {}
        loadScores();
        repaint();
    }

    /**
     * Copies at most six codes of the given name, so a shorter name leaves -1 in the remaining
     * slots and a null name leaves all six empty. loadScores must run before recordScore, because
     * the insert position is computed against the stored table.
     */
    public HighScoreScreen(int newScore, int [] currentName) {
        try {
            background = Image.createImage("/s60top.png");
        }
        catch (Exception ex) {}

        this.newScore = newScore;

            for (int i = 0 ; currentName != null &&
                 i < (currentName.length < this.currentName.length ?
                      currentName.length : this.currentName.length) ; ++i) {
                this.currentName[i] = currentName[i];
            }

            loadScores();
            recordScore();
            // A score that does not place leaves the store untouched.
            if (newEntry) saveScores();
            repaint();
    }

    public void paint(Graphics g){
        drawTable(g);
    }

    /**
     * Rows start at y 50 and step by 15 px, so the tenth row sits at y 185; columns are name at x
     * 25, date at x 74 and score at x 125.
     */
    public void drawTable(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage( background, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.setColor( 0xffc25f );
        graphics.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
        graphics.drawString( "T O P  10", 61, 18, Graphics.LEFT | Graphics.TOP);
        graphics.drawLine( 18, 40, 158, 40 );
        graphics.setColor( 0x5fff8a );
        for (int row = START ; row < this.count ; ++row) {
            graphics.drawString(new String(new char[]{
                (char)this.playerNames[row][0],
                (char)this.playerNames[row][1],
                (char)this.playerNames[row][2],
                (char)this.playerNames[row][3],
                (char)this.playerNames[row][4],
                (char)this.playerNames[row][5]}),25, 50+row*15, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(this.scores[row]+"",125, 50+row*15, Graphics.LEFT | Graphics.TOP);
            // Printed as yy.mm.dd: substring(2,4) keeps the third and fourth digits of the year,
            // and months or days below 10 get a leading 0, so month 5 prints .05 while day 11
            // prints .11.
            graphics.drawString((this.dates[row][0]+"").substring(2,4) +
                                (this.dates[row][1] >= 10 ? "." : ".0") + this.dates[row][1] +
                                (this.dates[row][2] >= 10 ? "." : ".0") + this.dates[row][2],
            74, 50+row*15, Graphics.LEFT | Graphics.TOP);
        }
    }


    void onHide() {
    }


    public void recordScore() {

        calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));

        this.today[0] = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1.
        this.today[1] = calendar.get(Calendar.MONTH) +1;
        this.today[2] = calendar.get(Calendar.DAY_OF_MONTH);

        // The loop walks from the last row upward and overwrites newPosition each time, so it ends
        // at the first row whose score is strictly lower, or stays at count if none is. Example:
        // scores 500, 300, 100 and a new 300 give position 2, below the existing 300.
        int newPosition = this.count;
        for (int i = this.count - 1 ; i >= 0 ; --i) {
            if (newScore > this.scores[i])
                newPosition = i;
        }
        // Position 10 happens only when the table is full and no row is beaten, so nothing
        // changes.
        if (newPosition < MAX_ENTRIES) {

            this.newEntry = true;
            // With a full table count stays 10, and the shift below overwrites the old last row,
            // dropping it.
            if (this.count < MAX_ENTRIES) {
                ++this.count;
            }

            // Moves rows newPosition..count-2 down by one, working from the bottom so no row is
            // overwritten before it has been copied.
            for (int i = this.count - 1 ; i > newPosition ; --i) {
                this.scores[i] = this.scores[i - 1];

                this.playerNames[i][0] = this.playerNames[i - 1][0];
                this.playerNames[i][1] = this.playerNames[i - 1][1];
                this.playerNames[i][2] = this.playerNames[i - 1][2];
                this.playerNames[i][3] = this.playerNames[i - 1][3];
                this.playerNames[i][4] = this.playerNames[i - 1][4];
                this.playerNames[i][5] = this.playerNames[i - 1][5];

                this.dates[i][0] = this.dates[i - 1][0];
                this.dates[i][1] = this.dates[i - 1][1];
                this.dates[i][2] = this.dates[i - 1][2];
            }

            this.scores[newPosition] = newScore;

            this.playerNames[newPosition][0] = currentName[0];
            this.playerNames[newPosition][1] = currentName[1];
            this.playerNames[newPosition][2] = currentName[2];
            this.playerNames[newPosition][3] = currentName[3];
            this.playerNames[newPosition][4] = currentName[4];
            this.playerNames[newPosition][5] = currentName[5];

            this.dates[newPosition][0] = this.today[0];
            this.dates[newPosition][1] = this.today[1];
            this.dates[newPosition][2] = this.today[2];
        }
    }

    /**
     * Serialises the whole table into one record: byte 0 holds count, each entry takes 16 bytes
     * starting at offset 1, and the final byte holds flag. With one entry that is 18 bytes, with
     * the entry at indices 1–16 and flag at 17.
     */
    void saveScores() {
        RecordStore rs = null;

        byte data[] = new byte [2 + count * 16];
        data[0] = (byte)count;
        data[data.length-1] = (byte)flag;

        int offset = 16;
        for (int i = 0 ; i < count ; ++i) {

            // 前面六个字节对应姓名，第七八九十个字节对应分数
            // 第十一十二十三十四四个字节对应日期，第十五十六两个字节对应月份和天
            data[i*offset+1] = (byte) this.playerNames[i][0];
            data[i*offset+2] = (byte) this.playerNames[i][1];
            data[i*offset+3] = (byte) this.playerNames[i][2];
            data[i*offset+4] = (byte) this.playerNames[i][3];
            data[i*offset+5] = (byte) this.playerNames[i][4];
            data[i*offset+6] = (byte) this.playerNames[i][5];

            // Score and year are written little-endian, low byte first, which matches bytesToInt
            // on load.
            data[i*offset+7] = (byte) (this.scores[i] & 0x000000FF);
            data[i*offset+8] = (byte) ((this.scores[i] & 0x0000FF00) >> 8);
            data[i*offset+9] = (byte) ((this.scores[i] & 0x00FF0000) >> 16);
            data[i*offset+10] = (byte) (((this.scores[i] & 0xFF000000) >> 24) & 0xFF);

            data[i*offset+11] = (byte) (this.dates[i][0] & 0x000000FF);
            data[i*offset+12] = (byte) ((this.dates[i][0] & 0x0000FF00) >> 8);
            data[i*offset+13] = (byte) ((this.dates[i][0] & 0x00FF0000) >> 16);
            data[i*offset+14] = (byte) (((this.dates[i][0] & 0xFF000000) >> 24) & 0xFF);

            data[i*offset+15] = (byte) this.dates[i][1];
            data[i*offset+16] = (byte) this.dates[i][2];
        }

        try {
            rs = RecordStore.openRecordStore("point", true);
            // A store whose record 1 was deleted is made anew, so the table is added as record 1.
            if (rs.getNumRecords() == 0 && rs.getNextRecordID() != 1) {
                rs.closeRecordStore();
                RecordStore.deleteRecordStore("point");
                rs = RecordStore.openRecordStore("point", true);
            }
            // Record 1 is overwritten once a record has ever been added; in a fresh store
            // addRecord creates it with ID 1, which loadScores depends on.
            if (rs != null && rs.getNextRecordID() != 1)
            rs.setRecord(1, data, 0, data.length);
            else rs.addRecord(data,0,data.length);
        }
        catch (RecordStoreFullException rsfe) {
            rsfe.printStackTrace();
            storageFull = true;
            try{
                // Deleting record 1 leaves an empty store with next ID 2: loadScores then fails on
                // getRecord and keeps an empty table, and the next save rebuilds the store.
                rs.deleteRecord(1);
            }catch(Exception e1){}
        }
        catch (Exception e) {
            e.printStackTrace();
            storageError = true;
        }
        finally {
            // The close also runs when opening failed; with rs still null, the resulting exception
            // is caught here.
            try {
                rs.closeRecordStore();
            }
            catch (Exception e1) {
            }
            rs = null;

            data = null;
        }
    }

    /**
     * Reads the table from record 1. A store that has ever held more than one record is deleted,
     * and the reopen without create then throws RecordStoreNotFoundException, which resets count
     * to 0 and flag to 1, the same as a first run.
     */
    void loadScores() {

        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("point", false);
            if(rs != null && rs.getNextRecordID()>2){
                rs.closeRecordStore();
                RecordStore.deleteRecordStore("point");
                rs = RecordStore.openRecordStore("point", false);
            }
            // Next ID 1 means no record was ever added, so the table stays empty.
            if(rs == null || rs.getNextRecordID() != 2){
                return;
            }

            // get all player names

           {
                // If record 1 was deleted while the next ID is still 2, getRecord throws and the
                // generic catch leaves the table as it was.
                byte data[] = rs.getRecord(1);

                // A length that does not match 2 + count*16 deletes the record, so the next save
                // starts clean. An empty table (count 0) is kept: it carries the flag byte.
                if (data != null && data.length > 0) {

                    // toUnsigned turns a stored 255 into -1, which then fails the length check
                    // below.
                    count = toUnsigned(data[0]);

                    // save flag
                    flag = data[data.length-1];

                    int size = data.length;

                    // Only a record whose length equals 2 + 16×count is decoded; flag was read
                    // before this check, so it is kept even when the entries are dropped.
                    if((2 + count * 16) == size){

                        for (int i = 0 ; i < count ; ++i) {
                            this.playerNames[i][0] = toUnsigned(data[i*16+1]);
                            this.playerNames[i][1] = toUnsigned(data[i*16+2]);
                            this.playerNames[i][2] = toUnsigned(data[i*16+3]);
                            this.playerNames[i][3] = toUnsigned(data[i*16+4]);
                            this.playerNames[i][4] = toUnsigned(data[i*16+5]);
                            this.playerNames[i][5] = toUnsigned(data[i*16+6]);

                            this.scores[i] = bytesToInt(
                                data[i*16+7],
                                data[i*16+8],
                                data[i*16+9],
                                data[i*16+10]);

                            this.dates[i][0] = bytesToInt(
                                data[i*16+11],
                                data[i*16+12],
                                data[i*16+13],
                                data[i*16+14]);

                            this.dates[i][1] = toUnsigned(data[i*16+15]);
                            this.dates[i][2] = toUnsigned(data[i*16+16]);
                        }
                    }else{
                        count = 0;
                        rs.deleteRecord(1);
                    }
                }
                data = null;
            }


        }
        catch (RecordStoreNotFoundException rsnfe) {
            // No store yet: start with an empty table and flag 1.
            rsnfe.printStackTrace();
            this.count = START;
            flag = 1;
        }
        catch (Exception e1) {
            System.out.println("e1");
            e1.printStackTrace();
        }
        finally {
            try {
                rs.closeRecordStore();
            }
            catch (Exception e2) {}
            rs = null;

        }
    }

    /**
     * Drops the name and score tables and requests garbage collection; call it only once the table
     * will no longer be drawn or saved, since both read these arrays.
     */
    void releaseData() {
        playerNames = null;
        scores = null;
        System.gc();
    }

    /**
     * Rebuilds a little-endian int, for example bytes 0x2C, 0x01, 0, 0 give 300; each byte is
     * masked first so a negative byte does not spread its sign bits.
     */
    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xFF)
            + ((b1 & 0xFF) << 8)
            + ((b2 & 0xFF) << 16)
            + ((b3 & 0xFF) << 24);
    }

    /**
     * Reads a byte as 0..254, with 255 mapped to -1 so unused name slots saved as 0xFF come back
     * as -1; a real code of 255 also comes back as -1.
     */
    public static int toUnsigned(byte n) {
        int res = n & 0xFF;
        if(res == 255)
            res = -1;
        return res;
    }

    // fills the first empty (negative) slot, or the last slot if none is empty
    private void appendChar(int c) {
        // Example: {97, 98, -1, -1, -1, -1} puts c at index 2, while a full name has its sixth
        // code replaced.
        int position = 6 - 1;

        for (int i = 0 ; i < 6 ; ++i) {
            if (this.currentName[i] < 0) {
                position = i;
                break;
            }
        }
        this.currentName[position] = c;
    }

    /**
     * Clears the last filled slot, assuming filled slots come first: it finds the first empty slot
     * after index 0 and clears the one before it, or index 5 when none is empty. An empty name,
     * with slot 0 negative, is left alone; {97, 98, -1, …} clears index 1.
     */
    private void removeLastChar() {

        if (this.currentName[START] < 0) return;

        int lastEntry = 6;

        for (int i = START + 1 ; i < 6 ; ++i) {
            if (this.currentName[i] < 0) {
                lastEntry = i;
                break;
            }
        }
        this.currentName[lastEntry - 1] = -1;
    }

    /**
     * Any key leaves. After high scores or a new game is chosen from the menu, the menu thread is
     * stopped, and getInstance() restarts it and reloads its images.
     */
    protected void keyPressed( int keyCode ) {

        background = null;
        calendar = null;
        Display.getDisplay(Game.getInstance()).setCurrent(MainMenuScreen.getInstance());

    }


    public int getFlag() {
        return flag;
    }

    /**
     * Any positive value stores 1 and anything else stores 0; the value reaches the store only on
     * the next saveScores.
     */
    public void setFlag(int flag) {
        if(flag > 0) this.flag = 1;
        else this.flag = 0;
    }

    private void cleanup() {
    }
}
