/*
 * Collects a name of up to six letters by phone-keypad multi-tap and passes it, with the score, to
 * a new HighScoreScreen. Keys 2 to 9 type letters, the right soft key deletes the last letter, and
 * the left soft key or fire submits a non-empty name once. lastKey, lastPressTime and
 * currentLetter carry the multi-tap state between presses, and needsFullRedraw makes the first
 * paint draw the whole frame while later paints refresh only the text box.
 */
package com.bellezo.bubble;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class NameEntryScreen extends FullCanvas
{
    private static final int keyLeftSoft=-6;
    private static final int keyRightSoft=-7;
    private static final int keyLeft=-3;
    private static final int keyRight=-4;
    private static final int keyUp=-1;
    private static final int keyDown=-2;
    private static final int keyFire=-5;
    private static final int unitStep=1;
    private static final int maxKeyRepeat=10;
    /**
     * For keys 2 to 9, the first letter and how many letters the key covers; key 7 (index 5)
     * covers p to s, four letters.
     */
    private static final int[] keyLetterCounts={3,3,3,3,3,4,3,4};
    private static final char[] keyLetters={'a','d','g','j','m','p','t','w'};

    private String name="";
    private int pendingCount=0;
    /**
     * Starts outside the digit key codes, so the first press never counts as a repeat.
     */
    private int lastKey=0xFF;
    private long lastPressTime=0;
    private char currentLetter=0;
    private boolean needsFullRedraw=true;
    private int score = 0;
    
    private boolean submitted=false;
    
    NameEntryScreen(int score)
    {
        needsFullRedraw=true;
        name="";
        this.score = score;
        submitted=false;
    }
    
    
    public void paint(Graphics g)
    {
        // The first paint draws the labels and the red box; later paints clear only the inside of
        // the box and redraw the name, leaving the rest as first drawn.
        if(needsFullRedraw)
        {
        	g.setColor(0x000000);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0xFFFFFF);
            g.drawString("Your name:", 4, 20, Graphics.TOP | Graphics.LEFT);
            g.drawString("Confirm              Clear", 2, 110, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFF0000);
            g.drawRect(4, 40, 80, 20);
            needsFullRedraw=false;
        }
        else
        {
        	g.setColor(0x000000);
            g.fillRect(6, 42, 70, 16);
            g.setColor(0xFFFFFF);
            g.drawString(name, 8, 42, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    protected void keyPressed(int key)
    {
        switch(key){
            case keyLeftSoft:
        	case keyFire:
                if(submitted)
                    break;
                if(name.length()>0){
                    // Each char becomes its int code in a six-slot array padded with -1, the empty
                    // marker HighScoreScreen uses; the six-letter limit keeps the copy in range.
                    char[] cs=new char[6];
                    int[] vs={-1,-1,-1,-1,-1,-1};
                    name.getChars(0, name.length(), cs, 0);
                    for(int i=0;i<name.length();i++)
                    {
                        vs[i]=cs[i];
                    }
                    // Set before the screen switch, so a second press cannot create another
                    // HighScoreScreen.
                    submitted=true;
                    Display.getDisplay(Game.getInstance()).setCurrent(new HighScoreScreen(score,vs));
                }
                break;
            case keyLeft:
            case keyRight:
                break;
            case keyRightSoft:
                if(name.length()>0){
                    name=name.substring(0,name.length()-1);
                    repaint();
                    serviceRepaints();
                }
                break;
            default:
                // keys 2..9 cycle through their letters like a phone keypad
                if(key>=KEY_NUM2 &&key<=KEY_NUM9){
                    // KEY_NUM2 maps to index 0, so key 9 gives index 7.
                    int index=key-KEY_NUM2;
                    if(key==lastKey)
                    {
                        // The same key again within one second replaces the last letter with the
                        // key's next letter and wraps at the end: pressing 7 five times quickly
                        // gives p, q, r, s, then p again.
                        if(System.currentTimeMillis()-lastPressTime<1000 && name.length()>0){
                            if(currentLetter<keyLetters[index]+keyLetterCounts[index]-1)
                                currentLetter++;
                            else
                                currentLetter=keyLetters[index];
                            name=name.substring(0,name.length()-1)+currentLetter;
                            lastPressTime=System.currentTimeMillis();
                        }
                        else if(name.length()<6)
                        {
                            currentLetter=keyLetters[index];
                            name+=currentLetter;
                            lastPressTime=System.currentTimeMillis();
                        }
                    }
                    else
                    {
                        if(name.length()<6)
                        {
                            currentLetter=keyLetters[index];
                            name+=currentLetter;
                            lastPressTime=System.currentTimeMillis();
                        }
                    }
                    repaint();
                    serviceRepaints();
                    // Recorded after every digit press, including one ignored at six letters.
                    lastKey=key;
                }
        }
    }
}
