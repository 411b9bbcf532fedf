/*
 * Multi-tap name entry for a new score: keys 2–9 type lower-case letters, quick repeats of one key
 * cycle through its letters, and names are capped at six characters. The left soft key or fire
 * turns the name into six character codes and opens HighScoreScreen, which records and saves the
 * score, while the right soft key deletes the last character. paint draws the full frame once and
 * afterwards only redraws the text box.
 */
package com.bellezo.bubble.audio;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class NameInputScreen extends FullCanvas {
    NameInputScreen(int score) {
        firstPaint = true;
        name = "";
        this.score = score;
        submitted = false;
    }


    public void paint(Graphics graphics){

        // firstPaint is set again by the constructor, so each new screen draws its prompt,
        // soft-key labels and red box once.
        if(firstPaint){
            graphics.setColor(0);
            graphics.fillRect(0,0,176,208);
            graphics.setColor(0xffffff);
            graphics.drawString("Please input your name:", 4, 24,
                                Graphics.LEFT | Graphics.TOP);
            graphics.drawString("Confirm                          Clear", 2, 190,
                                Graphics.LEFT | Graphics.TOP);

            graphics.setColor(0xff0000);
            graphics.drawRect(4,40,80,20);
            firstPaint = false;
        }else {
            // Later paints clear only the inside of the red box, so the prompt and labels from the
            // first paint remain.
            graphics.setColor(0);
            graphics.fillRect(6,42,70,16);
            graphics.setColor(0xffffff);
            graphics.drawString(name, 8, 42,
                                Graphics.LEFT | Graphics.TOP);
        }
    }


    protected void keyPressed(int keycode){
        switch(keycode){
        case KEY_SOFT_LEFT:
        case KEY_FIRE:
            // submitted stops a second press from recording the same score twice.
            if(submitted) return;
            if(name.length() > 0){
                char[] crName = new char[6];
                // Six slots to match the table's name width; positions past the name keep -1,
                // which the table treats as empty.
                int[] iName = new int[]{-1,-1,-1,-1,-1,-1};
                name.getChars(0,name.length(),crName,0);
                for(int i=0;i<name.length();i++) iName[i]=crName[i];
                submitted = true;

                Display.getDisplay(Game.getInstance()).setCurrent(new HighScoreScreen(this.score,iName));
            }
            break;
        case KEY_LEFT:
        case KEY_RIGHT:
            break;
        case KEY_SOFT_RIGHT:
            if(name.length() > 0){
                name = name.substring(0,name.length()-1);
                repaint();
                serviceRepaints();
            }
            break;
        default:
            // Keys '2' to '9' map to indices 0–7 into KEY_LETTERS and LETTER_COUNTS; every other
            // key falls through without effect.
            if(keycode>='2' && keycode<='9'){
                int index = keycode - '2';
                if(keycode == lastKey){
                    // a repeated press within a second cycles the last letter
                    if(System.currentTimeMillis() - lastKeyTime < 1000 && name.length() > 0){
                        // Wraps from the key's last letter back to its first: on '2' the last
                        // letter goes a→b→c→a, and '7' and '9' have four letters.
                        if(currentLetter < KEY_LETTERS[index] + LETTER_COUNTS[index] -1)
                            currentLetter ++;
                        else
                            currentLetter = KEY_LETTERS[index];
                        name =  name.substring(0,name.length()-1) + currentLetter;
                        // Each cycle restarts the one-second window, so a run of quick presses
                        // keeps cycling.
                        lastKeyTime = System.currentTimeMillis();
                    }else{
                        // When the window has expired or the name is empty, the same key appends
                        // its first letter instead.
                        if(name.length() < 6){
                            currentLetter = KEY_LETTERS[index];
                            name = name + currentLetter;
                            lastKeyTime = System.currentTimeMillis();
                        }
                    }
                }else{
                    if(name.length() < 6){
                        currentLetter = KEY_LETTERS[index];
                        name = name + currentLetter;
                        lastKeyTime = System.currentTimeMillis();
                    }
                }
            repaint();
            serviceRepaints();
            // Only digit keys update lastKey, so a soft key pressed between two presses of one
            // digit does not break the cycle.
            lastKey = keycode;
            }
        }
    }

    private boolean firstPaint = true;

    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;
    private static final int KEY_RIGHT = -4;
    private static final int KEY_LEFT = -3;
    private static final int KEY_UP = -1;
    private static final int KEY_DOWN = -2;
    private static final int KEY_FIRE = -5;
    private static final int STEP = 1;
    /**
     * Letter counts for keys 2–9, indexed from key '2'.
     */
    private static final int LETTER_COUNTS[] = new int[]{3,3,3,3,3,4,3,4};
    private static final char KEY_LETTERS[] = new char[]{'a','d','g','j','m','p','t','w'};
    private int score = 0;
    private String name = "";
    private int spare = 0;
    /**
     * 0xff matches none of '2'..'9', so the first press always appends.
     */
    private int lastKey = 0xff;
    private long lastKeyTime = 0;
    private char currentLetter = 0;
    private static final int MAX_NAME = 10;
    private boolean submitted = false;

}
