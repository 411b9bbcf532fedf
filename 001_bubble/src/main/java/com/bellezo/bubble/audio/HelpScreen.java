/*
 * Two-page help text on a full-screen canvas. A single boolean picks the page: keyPressed flips it
 * and forces an immediate redraw, and paint draws that page with a page counter and a Back label.
 * KEY_SOFTKEY2 hands the display back to the main menu, and because the menu builds a new
 * HelpScreen each time, the text always opens on the first page.
 */
package com.bellezo.bubble.audio;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class HelpScreen extends FullCanvas {
    public HelpScreen() {
    }

    /**
     * Clears the full 176×208 area first because the two pages draw different lines, and the old
     * text would otherwise stay; body lines start at y 5 and step by 20 px, leaving y 190 for the
     * counter and Back.
     */
    public void paint(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        if(firstPage) {
            graphics.setColor(0xffffff);
            graphics.drawString("      The player needs to clear the",
                                0, 5, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("increasing bubbles.", 0, 25,
                                Graphics.LEFT | Graphics.TOP);

            graphics.drawString("      Press key 'LEFT'  or  'RIGHT' to",
                                0, 45, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("move, 'DOWN' to eat bubbles of the", 0, 65,
                                Graphics.LEFT | Graphics.TOP);
            graphics.drawString("same color above Garfield,  and to", 0, 85,
                                Graphics.LEFT | Graphics.TOP);
            graphics.drawString("spit them out,  just press key 'UP'",
                                0, 105, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("so  that   you   could   clear   the", 0, 125,
                                Graphics.LEFT | Graphics.TOP);
            graphics.drawString("bubbles   by   making  the  upright", 0, 145,
                                Graphics.LEFT | Graphics.TOP);
            graphics.drawString("adjacent bubbles,  three or more,", 0, 165,
                                Graphics.LEFT | Graphics.TOP);
            // The counter is drawn in blue at the bottom centre, after the body, so the body lines
            // stay white.
            graphics.setColor(0x0000ff);
            graphics.drawString("1/2", 76, 190,
                                Graphics.LEFT | Graphics.TOP);
        }else{
            graphics.setColor(0xffffff);
            graphics.drawString("of  the   same   color.   Press  key",
                                0, 5, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("'CANCEL' to display main menu.", 0, 25,
                                Graphics.LEFT | Graphics.TOP);
            graphics.drawString("      As time passes, the bubbles at", 0,
                                45, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("the   bottom   might   change   to", 0, 65,
                                Graphics.LEFT | Graphics.TOP);
            graphics.drawString("uneatable coins, which can only be",
                                0, 85, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("cleared  together   with  adjacent",
                                0, 105, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("bubbles.", 0, 125,
                                Graphics.LEFT | Graphics.TOP);
            graphics.drawString("      For more help, please contact",
                                0, 145, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("us: support@studio.example", 0, 165,
                                Graphics.LEFT | Graphics.TOP);
            graphics.setColor(0x0000ff);
            graphics.drawString("2/2", 76, 190,
                                Graphics.LEFT | Graphics.TOP);
        }
        // Back is drawn on both pages, in red at the bottom right.
        graphics.setColor(0xff0000);
        graphics.drawString("Back", 148, 190,
                            Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Up arrow or 2 selects page 1, down arrow or 8 selects page 2; pressing toward the page
     * already shown just repaints it. Every other key except KEY_SOFTKEY2 is ignored.
     */
    protected void keyPressed(int keycode) {
        switch(keycode) {
        case KEY_UP_ARROW:
        case KEY_NUM2:
            firstPage = true;
            // serviceRepaints() makes the new page paint before keyPressed returns instead of
            // waiting for the queued repaint.
            repaint();
            serviceRepaints();
            break;
        case KEY_DOWN_ARROW:
        case KEY_NUM8:
            firstPage = false;
            repaint();
            serviceRepaints();
            break;
        case KEY_SOFTKEY2:
            // Nothing here needs keeping, since the menu creates a fresh HelpScreen on the next
            // visit.
            Display.getDisplay(Game.getInstance()).setCurrent(MainMenuScreen.getInstance());
            break;
        }
    }

    /**
     * Chooses the page paint draws; it starts true, so each new HelpScreen opens on page 1.
     */
    private boolean firstPage = true;
}
