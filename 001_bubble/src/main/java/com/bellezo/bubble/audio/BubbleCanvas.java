/*
 * Runs a falling-bubble puzzle on a 176x208 Nokia full-screen canvas, with one game thread that
 * both advances the board and repaints it. The board is an 8-column by 10-row grid whose column
 * stacks hang from row 0 and grow toward row 9, while the player's sprite moves along the bottom.
 * Key presses only queue an action in pressBlock, and the game tick runs it through processInput:
 * grab bubbles from the bottom of a column, drop them under another, or clear the top three rows
 * at the cost of a life. A drop that makes three equal bubbles in a column starts checkMatch,
 * which floods to connected matches, scores them, clears them and closes the columns up. In demo
 * mode the same thread loops a scripted intro instead, and any key leaves it for the main menu.
 */
package com.bellezo.bubble.audio;

import com.bellezo.bubble.SoundManager;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BubbleCanvas extends FullCanvas implements Runnable{
	private Thread gameThread;	
	
	/**
	 * Raw key codes compared directly with keyCode in keyPressed, alongside the standard KEY_NUM
	 * constants.
	 */
	private static final int LEFT = -3;
	private static final int RIGHT = -4;
	private static final int UP = -1;
	private static final int DOWN = -2;
	private static final int FIRE = -5;
	private static final int SOFT_LEFT = -6;
	private static final int SOFT_RIGHT = -7;
	
	private static final int IDLE = 0;
  
	/**
	 * Ticks between new rows for each level, indexed by level and clamped to the last entry past
	 * level 5; at level 0 a row arrives on each tick where gTick % 100 == 1.
	 */
	private static final int[] SPEED = { 100,80,60,30,20,10 };
	/**
	 * Ticks between rounds of bubble tagging per level, clamped like SPEED; a round runs where
	 * gTick % period == 2, so level 0 tags every 45 ticks.
	 */
	private static final int[] ITEMS = { 45,33,20,7,4 };

	
	/**
	 * Cells sit 17 px apart while bubble sprites are 15 px square, so neighbouring bubbles keep a
	 * 2 px gap.
	 */
	private static final int CELL_SIZE = 17;
	private static final int CELL_PITCH = CELL_SIZE + 0;
	private static final int SPRITE_SIZE = 15;
	private static final int SPRITE_PITCH = SPRITE_SIZE + 0;
	
	private static final int SCREEN_WIDTH = 176;
	private static final int SCREEN_HEIGHT = 208;
  
  
	/**
	 * Board contents indexed [column][row]: 0 is empty, 1 to 5 are plain bubbles, 6 and 7 are
	 * tagged bubbles that join any touching match, and 9 marks a cell being cleared, which shiftUp
	 * drops and grabBall refuses.
	 */
	private int[][] grid;
	private int[][] flagGrid;
	private int cursor=0;
	/**
	 * Bubble value being carried (1 to 5) and, in held, how many of it; both return to 0 after a
	 * release.
	 */
	private int holding=0;
	private int held=0;
	/**
	 * Scratch flags for checkMatch, where 1 marks a cell in the current match.
	 */
	private int[][] matchGrid;
	/**
	 * 1 marks cells that paint draws sliding down and that run empties once more than ten ticks
	 * have passed.
	 */
	private int[][] fallGrid;
	
	private boolean falling=false;
	
	private int fallTime=0;
	
	/**
	 * Column and row of the lowest bubble placed by the last release; markConnected matches
	 * against the value in this cell.
	 */
	private int[] lastPos = new int[2];
	
	private boolean touchedKey = false;
	
	private int pressBlock=0;
	private int counter = 0;
	
   
	private Image cellImage = null;
	private Image tileStripImage = null;
	private Image aimImage = null;
   
	private Image backImage = null;
	private Image keyOverlayImage = null;
	private Image keyBackImage = null;
	  
	private Image numberImage = null;
	private Image garfieldImage = null;
	private Image gameOverImage = null;
	private Image pausedImage = null;
	private Image yesNoImage = null;
  
	
	
	/**
	 * Direction of the last cursor move (1 right, -1 left) and the tick it happened, read by
	 * drawCursor to slide and face the sprite.
	 */
	private int dir = 1;
	private int lastMoved=0;
	
	/**
	 * paint returns at once while this is false, and methods that rewrite many cells clear it
	 * first and set it again when done.
	 */
	private boolean boardOpen=true;
	
	private int afterCursor=0;
	
	
	/**
	 * level selects the SPEED and ITEMS entries, scales points per bubble and raises the level-up
	 * threshold.
	 */
	private int level=0;
	private int points = 0;
	private int lives = 3;
	private boolean paused = false;
	private boolean confirmQuit = false;
	private boolean gameOver = false;
	
	
	
	
	
	private boolean runGame=true;
	
	private Random r;
	/**
	 * Tick counter, advanced once per game loop pass and per intro step; animation and timers
	 * compare against it.
	 */
	private int gTick=0;
  
	private boolean demoMode= false;
	/**
	 * Highlighted arm of the demo key pad; -1 draws no highlight.
	 */
	private int introPhase = -1;
	
	
	/**
	 * Loading stops at the first image that fails, leaving it and the ones after it null; the game
	 * thread starts before the constructor returns.
	 */
	public  BubbleCanvas(boolean demo)
	{
	    grid = new int[8][10];
	    flagGrid = new int[8][10];
	    matchGrid = new int[8][10];
	    fallGrid = new int[8][10];
	    r = new Random();
	    	demoMode=demo;
	    	 // The key images are loaded only in demo mode, and only drawKeyPad uses them.
	    	 if(demoMode){
	    		 	try{
	    		 		
	    		 	keyOverlayImage = Image.createImage("/key1.png");
		    		keyBackImage = Image.createImage("/key2.png");
	    			}catch(Exception e){}
	    		 }
	    
	    try{
	    	 backImage = Image.createImage("/back.png");
        	 cellImage = Image.createImage("/cell2.png");
	    	aimImage = Image.createImage("/aim.png");
        	numberImage = Image.createImage("/number.png");
        	garfieldImage = Image.createImage("/garfield2.png");
        	gameOverImage = Image.createImage("/gameover.png");
        	pausedImage = Image.createImage("/pause.png");
        	yesNoImage = Image.createImage("/yesno.png");
	      
	   
	    }catch(Exception e){
	      e.printStackTrace();
	    }
	    
	    
	    
	    gameThread = new Thread(this);
	    gameThread.start();
	    }

	private BubbleCanvas() {}

	  /**
	   * The phone hides the canvas for a call or the system: the game pauses until the player
	   * answers the quit prompt.
	   */
	  protected void hideNotify() {
		  paused = true;
	  }
	  
	
	  /**
	   * Clearing runGame ends run's loop after its current pass, while gameOver switches paint to
	   * the game-over strip and makes the next key open name entry.
	   */
	  public void endGame()
	  {runGame = false;
	    gameOver = true;
	    SoundManager.getInstance().playSound(6, 1);
	    repaint();
	    serviceRepaints();
	  }
	  
	  /**
	   * The sprite sheet holds frames 36 px apart; frame gains 3 while bubbles are held, and after
	   * a move the sprite slides in from the old column over four ticks. Example: cursor 3 moving
	   * right gives x = 38, drawn at 21, 26, 30 and 34 on ticks 0 to 3 after the move, then at 38.
	   */
	  public void drawCursor(Graphics g)
	  {
	   int x = cursor * CELL_PITCH - 13;
	   int y=158;
	    int frame = 0;
	    if(held>0){
	    	frame = frame + 3;
	    	
	    }
	    
	    if(afterCursor>0){
	    	frame = frame + 2;
	    	
	    }else if (lastMoved>0 && ((gTick-lastMoved)<5))
	    {
	    	
	        switch(gTick-lastMoved){
	        case 0:
	        {	
	        	x = x - (dir * CELL_PITCH);
	        	break;
	        }
	        case 1:
	        {
	        	x = x - (dir * (CELL_PITCH - 5));
	        	frame = frame + 1;
	        	break;
	        }
	        case 2:
	        {
	        	x = x - (dir * (CELL_PITCH - 9));
	        	break;
	        }
	        case 3:
	        {
	        	x = x - (dir * (CELL_PITCH - 13));
	        	frame = frame + 1;
	        	break;
	        }
	        default:
	        }
	      
	    }
	    
	    
	    g.setClip(x, y, 35,41);
	    // Left-facing frames sit one 41 px row lower in the sheet, so the image is drawn 41 px
	    // higher to bring that row into the clip.
	    if(dir>0){
	    	g.drawImage(garfieldImage, (x -(36*frame)), y, Graphics.LEFT | Graphics.TOP);
	    }else{
	    	g.drawImage(garfieldImage, (x -(36*frame)),(y-41), Graphics.LEFT | Graphics.TOP);
	    }


	  }

	public synchronized void paint(Graphics gr)//MAIN PAINT DELEGATOR METHOD
	{
		
		try{
			// With boardOpen false nothing is drawn, not even the overlays.
			if(!boardOpen){
				return;
			}
			gr.setClip(0,0,SCREEN_WIDTH, SCREEN_HEIGHT);
			// Each overlay draws only a 20 px strip at the bottom and returns, so no board is
			// drawn while one is up.
			if(gameOver){
				gr.drawImage(gameOverImage, 0, SCREEN_HEIGHT-20, Graphics.LEFT | Graphics.TOP);
        		return;}
			if(confirmQuit){
				gr.drawImage(yesNoImage, 0, SCREEN_HEIGHT-20, Graphics.LEFT | Graphics.TOP);
				return;
			}
			if(paused){
				gr.drawImage(pausedImage, 0, SCREEN_HEIGHT-20, Graphics.LEFT | Graphics.TOP);
				return;
			}
			
			gr.setColor(0,0,0);
			gr.fillRect(0,0,SCREEN_WIDTH, (SCREEN_HEIGHT));
			
			gr.drawImage(backImage, (0), 0, Graphics.LEFT | Graphics.TOP);
			 
	    
		
		int dispx = 0;
		int dispy = 0;		
		
		        // Cells marked in fallGrid are drawn one cell lower for each tick since fallTime.
		        if(falling){
		        	for(int a = 0;  a < 8; a = a + 1){
			  			 for(int b = 0;  b < 10; b = b + 1){
			  				 int tile = grid[a][b];
			  				 if(fallGrid[a][b]==1){
			  					drawBubble(gr, dispx + (a * CELL_PITCH),dispy+(b*CELL_PITCH)+((gTick-fallTime)*CELL_PITCH), tile,flagGrid[a][b] );
			  				 }else{
			  					drawBubble(gr, dispx + (a * CELL_PITCH),dispy+(b*CELL_PITCH),tile,flagGrid[a][b] );
			  				 }
		        		 }
		        	 }
		        	
		        }else{
		        	for(int a = 0;  a < 8; a = a + 1){
			  			 for(int b = 0;  b < 10; b = b + 1){
			  				 int tile = grid[a][b];
			  					drawBubble(gr, dispx + (a * CELL_PITCH),dispy+(b*CELL_PITCH),tile, flagGrid[a][b]);
		        		 }
		        	 }
		        	
		}
		        // The scan starts at row 9, so aimHeight ends at the highest-index filled row; an
		        // empty column leaves it 0, the same as a column with only row 0 filled.
		        int aimHeight = 0;
		        //find the topmost filled cell in the cursor column
		        for(int t=0; t<10;t++){
		        	if(grid[cursor][9-t]>0){
		        		aimHeight = 9-t;
		        		break;
		        	}
		        }
		        
		
		// Carried bubble and its count, the count moved 6 px left per extra digit so wider numbers
		// end in the same place.
		if(holding>0){
			int x = 145;
			int y = 54;
			drawBubble(gr, x, y, holding, 0);
			gr.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			gr.setColor(255, 255, 255);
			String heldString = ""+ held;
			gr.drawString(heldString , x+2 -((heldString.length()-1)*6), y+14, Graphics.LEFT | Graphics.TOP);
			
		}
		
		  gr.setClip(0,0,SCREEN_WIDTH, SCREEN_HEIGHT);
		  gr.setColor(255, 255, 255);
		 // Level shows as level + 1, placed by the same per-digit shift.
		 String text = ""+(level+1);
		gr.drawString(text, (SCREEN_WIDTH-13)-((text.length()-1)*6), 30, Graphics.LEFT | Graphics.TOP);
			 
		

		 if(points==0){
			 gr.drawString("0", (SCREEN_WIDTH-13), 126,Graphics.LEFT | Graphics.TOP); 
			 
		 }else{
			 String pointString = ""+points;
			 
			 gr.drawString(pointString, (SCREEN_WIDTH-13)-((pointString.length()-1)*6), 126,Graphics.LEFT | Graphics.TOP);
			 
		 }
		 
		 String livesString = ""+lives;
		 gr.drawString(livesString, SCREEN_WIDTH-29, 164,Graphics.LEFT | Graphics.TOP);
		 
		 //DRAW AIM -GUIDE- TILE
			 gr.setClip(dispx + (cursor * CELL_PITCH), dispy+((aimHeight+1) * CELL_PITCH), (CELL_SIZE+2), ((9-aimHeight)*CELL_PITCH));
			 // The clip spans only the empty rows below the cursor column's stack, from aimHeight
			 // + 1 to row 9, so the guide shows in that gap.
			 gr.drawImage(aimImage,dispx + (cursor * CELL_PITCH)+2,dispy+((aimHeight+1)*CELL_PITCH) ,Graphics.LEFT | Graphics.TOP);
         
			 //DRAW CURSOR
				drawCursor(gr);
				
			if(demoMode){
				
				this.drawKeyPad(gr, 80, 135, introPhase);
			}
		} catch (Exception tt){
	      tt.printStackTrace();
	    }   
	}
	/**
	 * Draws the pad background, then the overlay image clipped to a single arm so only that arm
	 * appears lit.
	 */
	private void drawKeyPad(Graphics g,int x, int y, int type){
		g.setClip(x, y, 41, 41);
			g.drawImage(keyBackImage, x, y, Graphics.LEFT | Graphics.TOP);
		// the highlighted key blinks every other tick
		if (type<0 || type>4 || ((gTick%2)==0)){
			
		}else{
			
			switch (type) {
	    	  case 1:
	    	  {
	    		  g.setClip(x+11, y, 19, 15);
	    		  break;
	    	  }
	    	  case 2:
	    	  {
	    		  g.setClip(x+11, y+26, 19, 15);
	    		  break;
	    	  }
	    	  case 3:
	    	  {
	    		  g.setClip(x, y+11, 15, 19);
	    		  break;
	    	  }
	    	  case 4:
	    	  {
	    		  g.setClip(x+26, y+11, 15, 19);
	    		  break;
	    	  }
	    	  case 0:
	    	  {
	    		  g.setClip(x+14, y+14, 13, 13);
	    		  break;
	    	  }
	    	  default: 
	      }
	       g.drawImage(keyOverlayImage, x,y, Graphics.LEFT | Graphics.TOP);
		}
	}
	
/**
 * For each index a, b becomes 10 to the power length - a - 1 and the digit is (num / b) % 10,
 * drawn at x - (a - 1) * step by clipping one digit's width and shifting the strip left by offset
 * * digit. Example: num 42 gives digit 4 at x + step and digit 2 at x. Any num below 10, negatives
 * included, is treated as one digit.
 */
public static void drawNumber(Graphics g,int x, int y, int step,
				 Image img, int offset, int height, int num) {
		String strNum = "" + num;
		int length = strNum.length();
		if (num < 10)
			length = 1;
		int numLen = 0;
		int a, b;
		a = 0;
		for (a = 0; a < length; a++) {
			b = 1;
			for (numLen = 0; numLen < (length - a - 1); numLen++) {
				b = b * 10;
			}
			numLen = (num / b) % 10;
			g.setClip(x - ((a - 1) * step), y, offset, height);
			g.drawImage(img, x - ((a - 1) * step) - offset * numLen, y,
						Graphics.LEFT | Graphics.TOP);

		}
	}
	/**
	 * Picks one of three 21 px frames in the strip by type % 3, clipped to 21 by 40 px.
	 */
	public void drawTile(Graphics g,int x, int y, int type){
		g.setClip(x, y, 21, 40);
		g.drawImage(tileStripImage, x-((type%3)*21), y, Graphics.LEFT | Graphics.TOP);
	}
	/**
	 * Value v is drawn from 15 px frame v - 1 of cellImage, so 9 uses frame 8; values 6 and 7 also
	 * get frame 7 drawn over them on ticks where gTick % 4 is 2 or 3, which makes them flash. Zero
	 * or negative values draw nothing.
	 */
	public void drawBubble(Graphics g, int x, int y, int type, int newFlag){
		if (type <= 0)return;
		type = type-1;
		g.setClip(x, y,SPRITE_SIZE,SPRITE_SIZE);
		g.drawImage(cellImage, x-(type*15), y, Graphics.LEFT | Graphics.TOP);
		if(((gTick%4)>1) && (type==5 || type==6)){
			g.drawImage(cellImage, x-(105), y, Graphics.LEFT | Graphics.TOP);
		}
	}
	/**
	 * Plays one scripted round on the game thread: a fixed layout, the cursor walking five columns
	 * left and back, a grab at column 2, two steps right, a release at column 4 that completes
	 * three 1s there and clears them, then a push. Sleeps of 100 to 200 ms per step set the pace.
	 * Only the grid is reset, so lives, points and gTick carry over between rounds.
	 */
	public void runIntro(){
		try{
			

			boardOpen=false;
			for(int x=0;x<8;x++){
				for(int y=0; y<10; y++){
					grid[x][y]=0;
				}
			}
			grid[0][0] = 1;
			grid[0][1] = 1;
			grid[1][0] = 2;
			grid[1][1] = 3;
			grid[2][0] = 4;
			grid[2][1] = 4;
			grid[2][2]=1;
			
			grid[4][0]=3;
			grid[4][1]=1;
			grid[4][2]=1;
			grid[5][0]=3;
			grid[6][0]=1;
			grid[6][1]=3;
			
			boardOpen=true;
			cursor=2;
			repaint();
			serviceRepaints();
			// introPhase picks the highlighted pad arm that matches the scripted action: 3 is left, 4
			// is right, 2 is bottom, 1 is top and 0 is the centre.
			introPhase=3;
			for(int q=0; q<25;q=q+1){
				if((q%5)==0){
					// (cursor + 7) % 8 steps one column left with wrap-around; it runs on q = 0,
					// 5, 10, 15 and 20, five moves in all.
					cursor = (cursor+7)%8;
				}
				gTick=gTick+1;
				repaint();
				serviceRepaints();
				try
	    		{
	    			
	    			Thread.sleep(200);
	    		}catch (Exception e)
	    		{}
				
			}
			introPhase=4;
			for(int q=0; q<25;q=q+1){
				if((q%5)==0){
					cursor = (cursor+1)%8;
				}
				gTick=gTick+1;
				repaint();
				serviceRepaints();
				try
	    		{
	    			Thread.sleep(200);
	    		}catch (Exception e)
	    		{}
				
			}
			introPhase=2;
			for(int q=0; q<4;q=q+1){
				gTick=gTick+1;
				repaint();
				serviceRepaints();
				try
	    		{
	    			Thread.sleep(200);

				
				}catch (Exception e)
	    		{}
			}
			// Each scripted action is queued in pressBlock and run at once, as the game's tick
			// runs a key press.
			pressBlock=1;
			processInput();
			try
    		{
    			Thread.sleep(200);
    		}catch (Exception e)
    		{}
			introPhase=1;
			for(int q=0; q<8;q=q+1){
				if((q%5)==0){
					cursor = (cursor+1)%8;
				}
				gTick=gTick+1;
				repaint();
				serviceRepaints();
				try
	    		{
	    			Thread.sleep(200);
	    		}catch (Exception e)
	    		{}
			}
			pressBlock=2;
			processInput();
			try
    		{
    			Thread.sleep(100);
    		}catch (Exception e)
    		{}
			introPhase=0;
			for(int q=0; q<4;q=q+1){
				gTick=gTick+1;
				repaint();
				serviceRepaints();
				try
	    		{
	    			Thread.sleep(100);
	    		}catch (Exception e)
	    		{}
			}
			pressBlock=3;
			processInput();
			
		}catch(Exception e){
			System.out.println("error02");
		}
		
	}
	public void run(){
		try{
			if(demoMode){
				// Each pass plays one whole intro, so the loop ends only after the round in
				// progress once keyPressed clears demoMode.
				while(demoMode){
					this.runIntro();
				}
				return;
				
			}
			// The board is filled once before the first tick; the demo path never reaches here.
			fillStart();
			while(runGame)
		    {
				// While the game-over, quit or pause overlay is up the tick stops, so no input
				// runs and the board neither shifts nor falls, yet the loop keeps repainting.
				if((!gameOver)&&(!confirmQuit)&&(!paused)){
		      int difficulty = level;
		      gTick=gTick + 1;
		      //process input
		      processInput();
		      if(falling){
		    	  // Falling cells are emptied once more than ten ticks have passed since
		    	  // updateFalling set fallTime.
		    	  if((gTick-fallTime)>10){
		    		  for(int a = 0;  a < 8; a = a + 1){
			  			 for(int b = 0;  b < 10; b = b + 1){
			  				 if(fallGrid[a][b]==1){
			  					 grid[a][b]=0;
			  				 }
		        		 }
		        	 }
		    		  
		    		  
		    		  falling=false;
		    	  }
		      }
		      //shift board up
		      if((gTick%(SPEED[(difficulty)>=(SPEED.length)?(SPEED.length-1):(difficulty)])==1)){
		    	  // Example: at level 2 the SPEED entry is 60, so a new row comes on ticks 61, 121
		    	  // and so on.
		    	  shiftUp();
		      }
		      //add bubble
		      if((gTick%(ITEMS[(difficulty)>=(ITEMS.length)?(ITEMS.length-1):(difficulty)])==2)){
		    	  
		    	  // Example: at level 0 the ITEMS entry is 45, so tagging runs on ticks 2, 47, 92
		    	  // and so on.
		    	  addBubble();
		    
		    	  
		      }
		      	}
		      try
		      {
		        // About 50 ms of sleep per pass, split around the repaint, sets the tick rate.
		        Thread.sleep(20L);
		      }
		      catch (Exception tio) {}
		      repaint();
		      serviceRepaints();
		      try
		      {
		        Thread.sleep(30L);
		      }
		      catch (Exception e) {}
		      
		    }
			
		}catch(Exception rt){System.out.println("error03");}
	      
	      
	  }
	  
	  /**
	   * Runs and clears the single queued action: 1 grabs, 2 releases, 3 pushes up. Both run and
	   * runIntro call it on the game thread, so an action never overlaps that thread's shifting or
	   * tagging.
	   */
	  private void processInput()
	  {
		  if(pressBlock>0){
			  switch (pressBlock){  
	                case 1: 
			  		{
			  			grabBall();
			  			pressBlock=0;
			  			break;
			  		}
	                case 2: 
			  		{
			  			releaseBall();
			  			pressBlock=0;
			  			break;
			  		}
	                case 3: 
			  		{
			  			pushUp();
			  			pressBlock=0;
			  			break;
			  		}
			  }
		  }
	  }
	  
	  /**
	   * Places no new bubble: it retags between 0 and level + 2 random existing bubbles as 6 or 7.
	   */
	  public void addBubble()
	  {
		  try{
			  
		  
		  int xPositionItem = 0;
		  int yPositionItem = 0;
		  int max = level+3;
		  	  //choose number
		  int numberToAdd =(r.nextInt()%max+max)%max;
		  for(int i=0; i<numberToAdd; i++){
			  xPositionItem =(r.nextInt()%8+8)%8;
			  // Up to five random rows are tried for a filled cell; if all five are empty, the
			  // last row tried is passed on and tagCell leaves it alone.
			  for(int tt=0;tt<5;tt=tt+1){
				  yPositionItem =(r.nextInt()%10+10)%10;
				  if(grid[xPositionItem][yPositionItem]!=0){
					  break;
				  }
			  }
			  
			  
			  tagCell(xPositionItem, yPositionItem,(r.nextInt()%2+2)%2);
		  }
		  }catch(Exception w){System.out.println("error04");}
	  }

	  /**
	   * Turns a plain bubble (1 to 5) into 6 for tag 0 or 7 for tag 1; empty cells and values of 6
	   * or more stay as they are.
	   */
	  public void tagCell(int dx, int dy, int tag){
		  try
		  {
			  tag=tag+6;
			  int cell = grid[dx][dy];
			  if(cell>0){
				  if(cell<6){
					  grid[dx][dy]=tag;
				  }
				  
			  }
		  }
		  catch (Exception e)
		  {
			  System.out.println("error05");
		  }
	  }
	  
	  
	  /**
	   * Game over is raised when any row-9 cell holds a bubble, a cell being cleared (9) not
	   * counting; the shift still runs afterwards.
	   */
	  public void shiftUp()
	  {
		  try{
		  
		  int over = 0;
		  for(int a = 0; a < 8; a = a+1){
			  if((grid[a][9]>0) && (grid[a][9]!=9)){
				  over=1;
			  }
		  }
		  if(over!=0){
			  endGame();
			  
		  }
		  
		  
		  // Each column moves one row toward row 9, losing what was in row 9 and turning copied 9s
		  // into empty cells, then gets a new plain bubble 1 to 5 in row 0.
		  for(int a = 0; a < 8; a = a+1){
			  for(int c = 9; c > 0; c = c-1){
				  grid[a][c] = grid[a][(c-1)];
				  if(grid[a][c]==9){
					  grid[a][c]=0;
				  }
				  
		      }
			  
			  grid[a][0] = randomInt(5)+1;
			  
		  }
		  }catch(Exception w){System.out.println("error06");}
	  }
	  
	  
	  
	  /**
	   * Fills rows 0 to 4 of each column with values 0 to 5, stopping at the first 0, so every
	   * starting column is a gapless stack of up to five bubbles hanging from row 0.
	   */
	  public void fillStart()
	  {
		  try{
		  for(int a = 0; a < 8; a = a+1){
			  boolean stopRow =false;
			  for(int c = 0; c < 5; c = c+1){
				  if(stopRow==false){
				      grid[a][c] = randomInt(6);
				      if(grid[a][c]==0){
				    	  stopRow=true;
				      }
				  }
			  }
			  
		  }
		  }catch(Exception w){System.out.println("error07");}
	  }
	  
	  /**
	   * Returns 0 to max - 1 for either sign of nextInt; a max of 0 throws ArithmeticException.
	   */
	  public int randomInt(int max)
	  {
	      return(((r.nextInt() % max) + max) % max);
	  }
	  
	  /**
	   * Marks every filled cell lying below an empty cell of its column, scanning from row 0 with
	   * roof as the row of the latest gap. Example: column 1, 0, 2 sets roof to 1 at row 1, so the
	   * 2 in row 2 is marked. fallTime starts paint's slide and run's removal timer; falling stays
	   * false when nothing was marked.
	   */
	  public void updateFalling()
	  {
		 try{ 
		  falling=true;
		  boolean aFloater = false;
		  for(int a = 0; a < 8; a = a + 1){
	  			 int roof = 9;
	  			 for(int b = 0; b < 10; b = b + 1){
	  				 if(b>roof && grid[a][b]>0){
	  					//falling!
	  					 fallGrid[a][b]=1;
	  					 aFloater=true;
	  				 }else{
	  					 fallGrid[a][b]=0;
	  					 if(grid[a][b]==0){
		  					roof=b;
		  				 }
	  					 
	  				 }
  					 
        		 }
        	 }
		  if(!aFloater){
			  falling=false;
		  }
		  fallTime=gTick;
		 }catch(Exception w){System.out.println("error08");}
	  }
	  
	 
	  /**
	   * Demo mode, game over and the quit prompt each consume the key before normal controls;
	   * leaving the canvas stops the loop and drops the image references first.
	   */
	  protected void keyPressed(int keyCode)
	  {
		if(demoMode){
			   demoMode=false;
		        
		       runGame=false;
		       cellImage = null;
		       tileStripImage = null;
		       
		     
		       keyOverlayImage = null;
		       keyBackImage = null;
		       aimImage = null;
		       backImage = null;
		       
		       numberImage = null;
		       garfieldImage = null;
		       gameOverImage = null;
		       pausedImage = null;
		       yesNoImage = null;
		       Display.getDisplay(Game.getInstance()).setCurrent(MainMenuScreen.getInstance());
			   return;
		   }
	    if (gameOver) {
	      runGame=false;
	      cellImage = null;
	      tileStripImage = null;
	      
	    
	      keyOverlayImage = null;
	      keyBackImage = null;
	      aimImage = null;
	      backImage = null;
	      
	      numberImage = null;
	      garfieldImage = null;
	      gameOverImage = null;
	      pausedImage = null;
	      yesNoImage = null;
	      Display.getDisplay(Game.getInstance()).setCurrent(new NameInputScreen(points));
	      return;
	    }
	    if(confirmQuit){
	    	 // The right soft key cancels the prompt and the left soft key returns to the main
	    	 // menu; any other key is ignored.
	    	 if(keyCode == SOFT_RIGHT){
			       confirmQuit=false;
		   }else if(keyCode == SOFT_LEFT)
		   {
			   try{
			       runGame=false;
			       cellImage = null;
			       tileStripImage = null;
			       
			     
			       keyOverlayImage = null;
			       keyBackImage = null;
			       aimImage = null;
			       backImage = null;
			       
			       numberImage = null;
			       garfieldImage = null;
			       gameOverImage = null;
			       pausedImage = null;
			       yesNoImage = null;
			       Display.getDisplay(Game.getInstance()).setCurrent(MainMenuScreen.getInstance());
			   }catch(Exception e){}

		   }
		   return;
	   }
	    switch (keyCode) 
	    {
	    // Opening the quit prompt clears paused, so cancelling it resumes play.
	    case SOFT_RIGHT:
	    {
	    	confirmQuit=true;
	    	paused=false;
	    	repaint();
	    	serviceRepaints();
	    	break;
	    }
	    case SOFT_LEFT:
	    {
	    	//SHOOT UP!!!!!!!!!!!
	      if (pressBlock > 0){
	    	  return;}
	      pressBlock = 3;
	      break;
	    }
	    case LEFT:
	    {
	      // (cursor + 7) % 8 moves one column left, wrapping from 0 to 7; lastMoved and dir start
	      // drawCursor's slide.
	      boardOpen=false;
	      dir=-1;
	      cursor = (cursor+7)%8;
	      lastMoved=gTick;
	      boardOpen=true;
	      break;
	    }
	    case RIGHT:
	    {
	      boardOpen=false;
	      dir=1;
	      cursor = (cursor+1)%8;
	      lastMoved=gTick;
	      boardOpen=true;
	      repaint();
	      serviceRepaints();
	      break;
	    }
	    case DOWN:
	    {
	      if (pressBlock > 0) {return;}
	      pressBlock = 1;
	      break;
	    }
	    case UP:
	    {
	      if (pressBlock > 0) {return;}
	      pressBlock = 2;
	      break;
	    }
	    case FIRE:
	    {
	    	//SHOOT UP!!!!!!!!!!!
	      if (pressBlock > 0){
	    	  return;}
	      pressBlock = 3;
	      break;
	    }
	    
	    // Keypad 4, 6, 8, 2 and 5 repeat left, right, grab, release and push.
	    case KEY_NUM4:
	    {
	    	boardOpen=false;
	      dir=-1;
	      cursor = (cursor+7)%8;
	      lastMoved=gTick;
	      boardOpen=true;
	      break;
	    }
	    case KEY_NUM6:
	    {
	    	boardOpen=false;
	      dir=1;
	      cursor = (cursor+1)%8;
	      lastMoved=gTick;
	      boardOpen=true;
	      repaint();
	      serviceRepaints();
	      break;
	    }
	    case KEY_NUM8:
	    {
	      if (pressBlock > 0) {return;}
	      pressBlock = 1;
	      break;
	    }
	    case KEY_NUM2:
	    {
	      if (pressBlock > 0) {return;}
	      pressBlock = 2;
	      break;
	    }
	    
	    case KEY_NUM5:
	    {
	    	
	      if (pressBlock > 0){
	    	  return;}
	      pressBlock = 3;
	      break;
	    }
	    

	    }
	  }
	  /**
	   * With nothing held, takes the lowest bubble of the cursor column; with something held,
	   * takes one more only when that lowest bubble has the held value. An empty row 0 means an
	   * empty column, since stacks hang from row 0.
	   */
	  private void grabBall()
	  {
		  try{
	    if(held<=0)
	    {
	    	//HAVENT COLLECTED ANY NUMBERS YET, TRY TO COLLECT
	      if (grid[cursor][0] == 0)
	      {
	        SoundManager.getInstance().playSound(0, 1);
	        return;
	      }
	      else
	      {
	        boardOpen=false;
	        int column = cursor;
	        int lastMax = -1;
	        int lastValue = 0;
	        // Scanning up from row 9, lastMax ends as the number of empty rows minus one, so row 9
	        // - lastMax - 1 is the lowest bubble. Example: rows 0 to 3 filled give lastMax 5 and
	        // row 3; a full column gives lastMax -1 and row 9.
	        for(int ii =0; ii<10; ii=ii+1){
	        	
	        	if(grid[column][9-ii]==0){
	        		lastMax = ii;
	        	}else if(grid[column][9-ii]>5){
	        		boardOpen=true;
	        		SoundManager.getInstance().playSound(0, 1);
	        		return;
	        	}else{
	        		break;
	        	}
	        }
	        
	        held=1;
	        SoundManager.getInstance().playSound(7, 1);
	        holding = grid[column][9-lastMax-1];
  			 grid[column][9-lastMax-1] = 0;
	        boardOpen=true;
	        repaint();
	 	    serviceRepaints();
			  try
              {
                  Thread.sleep(100);
              }
              catch (Exception e)
              {}
			        return;
	      }
	    }
	    else
	    {
	    	//SOMETHING IS BEING HELD
	    	if (grid[cursor][0] == 0)
		      {
		        SoundManager.getInstance().playSound(0, 1);
		        return;
		      }
	    	boardOpen=false;
	    	int column = cursor;
	    	int lastMax = -1;
	        for(int ii =0; ii<10; ii=ii+1){
	        	if(grid[column][9-ii]==0){
	        		lastMax = ii;
	        	}else{
	        		break;
	        	}
	        }
	        boardOpen=true;
	        repaint();
	 	    serviceRepaints();
	 	   
	        // holding is 1 to 5, so a tagged or clearing cell never matches and ends the
	        // collecting.
	        if(grid[column][9-lastMax-1]==holding)
	        {
		    	//YOU CAN COLLECT MORE
		    	SoundManager.getInstance().playSound(7, 1);
		        grid[column][9-lastMax-1] = 0;
		        held = held + 1;
	        }
	        else
	        {
	          SoundManager.getInstance().playSound(0, 1);
	          return;
	        }
	    }
		  }catch(Exception w){System.out.println("error09");}
	  }
	  /**
	   * Stacks all held bubbles right below the cursor column's stack, then checks for a match at
	   * the lowest one placed.
	   */
	  private void releaseBall()
	  {
		  try{
	    if (held == 0)
	    {
	      SoundManager.getInstance().playSound(0, 1);
	      return;
	    }
	    else
	    {
	      int column = cursor;
	      int lastMax = -1;
	      for(int ii =0; ii<10; ii=ii+1){
	    	 if(grid[column][9-ii]==0){
	    		lastMax = ii;
	    	 }else{
	    		 break;
	    	 }
	      }
	      // lastMax + 1 is the number of empty rows at the top of the column. All held bubbles must
	      // fit in that space or the release fails.
	      if(lastMax+1<held){
	    	  SoundManager.getInstance().playSound(0, 1);
	  	      return;
	      }
	      
	      SoundManager.getInstance().playSound(5, 1);
	      // Example: rows 0 to 3 filled give lastMax 5, so two held bubbles fill rows 4 and 5 and
	      // lastPos becomes row 5.
	      for(int ii =0; ii<held;ii=ii+1){
	    	  grid[column][9-lastMax+ii] = holding;
	      }
	      lastPos[0] = column;
	      lastPos[1] = 9-lastMax+held-1;
	      
	      held = 0;
	      holding=0;
	      

	      checkMatch(lastPos[0],lastPos[1]);
	      
	    }
		  }catch(Exception w){System.out.println("error10");}
	}
	
	
	//checkMatch
	public void checkMatch(int dx, int dy){
		
		try{
			// A match needs this cell and the two above it (lower row indices) to be equal, so dy
			// must be at least 2 and only a vertical run starts a match.
			if(dy<2){
				return; //not enough
			}
			if(grid[dx][dy-1]!=grid[dx][dy] || grid[dx][dy-2]!=grid[dx][dy]){
				 return; //not enough
			}
			SoundManager.getInstance().playSound(8, 1);
			//set matches
			boardOpen = false;
			for(int tq = 0; tq<8; tq=tq+1){
				for(int oq=0; oq<10; oq=oq+1){
					matchGrid[tq][oq]=0;
				}
			}
			// The three run cells seed matchGrid, and markConnected grows it to touching cells of
			// the same value and to any touching 6 or 7.
			matchGrid[dx][dy]=1;
			matchGrid[dx][dy-1]=1;
			matchGrid[dx][dy-2]=1;
			markConnected();
			
			int bonusUp=0;
			int livesUp=0;
			int restUp=0;
			 //count them for score
			
			for(int rrx =0; rrx<8;rrx=rrx+1){
				for(int rry =0; rry<10;rry=rry+1){
					if(matchGrid[rrx][rry]==1){
						if((grid[rrx][rry])==6){
							bonusUp++;
						}else if((grid[rrx][rry])==7){
							livesUp++;
						}else{
							restUp++;
						}
					}
					
				}
			}
			// Matched cells are first set to 9 and shown for 200 ms, then emptied and shown again
			// before the columns close up.
			for(int rrx =0; rrx<8;rrx=rrx+1){
				for(int rry =0; rry<10;rry=rry+1){
					if(matchGrid[rrx][rry]==1){
						grid[rrx][rry] = 9;
					}
					
				}
			}
			// Example at level 0: clearing four plain bubbles and one 6 scores 1 * 4 + 50 * 1 =
			// 54; each 7 adds a life instead of points, up to 5 lives.
			points = points+((level+1)*restUp)+(50*bonusUp);
			
			// The level rises by at most one per match, once points pass 500 * (3 * level + 1):
			// 500 at level 0, 2000 at level 1, 3500 at level 2.
			if(points>(500*(level*3+1))){
				SoundManager.getInstance().playSound(9, 1);
				level = level + 1;
				
			}
			lives = lives + livesUp;
			if(lives>5){
				lives = 5;
			}
			boardOpen=true;
			repaint();
			serviceRepaints();
			try
    		{
    			Thread.sleep(200);
    		}catch (Exception e)
    		{}
			
			boardOpen=false;
			for(int rrx =0; rrx<8;rrx=rrx+1){
				for(int rry =0; rry<10;rry=rry+1){
					if(matchGrid[rrx][rry]==1){
						grid[rrx][rry] = 0;
					}
					
				}
			}
			boardOpen=true;
			repaint();
			serviceRepaints();
			try
    		{
    			Thread.sleep(200);
    		}catch (Exception e)
    		{}
			compactColumns();
	        return;
			
		}catch(Exception e){
			System.out.println("error11");
		}
		
		
	}
	/**
	 * Moves each column's bubbles toward row 0 in order, closing gaps, with totalSoFar as the next
	 * free row. Example: 1, 0, 2 becomes 1, 2, 0.
	 */
	public void compactColumns(){
		try{
			boardOpen=false;
	for(int rrx =0; rrx<8;rrx=rrx+1){
		
		int totalSoFar=0;
		for(int rry =0; rry<10;rry=rry+1){
			if(grid[rrx][rry]>0){
				
				if(totalSoFar!=rry){
					grid[rrx][totalSoFar] = grid[rrx][rry];
					grid[rrx][rry]=0;
				}
				totalSoFar=totalSoFar+1;
			}
			
			
		}
		
	}
	boardOpen=true;
	repaint();
	serviceRepaints();
	}catch(Exception w){System.out.println("error12");}
}
	
	//try toupdate match list
	public void markConnected(){
		try{
			// Each pass marks any unmarked cell holding the value at lastPos, or a 6 or 7, that
			// touches a marked cell orthogonally, and recurses while a pass marked something. Each
			// such pass adds at least one of the 77 unseeded cells, so there are at most 78
			// passes.
			boolean neighbour=false;
			for(int rrx =0; rrx<8;rrx=rrx+1){
				for(int rry =0; rry<10;rry=rry+1){
					if( grid[rrx][rry]==grid[lastPos[0]][lastPos[1]] ||   grid[rrx][rry]==6 || grid[rrx][rry]==7  ){
						if( matchGrid[rrx][rry]==0){
							
							if(rrx-1>=0  && (matchGrid[rrx-1][rry]==1)){
								matchGrid[rrx][rry]=1;
								neighbour=true;
							}
							if(rrx+1<8  && (matchGrid[rrx+1][rry]==1) ){
								matchGrid[rrx][rry]=1;
								neighbour=true;
							}
							if(rry-1>=0  && (matchGrid[rrx][rry-1]==1) ){
								matchGrid[rrx][rry]=1;
								neighbour=true;
							}
							if(rry+1<10  && (matchGrid[rrx][rry+1]==1) ){
								matchGrid[rrx][rry]=1;
								neighbour=true;
							}
							

							
						}
					}
					

					
				}
			}
			if(neighbour){
				markConnected();
			}
			
		}catch(Exception e){System.out.println("error13");
		}
	}
	  
	  /**
	   * Costs one life: filled cells in rows 0 to 2 flash as 9 for 200 ms, then every column moves
	   * three rows toward row 0, discarding those rows, and rows 7 to 9 are emptied. With no lives
	   * left it only plays the refusal sound.
	   */
	  private void pushUp()
	{
		try{
		 
	    if(lives<=0)
	    {
	        SoundManager.getInstance().playSound(0, 1);
	        return;
	     
	    }
	    SoundManager.getInstance().playSound(3, 1);
	    
	        boardOpen=false;
	        for(int rrx =0; rrx<8;rrx=rrx+1){
				for(int rry =0; rry<3;rry=rry+1){
					if(grid[rrx][rry]>0){
						grid[rrx][rry]=9;
					}
					
				}}
	       
	        boardOpen=true;
	        repaint();
	 	    serviceRepaints();
			  try
            {
                Thread.sleep(200);
            }
            catch (Exception e)
            {}
			  boardOpen=false;
			  
			  for(int rrx =0; rrx<8;rrx=rrx+1){
					for(int rry =0; rry<7;rry=rry+1){
						grid[rrx][rry]=grid[rrx][rry+3];
					}
					for(int rry =7; rry<10;rry=rry+1){
						grid[rrx][rry]=0;
					}
				}
			  
			  lives=lives-1;
			       
			        
			        boardOpen=true;
			        repaint();
		 	    serviceRepaints();
	      return;
	      
	    
	    
	  }catch(Exception e){
			System.out.println("error14");
		}
	  }

}
