/*
 * Runs a single-screen bubble-matching game on a 128x128 full canvas, plus a demo mode that
 * replays a fixed script of moves. A game thread started in the constructor ticks at least every
 * 50 ms. On each tick it runs the one action queued by keyPressed, and on level-dependent periods
 * it lowers every column by a row or upgrades random bubbles into special ones. Key presses move
 * the player at once and queue pick, place or push actions. The column-major 8x10 grid is shared
 * by the key thread, the game thread and paint, and canDraw is dropped while a method rewrites it
 * so that paint skips half-changed frames. Three equal bubbles stacked in a column are cleared
 * together with every connected same-colour or special bubble, which adds score and may raise the
 * level, and the gaps are then closed toward row 0.
 */
package com.bellezo.bubble;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BubbleCanvas extends FullCanvas
  implements Runnable
{
  /**
   * Negative key codes for the arrows, fire and the two soft keys; keyPressed also maps the number
   * keys 2, 4, 5, 6 and 8 onto the same actions.
   */
  private static final int LEFT = -3;
  private static final int RIGHT = -4;
  private static final int UP = -1;
  private static final int DOWN = -2;
  private static final int FIRE_KEY = -5;
  private static final int LEFT_SOFT_KEY = -6;
  private static final int RIGHT_SOFT_KEY = -7;
  private static final int NO_ACTION_A = 0;
  private static final int NO_ACTION_B = 0;
  private static final int CELL_PIXELS = 12;
  /**
   * Pixel pitch of a cell; bubbles are clipped to 10 px, so neighbours keep a 2 px gap.
   */
  private static final int CELL_STEP = 12;
  private static final int BOARD_ROWS = 10;
  private static final int BOARD_ROWS_ALT = 10;
  /**
   * Ticks between whole-board drops, indexed by level and clamped to the last entry; run drops on
   * each tick where tick % period == 1.
   */
  private static final int[] DROP_PERIODS = { 100, 80, 60, 30, 20, 10 };

  /**
   * Ticks between special-bubble passes, indexed by level and clamped the same way; with five
   * entries, every level from 4 up uses 4.
   */
  private static final int[] ADD_ROW_PERIODS = { 45, 33, 20, 7, 4 };

  private Thread gameThread = null;

  // cell values: 1-5 colours, 6 and 7 special bubbles, 9 a bubble being cleared
  private int[][] grid = new int[8][10];
  private int[][] overlay = new int[8][10];
  /**
   * Column under the player, 0..7, wrapping at both edges.
   */
  private int playerColumn = 0;
  /**
   * Colour held by the player, 1..5, or 0 with carriedCount 0 when nothing is held.
   */
  private int carriedValue = 0;
  private int carriedCount = 0;

  /**
   * Cells marked 1 belong to the match being cleared; removeMatches rebuilds it for each match.
   */
  private int[][] matchMask = new int[8][10];
  /**
   * Cells marked 1 slide down in paint while isShifting is true, and run erases them once more
   * than 10 ticks have passed since shiftStartTick.
   */
  private int[][] shiftMask = new int[8][10];
  private boolean isShifting = false;
  private int shiftStartTick = 0;
  /**
   * Column and row of the placed bubble farthest from row 0; floodMatch compares every cell
   * against its value.
   */
  private int[] lastPlaced = new int[2];
  private boolean unusedFlag = false;
  private int unusedCounter = 0;

  private Image bubbleImage = null;
  private Image faceImage = null;
  private Image aimImage = null;
  private Image backImage = null;
  private Image keyOverlayImage = null;
  private Image keyBackImage = null;
  private Image unusedImage = null;
  private Image playerImage = null;
  private Image gameOverImage = null;
  private Image pauseImage = null;
  private Image confirmImage = null;

  /**
   * 1 after a move right, -1 after a move left; it picks the sprite row and the slide direction.
   */
  private int facing = 1;
  private int moveTicks = 0;
  /**
   * Tick of the last sideways move, used by drawPlayer for the slide; 0 means no slide is shown.
   */
  private int lastMoveTick = 0;
  /**
   * Cleared while a method rewrites the grid or the player; paint draws nothing until it is set
   * again.
   */
  private boolean canDraw = true;
  /**
   * Queued action: 1 pick, 2 place, 3 push, 0 none. Keys only queue when it is 0, and runAction
   * clears it after running.
   */
  private int pendingAction = 0;
  /**
   * Zero-based level; paint shows level + 1, and it indexes both period tables.
   */
  private int level = 0;
  private int score = 0;
  /**
   * Pushes left; removeMatches adds one per cleared 7 bubble, up to 5, and pushUp spends one.
   */
  private int spareRows = 3;
  private boolean isPaused = false;
  private boolean showingConfirm = false;
  private boolean isGameOver = false;
  private boolean isRunning = true;

  private Random random = new Random();
  private int tick = 0;
  private boolean demoMode = false;
  /**
   * Key lit on the demo key pad: 0 centre, 1 up, 2 down, 3 left, 4 right, -1 none.
   */
  private int introPhase = -1;

  public BubbleCanvas(boolean demo)
  {
    // Only demo mode loads the key-pad images, and a failure loading them is ignored.
    this.demoMode = demo;
    if (this.demoMode) {
      try {
        this.keyOverlayImage = Image.createImage("/key1.png");
        this.keyBackImage = Image.createImage("/key2.png");
      }
      catch (Exception ex)
      {
      }
    }

    try
    {
      // createImage throws on the first resource it cannot load, which leaves that image and every
      // later one in this block null.
      this.backImage = Image.createImage("/back.png");
      this.bubbleImage = Image.createImage("/cell2.png");
      this.aimImage = Image.createImage("/aim.png");

      this.playerImage = Image.createImage("/garfield.png");
      this.gameOverImage = Image.createImage("/gameover.png");
      this.pauseImage = Image.createImage("/pause.png");
      this.confirmImage = Image.createImage("/yesno.png");
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    // The thread starts before the constructor returns, so run may tick before the canvas is
    // shown.
    this.gameThread = new Thread(this);
    this.gameThread.start();
  }
  private BubbleCanvas() {
  }

  /**
   * The phone hides the canvas for a call or the system: the game pauses until the player answers
   * the quit prompt.
   */
  protected void hideNotify() {
    this.isPaused = true;
  }

  /**
   * The 21x25 sprite strip is indexed by frame, and the second strip row holds the left-facing
   * frames. For 4 ticks after a move the sprite slides from the old column, 12 px then 9, 6 and 3,
   * while frame steps through 1..4. A queued action shows frame 2.
   */
  public void drawPlayer(Graphics g) {
    // Column * 12 - 6 roughly centres the 21 px sprite over the 10 px bubble of that column.
    int x = this.playerColumn * CELL_STEP - 6; int frame = 0;

    if (this.moveTicks > 0) {
      frame += 2;
    }
    else if ((this.lastMoveTick > 0) && (this.tick - this.lastMoveTick < 5)) {
      switch (this.tick - this.lastMoveTick) {
      case 0:
        x -= this.facing * CELL_STEP;
        frame++;
        break;
      case 1:
        x -= this.facing * 9;
        frame += 2;
        break;
      case 2:
        x -= this.facing * 6;
        frame += 3;
        break;
      case 3:
        x -= this.facing * 3;
        frame += 4;
      }

    }

    g.setClip(x, 101, 21, 25);
    if (this.facing > 0) {
      g.drawImage(this.playerImage, x - frame * 21, 101, Graphics.TOP | Graphics.LEFT);
    }
    else
      g.drawImage(this.playerImage, x - frame * 21, 101 - 25, Graphics.TOP | Graphics.LEFT);
  }

  public synchronized void paint(Graphics g)
  {
    try {
      if (this.canDraw)
      {
        g.setClip(0, 0, 128, 128);
        int x, y;

        // Game over, the quit prompt and pause, in that priority, each draw only a banner at y 117
        // over what the screen last showed, and skip the board.
        if (this.isGameOver) {
          g.drawImage(this.gameOverImage, 0, 117, Graphics.TOP | Graphics.LEFT);
          return;
        }if (this.showingConfirm) {
          g.drawImage(this.confirmImage, 0, 117, Graphics.TOP | Graphics.LEFT);
          return;
        }if (this.isPaused) {
          g.drawImage(this.pauseImage, 0, 117, Graphics.TOP | Graphics.LEFT);
          return;
        }
        // A normal frame clears to black, then draws background, board, counters, aim and player
        // in that order, so later items cover earlier ones.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // While a shift runs, flagged cells are drawn (tick - shiftStartTick) * 12 px lower.
        // Example: three ticks in, a flagged cell in row 2 is drawn at y 60 instead of 24.
        if (this.isShifting)
        {
          for (x = 0; x < 8; x++) {
            for (y = 0; y < 10; y++)
            {
              if (this.shiftMask[x][y] == 1)
              {
                drawBubble(g, 0 + x * CELL_STEP, 0 + y * CELL_STEP + (this.tick - this.shiftStartTick) * CELL_STEP, this.grid[x][y], this.overlay[x][y]);
              }
              else
                drawBubble(g, 0 + x * CELL_STEP, 0 + y * CELL_STEP, this.grid[x][y], this.overlay[x][y]);
            }
          }
        }
        else
        {
          for (x = 0; x < 8; x++)
            for (y = 0; y < 10; y++)
              drawBubble(g, 0 + x * CELL_STEP, 0 + y * CELL_STEP, this.grid[x][y], this.overlay[x][y]);
        }
        // aimHeight is the lowest filled row in the player's column, and 0 when the column is empty.
        // The aim image is clipped to the space below it.
        int aimHeight = 0;
        for (int t = 0; t < 10; t++) {
          if (this.grid[this.playerColumn][(9 - t)] > 0) {
            aimHeight = 9 - t;
            break;
          }
        }

        String text = null;

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // The carried colour is shown at (101, 41) with its count below; each extra digit moves
        // the count 6 px left, so it grows leftward.
        if (this.carriedValue > 0)
        {
          drawBubble(g, 101, 41, this.carriedValue, 0);

          g.setClip(0, 0, 128, 128);

          g.setColor(255, 255, 255);
          text = "" + this.carriedCount;
          g.drawString(text, 101 - (text.length() - 1) * 6, 50, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, 128, 128);
        g.setColor(255, 255, 255);
        // Level and score are right-aligned the same way: a two-digit level starts at x 114, a
        // three-digit score at x 107.
        text = "" + (this.level + 1);
        g.drawString(text, 120 - (text.length() - 1) * 6, 19, Graphics.TOP | Graphics.LEFT);
        if (this.score == 0) {
          g.drawString("0", 119, 81, Graphics.TOP | Graphics.LEFT);
        }
        else {
          text = "" + this.score;
          g.drawString(text, 119 - (text.length() - 1) * 6, 81, Graphics.TOP | Graphics.LEFT);
        }
        text = "" + this.spareRows;
        g.drawString(text, 100, 114, Graphics.TOP | Graphics.LEFT);
        // Example: a lowest bubble in row 3 gives a clip from y 48 with height 72, which ends at
        // the board bottom, y 120.
        g.setClip(0 + this.playerColumn * CELL_STEP, 0 + (aimHeight + 1) * CELL_STEP, 19, (9 - aimHeight) * CELL_STEP);

        g.drawImage(this.aimImage, 0 + this.playerColumn * CELL_STEP, 0 + (aimHeight + 1) * CELL_STEP, Graphics.TOP | Graphics.LEFT);

        drawPlayer(g);

        // Only the demo draws the key pad, lighting the key of the current intro phase.
        if (this.demoMode) {
          drawKeyPad(g, 50, 71, this.introPhase);
        }

      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.out.println("error01"); }
  }

  /**
   * Draws the 41x41 key-pad background, then on odd ticks lays the pressed-key image over the
   * chosen key only, clipped to that key's rectangle, so the key blinks. Values outside 0..4 show
   * no key.
   */
  private void drawKeyPad(Graphics g, int x, int y, int key)
  {
    g.setClip(x, y, 41, 41);
    g.drawImage(this.keyBackImage, x, y, Graphics.TOP | Graphics.LEFT);
    if ((key < 0) || (key > 4) || (this.tick % 2 == 0))
      return;
    switch (key) {
    case 0:
      g.setClip(x + 14, y + 14, 13, 13);
      break;
    case 1:
      g.setClip(x + 11, y, 19, 15);
      break;
    case 2:
      g.setClip(x + 11, y + 26, 19, 15);
      break;
    case 3:
      g.setClip(x, y + 11, 15, 19);
      break;
    case 4:
      g.setClip(x + 26, y + 11, 15, 19);
    }

    g.drawImage(this.keyOverlayImage, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws num digit by digit from a strip of width-wide glyphs, each digit cropped with its own
   * clip. Glyph positions step by step, starting one step right of x.
   */
  public static void drawNumber(Graphics g, int x, int y, int step, Image image, int width, int height, int num)
  {
    int length = ("" + num).length(); int digit = 0;
    if (num < 10) length = 1;
    int power = 0; int place = 0;
    // Digits go most significant first. Example: num = 42 gives length 2; place 0 divides by 10
    // for digit 4 drawn at x + step, and place 1 divides by 1 for digit 2 drawn at x.
    for (place = 0; place < length; place++) {
      int divisor = 1;
      for (power = 0; power < length - place - 1; power++)
        divisor *= 10;
      digit = num / divisor % 10;
      g.setClip(x - (place - 1) * step, y, width, height);
      // Shifting the strip left by digit * width puts that digit's glyph inside the clip.
      g.drawImage(image, x - (place - 1) * step - digit * width, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Picks one of three 21 px frames by type % 3 and clips to a 21x40 box.
   */
  public void drawFace(Graphics g, int x, int y, int type) {
    g.setClip(x, y, 21, 40);
    g.drawImage(this.faceImage, x - type % 3 * 21, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Cell value v selects 10 px tile v - 1 of the bubble strip, so 9 shows tile 8; values 0 and
   * below draw nothing.
   */
  public void drawBubble(Graphics g, int x, int y, int type, int flag)
  {
    if (type <= 0) return;
    type--;
    g.setClip(x, y, 10, 10);
    g.drawImage(this.bubbleImage, x - type * 10, y, Graphics.TOP | Graphics.LEFT);
    // Values 6 and 7, indices 5 and 6 after the decrement, get tile 7 laid over them on ticks
    // where tick % 4 is 2 or 3, so they blink every two ticks.
    if ((this.tick % 4 > 1) && ((type == 5) || (type == 6)))
      g.drawImage(this.bubbleImage, x - 70, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Scripted demo. It moves the player with tick and sleep steps, then queues pick, place and drop
   * through pendingAction and runs each at once, as the game thread runs a real key press.
   */
  public void playIntro()
  {
    try
    {
      // canDraw stays false while the board is reset, so paint cannot show a half-built layout.
      this.canDraw = false;

      for (int x = 0; x < 8; x++) {
        for (int y = 0; y < 10; y++) {
          this.grid[x][y] = 0;
        }

      }

      // Traced: the player walks from column 2 five columns left to 5 and back to 2. It picks the
      // 1 in row 2 there, walks to column 4 and places it in row 3 under 3, 1, 1. Three stacked 1s
      // clear and score 3 on the first pass.
      this.grid[0][0] = 1;
      this.grid[0][1] = 1;
      this.grid[1][0] = 2;
      this.grid[1][1] = 3;
      this.grid[2][0] = 4;
      this.grid[2][1] = 4;
      this.grid[2][2] = 1;
      this.grid[4][0] = 3;
      this.grid[4][1] = 1;
      this.grid[4][2] = 1;
      this.grid[5][0] = 3;
      this.grid[6][0] = 1;
      this.grid[6][1] = 3;

      this.canDraw = true;

      this.playerColumn = 2;

      repaint();
      serviceRepaints();

      this.introPhase = 3;

      // Each walk runs 25 frames of 200 ms and moves on every fifth frame, so five moves in about
      // five seconds.
      for (int i = 0; i < 25; i++) {
        if (i % 5 == 0) this.playerColumn = ((this.playerColumn + 7) % 8);
        this.tick += 1;
        repaint();
        serviceRepaints();
        try {
          Thread.sleep(200L); } catch (Exception ex) {
        }
      }
      this.introPhase = 4;

      for (int j = 0; j < 25; j++) {
        if (j % 5 == 0) this.playerColumn = ((this.playerColumn + 1) % 8);
        this.tick += 1;
        repaint();
        serviceRepaints();
        try {
          Thread.sleep(200L); } catch (Exception ex) {
        }
      }
      this.introPhase = 2;
      int a;
      for (a = 0; a < 4; a++)
      {
        this.tick += 1;
        repaint();
        serviceRepaints();
        try {
          Thread.sleep(200L);
        }
        catch (Exception ex2) {
        }
      }
      this.pendingAction = 1;
      runAction();

      try
      {
        Thread.sleep(200L);
      }
      catch (Exception ex2) {
      }
      this.introPhase = 1;
      for (a = 0; a < 8; a++)
      {
        if (a % 5 == 0) this.playerColumn = ((this.playerColumn + 1) % 8);

        this.tick += 1;

        repaint();
        serviceRepaints();
        try {
          Thread.sleep(200L); } catch (Exception ex) {
        }
      }
      this.pendingAction = 2;
      runAction();

      try
      {
        Thread.sleep(100L);
      }
      catch (Exception ex2) {
      }
      this.introPhase = 0;
      for (a = 0; a < 4; a++)
      {
        this.tick += 1;
        repaint();
        serviceRepaints();
        try {
          Thread.sleep(100L);
        }
        catch (Exception ex2) {
        }
      }
      // Nothing in the demo adds spare rows, so from the starting 3 the fourth and later pushes
      // only play sound 0.
      this.pendingAction = 3;
      runAction();
    }
    catch (Exception ex)
    {
      System.out.println("error02");
    }
  }

  public void run()
  {
    int d = 0;
    try {
      // The script repeats until a key press clears demoMode; the current pass still runs to its
      // end before the thread returns.
      if (this.demoMode) {
        while (this.demoMode)
          playIntro();
        return;
      }

      // Start board: up to five rows per column, each column ending at its first random 0.
      fillStartRows();

      while (this.isRunning) {
        // The tick counts only while play is live, so pause, the quit prompt and game over freeze
        // every timer below.
        if ((!this.isGameOver) && (!this.showingConfirm) && (!this.isPaused))
        {
          this.tick += 1;
          runAction();

          // Example: a shift started at tick 40 has its flagged cells erased at tick 51.
          if ((this.isShifting) && (this.tick - this.shiftStartTick > 10)) {
            for (d = 0; d < 8; d++) {
              for (int i = 0; i < 10; i++) {
                if (this.shiftMask[d][i] == 1) {
                  this.grid[d][i] = 0;
                }
              }
            }
            this.isShifting = false;
          }
          // Example at level 0: drops on ticks 1, 101, 201 and so on; at level 7 the index clamps
          // to 5 and the period is 10.
          if (this.tick % DROP_PERIODS[(this.level >= DROP_PERIODS.length ? DROP_PERIODS.length - 1 : this.level)] == 1)
          {
            shiftColumns();
          }
          // Example at level 0: special passes on ticks 2, 47 and 92.
          if (this.tick % ADD_ROW_PERIODS[(this.level >= ADD_ROW_PERIODS.length ? ADD_ROW_PERIODS.length - 1 : this.level)] == 2)
          {
            addRandomBubbles();
          }
        }
        // Each loop sleeps 20 ms, repaints, then sleeps 30 ms, so a tick lasts at least 50 ms.
        try
        {
          Thread.sleep(20L); } catch (Exception ex) {
        }
        repaint();
        serviceRepaints();
        try {
          Thread.sleep(30L);
        }
        catch (Exception ex)
        {
        }
      }
    } catch (Exception ex) {
      System.out.println("error03");
    }
  }

  /**
   * Keys only set pendingAction, so pick, place and push run on the game thread between drops, and
   * once per queued press.
   */
  private void runAction()
  {
    if (this.pendingAction > 0) {
      switch (this.pendingAction)
      {
      case 1:
        pickBubble();
        this.pendingAction = 0;
        break;
      case 2:
        placeBubbles();
        this.pendingAction = 0;
        break;
      case 3:
        pushUp();
        this.pendingAction = 0;
      }
    }
  }

  /**
   * Upgrades between 0 and level + 2 cells into special bubbles. For each one it tries up to 5
   * random rows to find an occupied cell. tagCell ignores empty and already special cells, so
   * fewer may change.
   */
  public void addRandomBubbles()
  {
    try {
      int column = 0; int row = 0; int tag = 0; int tries = 0;
      // Example: level 0 gives a count in 0..2; adding count before the second modulo keeps a
      // negative nextInt in range.
      int count = this.level + 3;
      count = (this.random.nextInt() % count + count) % count;
      for (int i = 0; i < count; i++) {
        column = (this.random.nextInt() % 8 + 8) % 8;
        // If all five tried rows are empty, the last one is still passed on, and tagCell leaves it
        // alone.
        for (tries = 0; tries < 5; tries++) {
          row = (this.random.nextInt() % 10 + 10) % 10;
          if (this.grid[column][row] != 0)
            break;
        }
        tag = (this.random.nextInt() % 2 + 2) % 2;
        tagCell(column, row, tag);
      }
    }
    catch (Exception ex) {
      System.out.println("error04");
    }
  }

  /**
   * Turns one plain bubble into a special one in place; an index out of range is caught and only
   * prints a message.
   */
  public void tagCell(int column, int row, int tag)
  {
    try
    {
      // The tag is 0 or 1, which gives 6 or 7. Only plain colours 1..5 are changed.
      if ((this.grid[column][row] <= 0) || (this.grid[column][row] >= 6)) return;
      this.grid[column][row] = tag + 6;
    } catch (Exception ex) {
      System.out.println("error05");
    }
  }

  /**
   * Lowers every column by one row and puts a random colour 1..5 into row 0.
   */
  public void shiftColumns() {
    try {
      boolean over = false;

      for (int x = 0; x < 8; x++) {
        // A real bubble in row 9 ends the game; a 9 there is a bubble already being cleared and
        // does not count.
        if ((this.grid[x][9] > 0) && (this.grid[x][9] != 9))
        {
          over = true;
        }
      }
      // endGame does not stop this pass, so the board still shifts and row 9 is overwritten from
      // row 8.
      if (over) endGame();
      for (int x = 0; x < 8; x++)
      {
        for (int y = 9; y > 0; y--)
        {
          this.grid[x][y] = this.grid[x][(y - 1)];
          // Cleared cells that move down become empty instead of being carried along.
          if (this.grid[x][y] == 9) {
            this.grid[x][y] = 0;
          }
        }

        this.grid[x][0] = (randomInt(5) + 1);
      }
    }
    catch (Exception ex) {
      System.out.println("error06");
    }
  }

  /**
   * Stops the game loop after its current pass and shows the game-over banner at once; the next
   * key press leads to name entry with the score.
   */
  public void endGame()
  {
    this.isRunning = false;
    this.isGameOver = true;
    SoundManager.getInstance().playSound(6, 1);
    repaint();
    serviceRepaints();
  }

  public void fillStartRows()
  {
    try {
      boolean stop = false;
      for (int x = 0; x < 8; x++) {
        stop = false;
        for (int y = 0; y < 5; y++)
        {
          // After a column draws 0, its lower rows stay empty, so bubbles stay contiguous from row
          // 0. Example: draws 3, 5, 0 leave rows 0 and 1 filled.
          if (!stop) {
            this.grid[x][y] = randomInt(6);
            if (this.grid[x][y] == 0)
              stop = true;
          }
        }
      }
    }
    catch (Exception ex) {
      System.out.println("error07");
    }
  }

  /**
   * Gives 0..a-1 for a > 0, even for a negative nextInt: -7 with a = 5 gives -2, then 3, then 3.
   */
  public int randomInt(int a)
  {
    return (this.random.nextInt() % a + a) % a;
  }

  /**
   * Flags every bubble that sits below an empty cell in its column, roof being the last empty row
   * seen. isShifting stays true only if something was flagged.
   */
  public void markShiftMask()
  {
    try {
      this.isShifting = true;
      boolean found = false;

      for (int x = 0; x < 8; x++) {
        // roof starts at 9, so nothing is flagged until an empty cell is met. Example: a column 1,
        // 0, 2 flags row 2 only.
        int roof = 9;
        for (int y = 0; y < 10; y++)
        {
          if ((y > roof) && (this.grid[x][y] > 0)) {
            this.shiftMask[x][y] = 1;
            found = true;
          }
          else
          {
            this.shiftMask[x][y] = 0;
            if (this.grid[x][y] == 0) roof = y; 
          }
        }
      }
      if (!found)
        this.isShifting = false;
      // Together with run and paint, flagged cells slide down 12 px per tick from this tick on.
      this.shiftStartTick = this.tick;
    } catch (Exception ex) {
      System.out.println("error08");
    }
  }

  protected void keyPressed(int k)
  {
    // Any key leaves the demo: run's loop ends after its current script pass, the images are
    // dropped and the main menu is shown.
    if (this.demoMode) {
      this.demoMode = false;
      this.isRunning = false;

      this.bubbleImage = null;
      this.faceImage = null;
      this.aimImage = null;
      this.backImage = null;
      this.keyOverlayImage = null;
      this.keyBackImage = null;
      this.unusedImage = null;
      this.playerImage = null;
      this.gameOverImage = null;
      this.pauseImage = null;
      this.confirmImage = null;

      Display.getDisplay(Game.getInstance()).setCurrent(MainCanvas.getInstance());
      return;
    }

    // On the game-over banner any key goes to name entry with the final score.
    if (this.isGameOver) {
      this.isRunning = false;
      this.bubbleImage = null;
      this.faceImage = null;
      this.aimImage = null;
      this.backImage = null;
      this.keyOverlayImage = null;
      this.keyBackImage = null;
      this.unusedImage = null;
      this.playerImage = null;
      this.gameOverImage = null;
      this.pauseImage = null;
      this.confirmImage = null;
      Display.getDisplay(Game.getInstance()).setCurrent(new NameEntryScreen(this.score));
      return;
    }
    // While the quit prompt shows, keys other than the two soft keys are ignored.
    if (this.showingConfirm) {
      if (k == RIGHT_SOFT_KEY)
        this.showingConfirm = false;
      else if (k == LEFT_SOFT_KEY) {
        try {
          this.isRunning = false;
          this.bubbleImage = null;
          this.faceImage = null;
          this.aimImage = null;
          this.backImage = null;
          this.keyOverlayImage = null;
          this.keyBackImage = null;
          this.unusedImage = null;
          this.playerImage = null;
          this.gameOverImage = null;
          this.pauseImage = null;
          this.confirmImage = null;

          Display.getDisplay(Game.getInstance()).setCurrent(MainCanvas.getInstance());
        }
        catch (Exception ex)
        {
        }
      }
      return;
    }

    // Pick, place and push are only queued, and a second press is dropped until the game thread
    // has run the first; moves change the column at once.
    switch (k)
    {
    case DOWN:
    case KEY_NUM8:
      if (this.pendingAction > 0) return;
      this.pendingAction = 1;
      break;
    case LEFT:
    case KEY_NUM4:
      // Clearing canDraw around the change keeps paint from drawing a new column with the old
      // facing.
      this.canDraw = false;

      this.facing = -1;
      // Adding 7 mod 8 steps left with wrap: column 0 goes to 7.
      this.playerColumn = ((this.playerColumn + 7) % 8);
      this.lastMoveTick = this.tick;
      this.canDraw = true;
      break;
    case RIGHT:
    case KEY_NUM6:
      this.canDraw = false;

      this.facing = 1;
      this.playerColumn = ((this.playerColumn + 1) % 8);
      this.lastMoveTick = this.tick;
      this.canDraw = true;

      repaint();
      serviceRepaints();
      break;
    case UP:
    case KEY_NUM2:
      if (this.pendingAction > 0) return;
      this.pendingAction = 2;
      break;
    case FIRE_KEY:
    case LEFT_SOFT_KEY:
    case KEY_NUM5:
      if (this.pendingAction > 0) return;
      this.pendingAction = 3;
      break;
    // The right soft key asks to quit. In confirm mode the left soft key leaves and the right one
    // returns.
    case RIGHT_SOFT_KEY:
      // Opening the prompt also clears pause, and no other key path clears it, so play after
      // hideNotify resumes only through the prompt.
      this.showingConfirm = true;
      this.isPaused = false;

      repaint();
      serviceRepaints();
    }
  }

  /**
   * Bubbles hang from row 0 downward, and the player works from row 9 upward. lastEmpty ends as
   * the bottom-based offset of the highest empty cell reached before the first bubble, so
   * 9 - lastEmpty - 1 is the lowest bubble. Example: rows 0..3 filled gives lastEmpty = 5 and row 3.
   * If row 0 is empty the column is treated as empty and nothing is taken.
   */
  private void pickBubble()
  {
    try
    {
      if (this.carriedCount <= 0) {
        if (this.grid[this.playerColumn][0] == 0) {
          SoundManager.getInstance().playSound(0, 1); return;
        }
        this.canDraw = false;

        int column = this.playerColumn; int lastEmpty = -1;
        for (int x = 0; x < 10; x++) {
          if (this.grid[column][(9 - x)] == 0) {
            lastEmpty = x;
          }
          else {
            // A special bubble (6 or 7) or a cleared one (9) at the bottom cannot be picked.
            if (this.grid[column][(9 - x)] > 5) {
              this.canDraw = true;
              SoundManager.getInstance().playSound(0, 1); return;
            }
            break;
          }
        }

        this.carriedCount = 1;

        SoundManager.getInstance().playSound(7, 1);

        // A full column leaves lastEmpty at -1, so row 9 is taken.
        this.carriedValue = this.grid[column][(9 - lastEmpty - 1)];

        this.grid[column][(9 - lastEmpty - 1)] = 0;

        this.canDraw = true;

        repaint();
        serviceRepaints();
        // Sleeping here holds the game thread's next tick back 100 ms after a pick.
        try {
          Thread.sleep(100L); } catch (Exception ex) {
        }
      } else {
        // While carrying, only the lowest bubble is tested and taken if it matches, which raises
        // the count by one.
        if (this.grid[this.playerColumn][0] == 0) {
          SoundManager.getInstance().playSound(0, 1); return;
        }
        this.canDraw = false;

        int column = this.playerColumn; int lastEmpty = -1;
        for (int x = 0; x < 10; x++) {
          if (this.grid[column][(9 - x)] == 0) {
            lastEmpty = x;
          }
          else {
            break;
          }
        }
        this.canDraw = true;

        repaint();
        serviceRepaints();

        // carriedValue is 1..5 here, so special and cleared cells never equal it and are refused
        // too.
        if (this.grid[column][(9 - lastEmpty - 1)] == this.carriedValue) {
          SoundManager.getInstance().playSound(7, 1);
          this.grid[column][(9 - lastEmpty - 1)] = 0;
          this.carriedCount += 1; } else {
          SoundManager.getInstance().playSound(0, 1);
        }
      }
    } catch (Exception ex) {
      System.out.println("error09");
    }
  }

  /**
   * The carried bubbles are put back into the empty cells just under the lowest bubble. They need
   * lastEmpty + 1 free cells. Example: lastEmpty = 5 and a count of 2 fill rows 4 and 5, and
   * lastPlaced becomes row 5, the cell the match check starts from.
   */
  private void placeBubbles()
  {
    try
    {
      if (this.carriedCount == 0) {
        SoundManager.getInstance().playSound(0, 1); return;
      }

      int column = this.playerColumn; int lastEmpty = -1;
      for (int x = 0; x < 10; x++) {
        if (this.grid[column][(9 - x)] == 0)
          lastEmpty = x;
        else {
          break;
        }
      }

      // lastEmpty + 1 is the number of empty cells at the bottom of this column.
      if (lastEmpty + 1 < this.carriedCount) {
        SoundManager.getInstance().playSound(0, 1); return;
      }

      SoundManager.getInstance().playSound(5, 1);

      for (int x = 0; x < this.carriedCount; x++) {
        this.grid[column][(9 - lastEmpty + x)] = this.carriedValue;
      }

      this.lastPlaced[0] = column;
      this.lastPlaced[1] = (9 - lastEmpty + this.carriedCount - 1);

      // The hand is emptied before the match check, so it is empty whether or not anything clears.
      this.carriedCount = 0;
      this.carriedValue = 0;

      removeMatches(this.lastPlaced[0], this.lastPlaced[1]);
    }
    catch (Exception ex) {
      System.out.println("error10");
    }
  }

  /**
   * A match needs the placed cell and the two cells above it in the same column to hold the same
   * value. The row < 2 test keeps row - 2 inside the column. Only then does the flood fill extend
   * the set to adjacent cells.
   */
  public void removeMatches(int column, int row) {
    try {
      if ((row < 2) || (this.grid[column][(row - 1)] != this.grid[column][row]) || (this.grid[column][(row - 2)] != this.grid[column][row]))
      {
        return;
      }
      SoundManager.getInstance().playSound(8, 1);
      this.canDraw = false;

      for (int x = 0; x < 8; x++)
        for (int y = 0; y < 10; y++)
        {
          this.matchMask[x][y] = 0;
        }
      this.matchMask[column][row] = 1;
      this.matchMask[column][(row - 1)] = 1;
      this.matchMask[column][(row - 2)] = 1;

      // floodMatch grows the mask outward from these three cells.
      floodMatch();
      int spareUp = 0; int bonusUp = 0; int plainUp = 0;

      // Marked cells are counted by value: 6 as bonus, 7 as spare row, and every other value as
      // plain.
      for (int x = 0; x < 8; x++) {
        for (int y = 0; y < 10; y++) {
          if (this.matchMask[x][y] == 1) {
            if (this.grid[x][y] == 6)
              bonusUp++;
            else if (this.grid[x][y] == 7)
              spareUp++;
            else {
              plainUp++;
            }
          }
        }
      }
      for (int x = 0; x < 8; x++) {
        for (int y = 0; y < 10; y++) {
          if (this.matchMask[x][y] == 1) {
            // Matched cells show as 9 for 200 ms before they are emptied.
            this.grid[x][y] = 9;
          }
        }
      }
      // Example at level 0: three plain cells and one 6 give 1 * 3 + 50 * 1 = 53 points; a 7 gives
      // no points but one spare row.
      this.score += (this.level + 1) * plainUp + 50 * bonusUp;
      // Thresholds: above 500 at level 0, 2000 at level 1, 3500 at level 2; a match raises at most
      // one level.
      if (this.score > 500 * (3 * this.level + 1)) {
        SoundManager.getInstance().playSound(9, 1);
        this.level += 1;
      }
      this.spareRows += spareUp;
      if (this.spareRows > 5) this.spareRows = 5;

      this.canDraw = true;
      repaint();
      serviceRepaints();

      try { Thread.sleep(200L); } catch (Exception ex) {
      }
      this.canDraw = false;

      for (int x = 0; x < 8; x++) {
        for (int y = 0; y < 10; y++) {
          if (this.matchMask[x][y] == 1) {
            this.grid[x][y] = 0;
          }
        }
      }
      this.canDraw = true;

      repaint();
      serviceRepaints();

      try {
        Thread.sleep(200L);
      }
      catch (Exception ex)
      {
      }
      // The cleared cells leave holes that compactColumns closes by pulling lower bubbles toward
      // row 0.
      compactColumns();
    }
    catch (Exception ex)
    {
      System.out.println("error11"); }
  }

  public void compactColumns() {
    try {
      this.canDraw = false;

      for (int x = 0; x < 8; x++) {
        // next is the next row to fill from the top. Example: a column 3, 0, 5 becomes 3, 5, 0,
        // keeping the order.
        int next = 0;
        for (int y = 0; y < 10; y++)
        {
          if (this.grid[x][y] > 0) {
            if (next != y) {
              this.grid[x][next] = this.grid[x][y];
              this.grid[x][y] = 0;
            }
            next++;
          }
        }
      }

      this.canDraw = true;

      repaint();
      serviceRepaints();
    }
    catch (Exception ex) {
      System.out.println("error12");
    }
  }

  /**
   * Each pass adds any cell that holds the placed colour or a special value and touches a marked
   * cell in one of four directions; it recurses until a pass adds nothing.
   */
  public void floodMatch()
  {
    try {
      boolean grew = false;

      for (int x = 0; x < 8; x++)
        for (int y = 0; y < 10; y++)
          if (((this.grid[x][y] == this.grid[this.lastPlaced[0]][this.lastPlaced[1]]) || (this.grid[x][y] == 6) || (this.grid[x][y] == 7)) && (this.matchMask[x][y] == 0))
          {
            if ((x - 1 >= 0) && (this.matchMask[(x - 1)][y] == 1)) {
              this.matchMask[x][y] = 1;
              grew = true;
            }
            if ((x + 1 < 8) && (this.matchMask[(x + 1)][y] == 1)) {
              this.matchMask[x][y] = 1;
              grew = true;
            }
            if ((y - 1 >= 0) && (this.matchMask[x][(y - 1)] == 1)) {
              this.matchMask[x][y] = 1;
              grew = true;
            }
            if ((y + 1 < 10) && (this.matchMask[x][(y + 1)] == 1)) {
              this.matchMask[x][y] = 1;
              grew = true;
            }
          }
      // Each recursion follows a pass that marked at least one new cell, and three of the 80 cells
      // start marked, so there are at most 77 recursive calls.
      if (grew)
        floodMatch();
    } catch (Exception ex) {
      System.out.println("error13");
    }
  }

  private void pushUp()
  {
    try {
      // Needs a spare row; with none it only plays sound 0.
      if (this.spareRows <= 0) {
        SoundManager.getInstance().playSound(0, 1); return;
      }
      SoundManager.getInstance().playSound(3, 1);

      this.canDraw = false;

      // The top three rows flash as 9 for 200 ms; their bubbles are then lost.
      for (int x = 0; x < 8; x++) {
        for (int y = 0; y < 3; y++) {
          if (this.grid[x][y] > 0) {
            this.grid[x][y] = 9;
          }
        }
      }

      this.canDraw = true;

      repaint();
      serviceRepaints();
      try {
        Thread.sleep(200L);
      }
      catch (Exception ex)
      {
      }
      this.canDraw = false;

      // Every column moves up three rows: rows 0..6 take rows 3..9 and rows 7..9 are emptied.
      // Example: a bubble in row 5 ends in row 2.
      for (int x = 0; x < 8; x++) {
        for (int y = 0; y < 7; y++) {
          this.grid[x][y] = this.grid[x][(y + 3)];
        }

        for (int y = 7; y < 10; y++) {
          this.grid[x][y] = 0;
        }
      }

      this.spareRows -= 1;

      this.canDraw = true;

      repaint();
      serviceRepaints();
    }
    catch (Exception ex)
    {
      System.out.println("error14");
    }
  }
}
