/*
 * Runs the title screen: a splash logo for about one second, then a seven-row menu drawn through a
 * clip window and animated by a background thread that ticks every 100 ms. getInstance creates the
 * single canvas or, once the loop has stopped, reloads the menu images and starts a fresh thread.
 * Any path that leaves the menu for good must therefore clear running and drop the images first.
 * keyPressed moves and acts on the cursor while run counts idle ticks, and both share tick,
 * lastKeyTick and cursor. The stored sound setting is read once after the splash and written back
 * only when it changed.
 */
package com.bellezo.bubble;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends FullCanvas implements Runnable
{
 /**
  * Read by paint and run; getInstance clears it so that a restarted menu skips the logo.
  */
 public static boolean splashMode = true;
 
 /**
  * Raw key codes matched in keyPressed alongside the FullCanvas soft key and number key constants.
  */
 private static final int LEFT = -3;
 private static final int RIGHT = -4;
 private static final int SELECT_KEY = -5;
 /**
  * Cursor values run from 0 to 6, and rows 3 and 4 are the two states of the sound item, only one
  * of which the cursor can reach at a time.
  */
 private static final int MENU_ITEM_COUNT = 7;
 
 /**
  * Held only long enough to read or write the sound setting, then set back to null.
  */
 private HighScoreScreen saveData = null;
 /**
  * Sound setting as last loaded or saved, compared with SoundManager.enabled to decide whether a
  * save is needed.
  */
 private boolean savedSoundOn = true;
 
 private static MainCanvas instance = null;
 
 public static MainCanvas getInstance()
 {
  if(instance == null)
  {
   instance = new MainCanvas();
  }
  else if(instance.running == false)
  {
   splashMode = false;
   
   try
   {
    instance.menuImage = Image.createImage("/menu.png");
    instance.handImage = Image.createImage("/hand.png");
    instance.backImage = Image.createImage("/sys_back.png");
   }
   catch(Exception e){}
   
   instance.running = true;
   instance.thread = new Thread(instance);
   instance.thread.start();
  }
  
  return instance;
 }
 
 private boolean running = true;
 private Thread thread = null;
 
 /**
  * Advanced once per loop pass, about every 100 ms, and drives both the hand animation and the
  * idle timeout.
  */
 private int tick = 0;
 private int cursor = 0;
 private int lastKeyTick = -10;
 // 1 after moving right, -1 after moving left
 private int direction = -1;
 
 private Image menuImage = null;
 private Image handImage = null;
 private Image backImage =null;
 private Image logoImage = null;
 
 /**
  * Loads only the logo for the splash; run loads the menu images after the splash delay.
  */
 private MainCanvas()
 {
  try
  {
   logoImage = Image.createImage("/logo.png");
  }
  catch(Exception e){}
  
  thread = new Thread(this);
  thread.start();
 }
 
 public void paint(Graphics g)
 {
  try
  {
   if(splashMode == true)
   {
    g.setClip(0, 0, 128, 128);
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, 128, 128);
    g.drawImage(logoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
   }
   else
   {
    g.setClip(0, 0, 128, 128);
    g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    
    // The 45x10 clip window shows one 10-pixel row of the menu strip, which is shifted up 10
    // pixels per cursor step; cursor 3 draws the strip at y 76, exposing its rows 30 to 39.
    g.setClip(44, 106, 45, 10);
    g.drawImage(menuImage, 44, 106 - cursor * 10, Graphics.TOP | Graphics.LEFT);
    
    // cr flips between 0 and 1 every two ticks, so the hands move 2 pixels inward and back about
    // every 200 ms.
    int cr = (tick / 2) % 2;
    
    int anim = cr * 2;
    int y = 104;
    
    // Drawing at y minus 12 under a 12-pixel clip shows the hand image's second 12-pixel band for
    // the left hand, while the right hand shows its first band.
    g.setClip(21 + anim, y, 19, 12);
    g.drawImage(handImage, 21 + anim, y - 12, Graphics.TOP | Graphics.LEFT);
    g.setClip(91 - anim, y, 19, 12);
    g.drawImage(handImage, 91 - anim, y, Graphics.TOP | Graphics.LEFT);
   }
  }
  catch(Exception e){System.out.println("err01");}
 }
 
 public void run()
 {
  // Only the first thread takes this path, because both getInstance and the end of this block
  // clear splashMode.
  if(MainCanvas.splashMode == true)
  {
   repaint();
   serviceRepaints();
   
   try
   {
    Thread.sleep(1000);
   }
   catch(Exception e){}
   
   try
   {
    menuImage = Image.createImage("/menu.png");
    handImage = Image.createImage("/hand.png");
    backImage = Image.createImage("/sys_back.png");
   }
   catch(Exception e){}
   
   saveData = new HighScoreScreen();
   if(saveData.getMode() > 0)
   {
    savedSoundOn = true;
   }
   else
   {
    savedSoundOn = false;
   }
  
   saveData = null;
   
   // Builds the sound clips while the logo is still shown, then applies the stored setting.
   SoundManager.getInstance();
   SoundManager.getInstance().enabled = savedSoundOn;
   
   splashMode = false;
  }
  
  repaint();
  serviceRepaints();
  
  while(running)
  {
   tick++;
   // Left alone on screen for about 20 s, the menu starts the demo the way it starts a new game.
   if(isShown() && tick - lastKeyTick > 200)
   {
    // Clearing running ends this loop after the current pass, and dropping the images lets
    // getInstance reload them when the menu is requested again.
    running = false;
    menuImage = null;
    handImage = null;
    backImage = null;
    logoImage = null;
    Display.getDisplay(Game.getInstance()).setCurrent(new BubbleCanvas(true));
   }
   repaint();
   serviceRepaints();
   
   try
   {
    Thread.sleep(100);
   }
   catch(Exception e){}
  }
 }
 
 // The idle wait for the demo starts again whenever the menu is shown.
 protected void showNotify()
 {
  lastKeyTick = tick;
 }
 
 /**
  * Every key resets the idle wait, including keys the switch ignores.
  */
 protected void keyPressed(int key)
 {
  lastKeyTick = tick;
  switch(key)
  {
   case SELECT_KEY:
   case KEY_SOFTKEY1:
   case KEY_NUM5:
    switch(cursor)
    {
     case 0:
     { // new game
      SoundManager.getInstance().playSound(4, 1);
      
      running = false;
      menuImage = null;
      handImage = null;
      backImage = null;
      logoImage = null;
      // The sound setting is written only when it differs from what was last loaded or saved;
      // savedSoundOn true stores mode 0, false stores mode 1.
      if(savedSoundOn != SoundManager.getInstance().enabled)
      {
       saveData = new HighScoreScreen();
       if(savedSoundOn == true)
       {
        saveData.setMode(0);
       }
       else
       {
        saveData.setMode(1);
       }
       saveData.saveRecords();
       saveData = null;
       savedSoundOn = SoundManager.getInstance().enabled;
      }
      Display.getDisplay(Game.getInstance()).setCurrent(new BubbleCanvas(false));
      break;
     }
     // Help and credits leave the loop running; while the menu is hidden isShown is false, so the
     // demo cannot start.
     case 1:
     {
      SoundManager.getInstance().playSound(4, 1);
      Display.getDisplay(Game.getInstance()).setCurrent(new HelpScreen());
      break;
     }
     case 2:
     {
      // high scores
      SoundManager.getInstance().playSound(4, 1);
      running = false;
      menuImage = null;
      handImage = null;
      backImage = null;
      logoImage = null;
      Display.getDisplay(Game.getInstance()).setCurrent(new HighScoreScreen());
      break;
     }
     // Row 3 is shown while sound is on; selecting it moves to row 4 and turns sound off first, so
     // this click is silent because playSound returns when disabled.
     case 3: // toggle sound
     {
      ++cursor;
      SoundManager.getInstance().enabled = false;
      SoundManager.getInstance().playSound(4, 1);
      break;
     }
     // Row 4 turns sound back on before the click, so the click is heard.
     case 4:
     {
      --cursor;
      SoundManager.getInstance().enabled = true;
      SoundManager.getInstance().playSound(4, 1);
      break;
     }
     case 5:
     {
      SoundManager.getInstance().playSound(4, 1);
      Display.getDisplay(Game.getInstance()).setCurrent(new CreditsScreen());
      break;
     }
     case 6:
     {
      // Saves a changed sound setting the same way a new game does, then destroys the MIDlet.
      running = false;
      if(savedSoundOn != SoundManager.getInstance().enabled)
      {
       saveData = new HighScoreScreen();
       if(savedSoundOn == true)
       {
        saveData.setMode(0);
       }
       else
       {
        saveData.setMode(1);
       }
       saveData.saveRecords();
       saveData = null;
      }
      
      try
      {
       Game.getInstance().destroyApp(true);
      }
      catch(Exception e){}
      break;
     }
    }
    break;
   case KEY_NUM6:
   case RIGHT:
   {
    SoundManager.getInstance().playSound(2, 1);
    
    lastKeyTick = tick;
    direction = 1;
    // Moving right skips the sound row that does not match the setting: from 2 with sound off the
    // cursor lands on 4, and from 3 it jumps past 4 to 5; from 6 it wraps to 0.
    if(cursor < MENU_ITEM_COUNT - 1)
    {
     if((cursor == 2 && SoundManager.getInstance().enabled == false) ||
         (cursor == 3))
     {
      cursor++;
     }
     cursor++;
    }
    else
    {
     cursor = 0;
    }
    
    break;
   }
   case KEY_NUM4:
   case LEFT:
   {
    SoundManager.getInstance().playSound(2, 1);
    
    lastKeyTick = tick;
    direction = -1;
    // Mirrors moving right: from 5 with sound on the cursor lands on 3, and from 4 it jumps past 3
    // to 2; from 0 it wraps to 6.
    if(cursor > 0)
    {
     if((cursor == 5 && SoundManager.getInstance().enabled == true) ||
         (cursor == 4))
     {
      cursor--;
     }
     cursor--;
    }
    else
    {
     cursor = MENU_ITEM_COUNT - 1;
    }
    
    break;
   }
  }
 }
}
