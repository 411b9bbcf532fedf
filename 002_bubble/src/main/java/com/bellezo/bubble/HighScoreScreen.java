/*
 * Keeps a top-ten table of scores, six-character names and dates, stored as one record in the
 * record store named "point" and drawn over a background image. The no-argument constructor only
 * loads and shows the table; the two-argument one loads it, ranks the new score into place and
 * saves only if the score made the table. Parallel arrays indexed by rank hold the entries, with
 * count the number filled. Any key drops the image and calendar and returns to the main canvas.
 */
package com.bellezo.bubble;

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

public class HighScoreScreen extends FullCanvas
{
    private static final int maxRecords=10;
    private static final int listLength=10;
    private static final int emptyValue=0;
    private static final int initialScore=0;
    private static final int baseY=20;
    private static final int titleHeight=30;
    private static final int maxEntriesLimit=10;
    
    /**
     * Row i of nameChars, scores and dates describes the same entry; rows at or past count are not
     * drawn or saved.
     */
    private int[][] nameChars=new int[maxRecords][6];
    private int[] scores=new int[maxRecords];
    private int[][] dates=new int[maxRecords][3];
    private int count=0;
    private boolean newEntryAdded=false;
    private boolean storageFull=false;
    private boolean storageError=false;
    private boolean active=true;
    
    private int newScore=emptyValue;
    private int pendingIndex=0;

    /**
     * Saved as the last byte of the record; setMode keeps it at 0 or 1, and a missing store resets
     * it to 1.
     */
    private int mode=1;
    /**
     * Character codes of the name, with -1 marking an empty slot, so a shorter name leaves
     * trailing -1s.
     */
    private int[] currentName = {-1,-1,-1,-1,-1,-1};
    private int storeState=0;
    private int alphabetSize = 26;
    
    /**
     * Year, month from 1 to 12, and day of month for the entry being inserted.
     */
    private int[] currentDate=new int[3];
    private Calendar calendar = null;
    
    private Image background=null;

    
    
    public HighScoreScreen()
    {
    	try 
    	{
    		background = Image.createImage("/s40top.png");
    	}
    	catch (Exception e)
    	{	    		
    	}
    	
        loadRecords();
        repaint();
    }

    public HighScoreScreen(int newScore, int[] currentName)
    {
    	try 
    	{
    		background = Image.createImage("/s40top.png");
    	}
    	catch (Exception e)
    	{	    		
    	}

        
        this.newScore=newScore;
        // Copies the shorter of the two lengths, at most six codes, so a longer array is cut and a
        // shorter one leaves later slots at -1.
        if(currentName!=null && currentName.length>0)
            for(int i=0;i<(currentName.length<this.currentName.length?currentName.length:this.currentName.length);i++)
                this.currentName[i]=currentName[i];
        // Loading comes first so insertScore ranks the new score against the stored table rather
        // than an empty one.
        loadRecords();
        insertScore();
        // Only a score that entered the table is written back; otherwise the store is left
        // untouched.
        if(newEntryAdded)
            saveRecords();
        repaint();
    }

    private void init()
    {
    }

    public void paint(Graphics g)
    {
        drawTable(g);
    }
    
    protected void keyPressed(int key){
   		// Drops the image and calendar references before this screen is left.
   		background = null;
   		calendar = null;
   		Display.getDisplay(Game.getInstance()).setCurrent(MainCanvas.getInstance());
    }
    

    
    public void drawTable(Graphics g){

    	//界面大小
    	g.setClip(0, 0, 128, 128);
    	g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    	
    	//top
    	g.setColor(0xFFC25F);
    	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
    	Font.SIZE_SMALL));
    	g.drawString("T O P  10",37,2,Graphics.TOP | Graphics.LEFT); 
    	g.drawLine(2,13,126,13);
    	//names   	
    	g.setColor(0x5FFF8A);
    	
    	// Rows are 11 pixels apart from y 16, so the tenth row (i 9) lands at y 115; the name is
    	// at x 4, the date at x 54 and the score at x 99.
    	if (count == 0)
    	{ 	    		
    		g.drawString("No records",37,55,Graphics.TOP | Graphics.LEFT); 
    	}    		    	
    	else 
    		for (int i = 0; i < count; i++){
    			String name = new String(new char[]{(char)nameChars[i][0], (char)nameChars[i][1], (char)nameChars[i][2],
    					(char)nameChars[i][3], (char)nameChars[i][4], (char)nameChars[i][5]});
    			g.drawString(name,4 , 16+ i*11,Graphics.TOP | Graphics.LEFT);
    			g.drawString(""+scores[i],99, 16 + i*11,Graphics.TOP | Graphics.LEFT);
    			// Prints a two-digit year followed by month and day, each padded to two digits: a
    			// four-digit year gives its last two digits, and month 3, day 7 print as ".03.07".
    			g.drawString(""+(""+dates[i][0]).substring(2,4)+(dates[i][1]>=10?".":".0")+
    					(""+dates[i][1])+(dates[i][2]>=10?".":".0")+(""+dates[i][2]),
    					54, 16 + i*11,Graphics.TOP | Graphics.LEFT);
    		}
    }
    
    
    
    void reset()
    {
    }

    public void insertScore()
    {
        calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        currentDate[0]=calendar.get(Calendar.YEAR) ;
        currentDate[1]=calendar.get(Calendar.MONTH) + 1;
        currentDate[2]=calendar.get(Calendar.DAY_OF_MONTH);
        // The loop runs from the bottom up and keeps overwriting index, so it ends on the highest
        // row the new score beats; the test is strict, so a tie goes below the existing entry.
        // With scores 50, 30, 10 and newScore 40, index goes to 2, then to 1, and stays at 1
        // because 40 does not beat 50.
        int index=count;
        for(int i=count-1;i>=0;i--)
        {
            if(newScore>scores[i])
            {
                index=i;
            }
        }
        // index is still count when nothing is beaten, so even a lowest score enters while fewer
        // than ten entries are held.
        if(index<maxEntriesLimit)
        {
            newEntryAdded=true;
            // With a full table, count stays 10 and the shift below overwrites the last row,
            // dropping the lowest entry.
            if(count<maxEntriesLimit)
                count++;
            // Shifting from the bottom copies each row before it is overwritten; in the example,
            // row 2 moves to 3 and row 1 to 2, giving 50, 40, 30, 10.
            for(int i=count-1;i>index;i--)
            {
                scores[i]=scores[i-1];
                nameChars[i][0]=nameChars[i-1][0];
                nameChars[i][1]=nameChars[i-1][1];
                nameChars[i][2]=nameChars[i-1][2];
                nameChars[i][3]=nameChars[i-1][3];
                nameChars[i][4]=nameChars[i-1][4];
                nameChars[i][5]=nameChars[i-1][5];
                dates[i][0]=dates[i-1][0];
                dates[i][1]=dates[i-1][1];
                dates[i][2]=dates[i-1][2];
            }
            scores[index]=newScore;
            nameChars[index][0]=currentName[0];
            nameChars[index][1]=currentName[1];
            nameChars[index][2]=currentName[2];
            nameChars[index][3]=currentName[3];
            nameChars[index][4]=currentName[4];	
            nameChars[index][5]=currentName[5];	
            dates[index][0]=currentDate[0];
            dates[index][1]=currentDate[1];
            dates[index][2]=currentDate[2];
        }
    }

    void saveRecords()
    {
        RecordStore recordStore = null;
        // Record layout: byte 0 holds count, then 16 bytes per entry from offset 1 (six name
        // bytes, the score in four bytes low first, the year in four bytes low first, month, day),
        // and the mode fills the last byte; two entries make 34 bytes with the mode at 33.
        byte[] recordBuffer=new byte[2+count*16];
        recordBuffer[0]=(byte)count;
        recordBuffer[recordBuffer.length-1]=(byte)mode;
        for(int i=0;i<count;i++)
        {
            recordBuffer[i*16+1]=(byte)nameChars[i][0];
            recordBuffer[i*16+2]=(byte)nameChars[i][1];
            recordBuffer[i*16+3]=(byte)nameChars[i][2];
            recordBuffer[i*16+4] = (byte)nameChars[i][3];
            recordBuffer[i*16+5] = (byte)nameChars[i][4];
            recordBuffer[i*16+6] = (byte)nameChars[i][5];
            // Each int is split low byte first, the order bytesToInt joins them back in.
            recordBuffer[i*16+7] = (byte)(scores[i]&0xFF);
            recordBuffer[i*16+8] = (byte)((scores[i]&0xFF00)>>8);
            recordBuffer[i*16+9] = (byte)((scores[i]&0xFF0000)>>16);
            recordBuffer[i*16+10] = (byte)(((scores[i]&0xFF000000)>>24)&0xFF);
            recordBuffer[i*16+11] = (byte)(dates[i][0]&0xFF);
            recordBuffer[i*16+12] = (byte)((dates[i][0]&0xFF00)>>8);
            recordBuffer[i*16+13] = (byte)((dates[i][0]&0xFF0000)>>16);
            recordBuffer[i*16+14] = (byte)(((dates[i][0]&0xFF000000)>>24)&0xFF);
            recordBuffer[i*16+15] = (byte)dates[i][1];
            recordBuffer[i*16+16] = (byte)dates[i][2];
        }
        try
        {
            recordStore = RecordStore.openRecordStore("point",true);
            // A store whose record 1 was deleted is made anew, so the table is added as record 1.
            if(recordStore.getNumRecords()==0 && recordStore.getNextRecordID()!=1)
            {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("point");
                recordStore = RecordStore.openRecordStore("point",true);
            }
            // A store that has never had a record gets the table added, which becomes record 1;
            // otherwise record 1 is overwritten in place.
            if(recordStore==null || recordStore.getNextRecordID()==1)
                recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
            else
                recordStore.setRecord(1, recordBuffer, 0, recordBuffer.length);
        }
        catch (RecordStoreFullException rsf)
        {
            rsf.printStackTrace();
            // On a full store the flag is set and record 1 is removed.
            this.storageFull=true;
            try
            {
                recordStore.deleteRecord(1);
            }
            catch (Exception e3)
            {
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            this.storageError=true;
        }
        finally
        {
            try
            {
                // Closing runs on every path, and any failure here is swallowed.
                recordStore.closeRecordStore();
            }
            catch (Exception qe)
            {
            }
            recordStore = null;
        }
    }

    void loadRecords()
    {
        RecordStore recordStore = null;
        byte[] recordBuffer = null;
        try
        {
            // Opened without creating, so a missing store throws RecordStoreNotFoundException, and
            // the table is left empty with mode 1.
            recordStore = RecordStore.openRecordStore("point",false);
            // A next ID above 2 means more than one record was ever added; the store is deleted,
            // and reopening it without create then throws the not-found exception caught below.
            if(recordStore!=null && recordStore.getNextRecordID()>2)
            {
                //old storage version
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("point");
                recordStore = RecordStore.openRecordStore("point",false);
            }
            // Only a store whose single record has ID 1 is read.
            if(recordStore!=null && recordStore.getNextRecordID()==2)
            {
                recordBuffer = recordStore.getRecord(1);
                if(recordBuffer!=null && recordBuffer.length>0)
                {
                    // Through unsignedByte, a count byte reads as 0 to 254.
                    count=unsignedByte(recordBuffer[0]);
                    mode=recordBuffer[recordBuffer.length-1];
                    // Data with a length that does not match 2+count*16 is discarded, so a bad
                    // record is never parsed. An empty table is kept: it carries the mode byte.
                    if(recordBuffer.length==2+count*16)
                    {
                        for(int i=0;i<count;i++)
                        {
                            nameChars[i][0] = unsignedByte(recordBuffer[i*16+1]);
                            nameChars[i][1] = unsignedByte(recordBuffer[i*16+2]);
                            nameChars[i][2] = unsignedByte(recordBuffer[i*16+3]);
                            nameChars[i][3] = unsignedByte(recordBuffer[i*16+4]);
                            nameChars[i][4] = unsignedByte(recordBuffer[i*16+5]);
                            nameChars[i][5] = unsignedByte(recordBuffer[i*16+6]);
                            scores[i]=bytesToInt(recordBuffer[i*16+7],recordBuffer[i*16+8],recordBuffer[i*16+9],recordBuffer[i*16+10]);
                            dates[i][0]=bytesToInt(recordBuffer[i*16+11],recordBuffer[i*16+12],recordBuffer[i*16+13],recordBuffer[i*16+14]);
                            // Month and day take one byte each, enough for their ranges.
                            dates[i][1]=unsignedByte(recordBuffer[i*16+15]);
                            dates[i][2]=unsignedByte(recordBuffer[i*16+16]);
                        }
                    }
                    else
                    {
                        count=0;
                        recordStore.deleteRecord(1);
                    }
                }
            }
        }
        catch (RecordStoreNotFoundException rsn)
        {
            rsn.printStackTrace();
            count=0;
            mode=1;
        }
        catch (Exception e)
        {
        	System.out.println("e1");
            e.printStackTrace();
        }
        finally
        {
            try
            {
                recordStore.closeRecordStore();
            }
            catch (Exception qe)
            {
            }
            recordStore = null;
            recordBuffer = null;
	}
    }

    void releaseMemory()
    {
        // After this the arrays are null, so drawing rows or inserting a score needs them to be
        // set again first.
        nameChars=null;
        scores=null;
        System.gc();
    }

    public static int bytesToInt(byte b1, byte b2, byte b3, byte b4)
    {
        // Joins four bytes low first, each masked with 0xFF to stop sign extension: bytes 0xE8,
        // 0x03, 0, 0 give 232 + (3 << 8) = 1000.
        return (b1&0xFF)+((b2&0xFF)<<8)+((b3&0xFF)<<16)+((b4&0xFF)<<24);
    }

    public static int unsignedByte(byte b)
    {
        // Byte 0xFF reads back as -1, so an empty name slot saved as (byte)-1 round-trips; every
        // other byte reads as 0 to 254.
        int us=b&0xFF;
        if(us==0xFF)
            us=-1;
        return us;
    }
    
    private void appendChar(int c)
    {
        // Writes c into the first empty slot, or over slot 5 when all six are filled.
        int index=5;
        for(int i=0;i<6;i++)
        {
            if(  currentName[i]<0)
            {
                index=i;
                break;
            }
        }
        currentName[index]=c;
    }
    
    private void removeLastChar()
    {
        if(currentName[0]<0)
            return;
        // Clears the slot before the first empty one found from 1 on; with all six filled, index
        // stays 6 and slot 5 is cleared.
        int index=6;
        for(int i=1;i<6;i++)
        {
            if(currentName[i]<0)
            {
                index=i;
                break;
            }
        }
        currentName[index-1]=-1;
    }
    

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        // Any positive value becomes 1, and zero or negative becomes 0.
        if(mode>0)
            this.mode=1;
        else
            this.mode=0;
    }

}
