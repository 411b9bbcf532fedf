/*
 * Shows a static credits page on a 176 by 208 full-screen canvas: four role labels in blue on a
 * black background, each with a white entry below it, in rows 32 pixels apart. Any key press hands
 * the display back to the main canvas.
 */
package com.bellezo.bubble;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CreditsScreen extends FullCanvas
{
    public CreditsScreen()
    {        
        
    }
    
    public void paint(Graphics g)
    {   
    	//界面大小
    	g.setClip(0, 0, 176, 208);
    	//背景
    	g.setColor(0x000000);
    	g.fillRect(0,0,176,208);            
    	//字体
    	g.setColor(0x0000FF);
    	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
    	Font.SIZE_SMALL));
    	
        //Planner：
    	g.drawString("Planner：", 4, 2,Graphics.TOP | Graphics.LEFT);
        
        //Programmer:
    	g.drawString("Programmer:", 4, 34,Graphics.TOP | Graphics.LEFT);
                
        //Art Designer:
    	g.drawString("Art Designer:", 4, 66,Graphics.TOP | Graphics.LEFT);
        
        //Audio Designer
    	g.drawString("Audio Designer：", 4, 98,Graphics.TOP | Graphics.LEFT);
        
    	g.setColor(0xFFFFFF);
        
    	// Each white entry sits 16 pixels below and 16 pixels right of its label, so the label at
    	// y 2 pairs with the entry at y 18, and the label at y 34 with the entry at y 50.
    	g.drawString("Alex Reed", 20, 18,Graphics.TOP | Graphics.LEFT);
    	g.drawString("Sam Brooks", 20, 50,Graphics.TOP | Graphics.LEFT);
    	g.drawString("Jordan Hale", 20, 82,Graphics.TOP | Graphics.LEFT);    	
    	g.drawString("Casey Moore", 20, 114,Graphics.TOP | Graphics.LEFT);
    }
    
    protected void keyPressed(int key)
    {
        // Every key code takes this path, so no key is ignored; the display is found through the
        // Game singleton and shows the shared MainCanvas instance.
        Display.getDisplay(Game.getInstance()).setCurrent(MainCanvas.getInstance() );      
    }    
}
