/*
 * Main menu and splash screen, held as a single instance that runs its own animation thread. The
 * first run shows the logo for about a second, loads the menu images and then repaints every 100
 * ms, animating two hands beside the selected entry; key presses move or activate the selection.
 * Starting a game or the high-score table, exiting, or idling long enough stops the thread and
 * drops the images, and the next getInstance() call reloads them and starts a new thread without
 * the splash.
 */
package com.bellezo.bubble.audio;

import com.bellezo.bubble.SoundManager;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuScreen extends FullCanvas implements Runnable {

    public static boolean showSplash = true;

    private static final int LEFT = -3;
    private static final int RIGHT = -4;
    private static final int FIRE = -5;

    private static MainMenuScreen instance = null;

    /**
     * Every screen reaches the menu through here, so returning to it also revives a stopped
     * thread; the logo is not reloaded because the splash is not shown again.
     */
    public static MainMenuScreen getInstance() {
        if (instance == null) {
            instance = new MainMenuScreen();
        }
        else if (instance.running == false) {
            // restart the menu thread
            showSplash = false;
            try{
                instance.menuImage = Image.createImage( "/menu.png" );
                instance.handImage = Image.createImage( "/hand.png" );
                instance.backImage = Image.createImage( "/sys_back.png" );
            }catch(Exception e){};
            instance.running = true;
            instance.animationThread = new Thread(instance);
            instance.animationThread.start();
        }
        return instance;
    }

    /**
     * Loop condition for run(); cleared when leaving for the game, the demo, the high-score table
     * or exit.
     */
    private boolean running = true;

    private MainMenuScreen() {
        try {
            logoImage = Image.createImage("/logo.png");
        }
        catch (Exception ex) {}

        animationThread = new Thread(this);
        animationThread.start();

    }


    public void paint(Graphics graphics)  {

    // The catch also covers a paint that arrives after the images were set to null.
    try{
        if(showSplash){
            graphics.setClip(0, 0, 176, 208);

            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(this.logoImage, 88, 104, (Graphics.HCENTER | Graphics.VCENTER));

        }else{
            graphics.setClip( 0, 0, 176, 208 );
            graphics.drawImage( this.backImage, 0, 0, Graphics.LEFT | Graphics.TOP);

            // The menu image is a vertical strip of 16 px labels; the 58×16 clip shows one, and
            // shifting the image up 16 px per index brings the selected label into view. Index 2
            // draws it at y 148, which exposes its rows 32–47.
            graphics.setClip( 61, 180, 58, 16 );
            graphics.drawImage( this.menuImage, 61, 180 - selectedIndex *16 , Graphics.LEFT | Graphics.TOP);

            // delta alternates 0 and 2 every two frames (frames 0–1 give 0, frames 2–3 give 2), so
            // about every 200 ms both hands step toward the label and back.
            int delta = frame /2 % 2 *2;

            graphics.setClip( 25 + delta, 179, 24, 18 );
            // Drawn 18 px above the clip top, so the left hand shows image rows 18–35, while the
            // right hand, drawn at the clip top, shows rows 0–17.
            graphics.drawImage( this.handImage, 25 + delta , 161, Graphics.LEFT | Graphics.TOP);

            graphics.setClip( 126 - delta, 179, 24, 18 );
            graphics.drawImage( this.handImage, 126 - delta , 179, Graphics.LEFT | Graphics.TOP);

        }
        }catch(Exception e){System.out.println("err01");}
    }

    public void run() {

        // Only the first thread takes this branch; getInstance() clears showSplash before starting
        // later threads, so they go straight to the loop.
        if (showSplash) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(1000);
            }
            catch (Exception ex) {
            }

            try {
                menuImage = Image.createImage( "/menu.png" );
                handImage = Image.createImage( "/hand.png" );
                backImage = Image.createImage( "/sys_back.png" );
            }
            catch (Exception ex) {
            }
            SoundManager.getInstance();
            showSplash = false;
        }

        repaint();
        serviceRepaints();

        // frame counts loop passes, and lastFrame marks the last key press or showing, so their
        // difference is the idle time in roughly 100 ms steps.
        while (this.running) {
            ++this.frame;
            // Left alone on screen for about 20 s, the menu starts the demo the way it starts a
            // new game.
            if (isShown() && frame - lastFrame > 200) {
                // isShown() keeps the demo from starting while Help or About covers the menu,
                // because those screens leave this thread running.
                running = false;
                menuImage = null;
                handImage = null;
                backImage = null;
                logoImage = null;
                Display.getDisplay(Game.getInstance()).setCurrent(new BubbleCanvas(true));
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(100);
            }
            catch (Exception ex) {}
        }
    }

    /**
     * The idle wait for the demo starts again whenever the menu is shown.
     */
    protected void showNotify() {
        lastFrame = frame;
    }

        /**
         * Every key resets the idle count. Fire, 5 or KEY_SOFTKEY1 activates the entry; right or 6
         * and left or 4 step through the five entries and wrap around.
         */
        protected void keyPressed(int keycode) {
            lastFrame = frame;

            switch(keycode){
            case FIRE:
            case KEY_NUM5:
            case KEY_SOFTKEY1:
                SoundManager.getInstance().playSound(4, 1);
                switch(selectedIndex){
                    case 0:
                        // The thread stops and every image is dropped before the game takes over;
                        // coming back later goes through getInstance(), which restores both.
                        running = false;
                        // set images to null
                        menuImage = null;
                        handImage = null;
                        backImage = null;
                        logoImage = null;
                        Display.getDisplay(Game.getInstance()).setCurrent(new BubbleCanvas(false));
                        break;
                    case 1:
                        // Help and About keep the thread and images, so returning needs no reload.
                        Display.getDisplay(Game.getInstance()).setCurrent(new HelpScreen());
                        break;
                    case 2:
                        running = false;
                        // set images to null
                        menuImage = null;
                        handImage = null;
                        backImage = null;
                        logoImage = null;
                        Display.getDisplay(Game.getInstance()).setCurrent(new HighScoreScreen());
                        break;
                    case 3:
                        Display.getDisplay(Game.getInstance()).setCurrent(new AboutScreen());
                        break;
                    case 4:
                        // The thread is stopped before destroyApp clears the display and ends the
                        // MIDlet.
                        running = false;
                        try {
                            Game.getInstance().destroyApp(true);
                        }
                        catch (Exception ex) {
                        }
                        break;
                }
                break;
            case RIGHT:
            case KEY_NUM6:
                SoundManager.getInstance().playSound(2, 1);
                lastFrame = frame;
                moveDirection = 1;
                selectedIndex = (selectedIndex+1)%5;
                break;
            case KEY_NUM4:
            case LEFT:
                SoundManager.getInstance().playSound(2, 1);
                lastFrame = frame;
                moveDirection = -1;
                // Adding 4 modulo 5 steps back without going negative: index 0 becomes 4.
                selectedIndex = (selectedIndex+4)%5;
                break;
            }
        }

    private Thread animationThread = null;
    private int frame = 0;
    private int selectedIndex = 0;
    private int lastFrame = -10;
    private int moveDirection = -1;
    private Image menuImage = null;
    private Image handImage = null;
    private Image backImage = null;
    private Image logoImage = null;

}
