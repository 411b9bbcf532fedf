/*
 * Pages through four screens of game instructions on a full-screen canvas. currentPage, from 0 to
 * 3, is the only state: keyPressed changes it and paint picks which text to draw by it. Down or 8
 * moves forward and up or 2 moves back, both held at the ends, while the second soft key returns
 * to the main canvas; other keys do nothing.
 */
package com.bellezo.bubble;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class HelpScreen extends FullCanvas 
{
    /** Creates a new instance of HelpScreen */
    public HelpScreen() {
        currentPage = 0;
        
    }
    
    public void paint(Graphics g)
    { 
    	//界面大小
    	g.setClip(0, 0, 176, 208);
    	//背景
    	g.setColor(0x000000);
    	g.fillRect(0,0,176,208);
    	//字体
    	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
    	Font.SIZE_SMALL));
    	
    	switch (currentPage) {
    	case 0:
    		g.setColor(0xFFFFFF);
    		g.drawString("     The  player  needs  to", 2, 3, Graphics.TOP | Graphics.LEFT);
    		g.drawString("clear      the     increasing",2,18,Graphics.TOP | Graphics.LEFT);
    		g.drawString("bubbles.",2,33,Graphics.TOP | Graphics.LEFT);
    		g.drawString("     Press   key   'LEFT'  or",2,48,Graphics.TOP | Graphics.LEFT);
    		g.drawString("'RIGHT'  to move, 'DOWN'",2,63,Graphics.TOP | Graphics.LEFT);
    		g.drawString("to  eat   bubbles   of  the",2,78,Graphics.TOP | Graphics.LEFT);
    		g.drawString("same       color       above",2,93,Graphics.TOP | Graphics.LEFT); 
    		break;
    	case 1:
    		g.setColor(0xFFFFFF);
    		g.drawString("Garfield, and to spit them",2,3,Graphics.TOP | Graphics.LEFT);
    		g.drawString("out, just  press  key  'UP'",2,18,Graphics.TOP | Graphics.LEFT);
    		g.drawString("so that  you  could  clear",2,33,Graphics.TOP | Graphics.LEFT);
    		g.drawString("the  bubbles  by  making",2,48,Graphics.TOP | Graphics.LEFT);
    		g.drawString("the    upright     adjacent",2,63,Graphics.TOP | Graphics.LEFT);
    		g.drawString("bubbles, three  or  more,",2,78,Graphics.TOP | Graphics.LEFT);
    		g.drawString("of    the     same    color.",2,93,Graphics.TOP | Graphics.LEFT);  		 		   		
    		break;
    	case 2:
    		g.setColor(0xFFFFFF);
    		g.drawString("Press   key   'CANCEL'  to",2,3,Graphics.TOP | Graphics.LEFT);
    		g.drawString("display main menu.",2,18,Graphics.TOP | Graphics.LEFT);
    		g.drawString("     As  time  passes,  the",2,33,Graphics.TOP | Graphics.LEFT);
    		g.drawString("bubbles  at  the  bottom",2,48,Graphics.TOP | Graphics.LEFT);
    		g.drawString("might        change       to ",2,63,Graphics.TOP | Graphics.LEFT);
    		g.drawString("uneatable   coins,   which",2,78,Graphics.TOP | Graphics.LEFT);
    		g.drawString("can    only    be    cleared",2,93,Graphics.TOP | Graphics.LEFT);  		 		   		
    		break;
    	case 3:
    		g.setColor(0xFFFFFF);
    		g.drawString("together  with  adjacent",2,3,Graphics.TOP | Graphics.LEFT);
    		g.drawString("bubbles.",2,18,Graphics.TOP | Graphics.LEFT);
    		break;
    	}	
    	    //Page全几        	
        	g.setColor(0x0000FF);
        	// Shows the page one-based out of four, so currentPage 2 prints "3/4".
        	g.drawString(""+(currentPage+1)+"/4", 50, 112, Graphics.TOP | Graphics.LEFT);
        	
        	//Back
        	g.setColor(0xFF0000);
        	g.drawString("Back", 100, 112, Graphics.TOP | Graphics.LEFT);        	        	
    }
    
    protected void keyPressed(int key)
    {    	  	      
        switch(key){    
            case KEY_NUM8:
            case KEY_DOWN_ARROW:    
            // The bound keeps currentPage inside the four cases; a press on the last page still
            // repaints but shows the same text.
            if (currentPage < 3)
                    currentPage ++;
            // serviceRepaints after repaint makes the new page paint before keyPressed returns.
            repaint();
            serviceRepaints();        
                break;
            case KEY_UP_ARROW:    
            case KEY_NUM2:
                 if (currentPage > 0)
                     currentPage --;
            repaint();
            serviceRepaints();
                 break;
            case KEY_SOFTKEY2:
            Display.getDisplay(Game.getInstance()).setCurrent(MainCanvas.getInstance());
        }
    }
      
    /**
     * Starts at 0 both here and in the constructor, so the help always opens on the first page.
     */
    private int currentPage = 0;
}
