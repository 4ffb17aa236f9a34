/*
 * Builds a scrolling info screen in stages. loadStage0 turns the layout rows filled by the setters
 * into two sprite layers. loadStage2 builds a scrollable text panel and a label from hit boxes
 * read from the overlay. handleInput scrolls that panel or leaves for screen 1. The setters must
 * run before loadStage0, which copies the rows into sprites, and loadStage0 must run before
 * loadStage2, which reads the overlay. Each of the three stage loaders advances the shared timer
 * once, matching the total of 3 set in the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class AboutScreen extends Scene {
   private AppState keyMap;
   private InputMapper inputState;
   /**
    * Five rows of {tileId, frameSetId, frame, x, y}. loadStage0 reads rows 0 to 2, and loadStage2
    * reads row 0's ids and frame for the panel's frame graphic.
    */
   private int[][] layoutRows;
   private int lastValue;
   /**
    * Frame that handleInput forces the overlay's third sprite back to on every tick. Both this and
    * resetValue come from the frame argument of setTailRows.
    */
   private int baseValue = 0;
   private int resetValue = 0;
   public boolean hasCheck = false;
   public SpriteLayer secondMenu;
   public TextPanel infoText;

   public AboutScreen() {
      this.keyMap = AppState.getInstance();
      this.inputState = InputMapper.getInstance();
      this.layoutRows = new int[5][5];
      this.timer.setTotal(3);
   }

   public void setFirstRow(int tileId, int frameSetId, int frame, int x, int y) {
      this.layoutRows[0][0] = tileId;
      this.layoutRows[0][1] = frameSetId;
      this.layoutRows[0][2] = frame;
      this.layoutRows[0][3] = x;
      this.layoutRows[0][4] = y;
   }

   public void setSecondRow(int tileId, int frameSetId, int frame, int x, int y) {
      this.layoutRows[1][0] = tileId;
      this.layoutRows[1][1] = frameSetId;
      this.layoutRows[1][2] = frame;
      this.layoutRows[1][3] = x;
      this.layoutRows[1][4] = y;
   }

   /**
    * Writes the same values into rows 2, 3 and 4. It also records the frame as both the per-tick
    * frame and the exit frame for the overlay's third sprite.
    */
   public void setTailRows(int tileId, int frameSetId, int frame, int x, int y) {
      this.layoutRows[2][0] = tileId;
      this.layoutRows[2][1] = frameSetId;
      this.layoutRows[2][2] = frame;
      this.layoutRows[2][3] = x;
      this.layoutRows[2][4] = y;
      this.layoutRows[3][0] = tileId;
      this.layoutRows[3][1] = frameSetId;
      this.layoutRows[3][2] = frame;
      this.layoutRows[3][3] = x;
      this.layoutRows[3][4] = y;
      this.layoutRows[4][0] = tileId;
      this.layoutRows[4][1] = frameSetId;
      this.layoutRows[4][2] = frame;
      this.layoutRows[4][3] = x;
      this.layoutRows[4][4] = y;
      this.baseValue = frame;
      this.resetValue = frame;
   }

   public void loadStage0() {
      // Two-call handshake: a call at 0 arms the step to 1, and the next call builds the layers
      // and counts back to 0. Larger values are counted down by one per call until they reach 1.
      switch(this.stage0Steps) {
      case 0:
         this.stage0Steps = 1;
         break;
      case 1:
         this.overlay = new SpriteLayer();
         this.overlay.setPriority(20);
         // The background colour and clearing are set only when hasCheck is already true at this
         // point; otherwise neither setter is called.
         if (this.hasCheck) {
            this.overlay.setBgColor(this.lastValue);
            this.overlay.setClearBackground(true);
         }

         this.overlay.setCapacity(3);
         this.overlay.addTileSprite(this.layoutRows[0][0], this.layoutRows[0][1], this.layoutRows[0][2], this.layoutRows[0][3], this.layoutRows[0][4]);
         this.overlay.addTileSprite(this.layoutRows[1][0], this.layoutRows[1][1], this.layoutRows[1][2], this.layoutRows[1][3], this.layoutRows[1][4]);
         this.overlay.addTileSprite(this.layoutRows[2][0], this.layoutRows[2][1], this.layoutRows[2][2], this.layoutRows[2][3], this.layoutRows[2][4]);
         this.secondMenu = new SpriteLayer();
         this.secondMenu.setPriority(26);
         this.secondMenu.setCapacity(1);
         // The second layer holds its own copy of row 2's sprite at priority 26. The overlay holds
         // rows 0 to 2 at priority 20.
         this.secondMenu.addTileSprite(this.layoutRows[2][0], this.layoutRows[2][1], this.layoutRows[2][2], this.layoutRows[2][3], this.layoutRows[2][4]);
         this.addEntity(this.overlay);
         this.addEntity(this.secondMenu);
         this.timer.advance();
         --this.stage0Steps;
         break;
      default:
         --this.stage0Steps;
      }

   }

   public void paint(Graphics g) {
   }

   public void loadStage1() {
      this.timer.advance();
   }

   public void loadStage2() {
      switch(this.stage2Steps) {
      case 0:
         this.stage2Steps = 1;
         break;
      case 1:
         this.panel = new TextPanel();
         this.panel.setCapacity(1);
         this.panel.setPriority(25);
         this.panel.setActive(true);
         this.panel.setRowStyle(0, 0);
         // Needs the overlay built by loadStage0. The returned array supplies x, y, width and
         // height for the title entry.
         this.scratch = this.overlay.getHitBox(1, 0);
         this.panel.addTextAligned(this.resources.getString(25), this.scratch[0], this.scratch[1], this.scratch[2], this.scratch[3]);
         // Row 0 supplies the frame graphic: its tile and frame set are acquired first, then its
         // frame id is loaded. Loading also fixes the text area that setText below lays out
         // against.
         this.panel.acquireFrame(this.layoutRows[0][0], this.layoutRows[0][1]);
         this.panel.loadFrame(this.layoutRows[0][2]);
         this.panel.setStyle(1);
         this.panel.setText(this.resources.getString(32) + "\n" + this.resources.getString(33) + "1.99.75" + "\n\n" + this.resources.getString(45));
         this.panel.setScrollable(true);
         this.addEntity(this.panel);
         this.infoText = new TextPanel();
         this.infoText.setCapacity(1);
         this.infoText.setPriority(26);
         int[] bounds = this.overlay.getHitBox(2, 0);
         this.infoText.addIndexedAligned(37, bounds[0], bounds[1], bounds[2], bounds[3]);
         this.addEntity(this.infoText);
         --this.stage2Steps;
         this.timer.advance();
         break;
      default:
         --this.stage2Steps;
      }

   }

   public void handleInput() {
      // Puts the overlay's third sprite back on baseValue whenever its frame differs, before input
      // is read.
      if (this.overlay.getFrame(2) != this.baseValue) {
         this.overlay.setFrame(2, this.baseValue);
      }

      // Only the first held action in this order is handled per tick. 17 moves the panel down, 14
      // moves it up, 18 leaves, and 12 leaves after setting the overlay frame to resetValue.
      if (this.inputState.isActionHeld(17)) {
         this.panel.navigateDown();
      } else if (this.inputState.isActionHeld(14)) {
         this.panel.navigateUp();
      } else if (this.inputState.isActionHeld(18)) {
         this.panel.setActive(false);
         GameEngine.screen.switchTo((short)1);
      } else if (this.inputState.isActionHeld(12)) {
         this.panel.setActive(false);
         this.overlay.setFrame(2, this.resetValue);
         GameEngine.screen.switchTo((short)1);
      }

   }

   public void tick() {
      super.tick();
      // super.tick runs every time; only input handling is skipped while paused.
      if (!this.paused) {
         this.handleInput();
      }

   }

   public void dispose() {
      // The loaders and handleInput read these references, so none of them may be called after
      // dispose.
      super.dispose();
      this.keyMap = null;
      this.inputState = null;
      this.layoutRows = null;
   }
}
