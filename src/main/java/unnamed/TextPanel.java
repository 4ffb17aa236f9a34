/*
 * Draws a set number of short text entries at fixed positions, and optionally a body of laid-out
 * text inside a frame graphic or plain rectangle that scrolls or serves as a cursor list. Callers
 * size it with setCapacity and add entries. For a framed body they call acquireFrame, loadFrame
 * and setText in that order, because loadFrame fixes the text area that setText lays out against.
 * paintText draws the frame, the clipped body and a scrollbar, then each added entry in its own
 * style and alignment. release hands the frame slots back to ResourceCache.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextPanel extends BaseScreen {
   private boolean ready = true;
   private int capacity = 0;
   private int count = 0;
   /**
    * One {x, y} per entry slot. A width or height of 0 means the entry has no box on that axis and
    * is drawn at the position itself.
    */
   private int[][] positions;
   private int[] widths;
   private int[] heights;
   private int[] styles;
   private String[] texts;
   // when set, the entry is drawn right-aligned instead of centred
   private boolean[] rightAligned;
   protected boolean hasFrame = false;
   protected boolean dirty = false;
   protected int frameX;
   protected int frameY;
   protected int frameWidth;
   protected int frameHeight;
   protected int textX;
   protected int textY;
   protected int textWidth;
   protected int textHeight;
   protected TextLayout layout;
   protected int style;
   /**
    * Lines produced by the last setText and how many of them fit the text area; scrollLine is the
    * first line shown.
    */
   private int lineCount;
   private int visibleLines;
   private int scrollLine;
   protected int savedX;
   protected int savedY;
   private int frameTileSlot;
   private int frameSetSlot;
   protected SpriteFrame frame;
   protected boolean locked = false;
   protected boolean inverted = false;
   protected boolean scrollable = false;
   protected int boundsX = 0;
   protected int boundsY = 0;
   protected int boundsWidth = 176;
   protected int boundsHeight = 220;
   protected int originX = 0;
   protected int originY = 0;
   protected int maxScroll;
   protected int secondTileSlot;
   protected int secondFrameSetSlot;
   protected SpriteFrame secondFrame;
   protected int startIndex;
   protected int topLine;
   protected int delta;
   protected int pageSize;
   /**
    * Selection index used in locked or inverted mode. topLine is the first row of a page of
    * pageSize rows, and maxScroll bounds the cursor from above.
    */
   protected int cursor;
   protected int fillColor;
   protected int borderColor;
   protected ImageCache imageCache;
   // when set, an entry wider than its box is wrapped onto several lines
   private boolean wrapping = false;

   public TextPanel() {
      this.startIndex = 0;
      this.style = 0;
      if (this.imageCache == null) {
         this.imageCache = ImageCache.getInstance();
      }

      this.fillColor = 0;
      this.borderColor = 0;
   }

   /**
    * Reallocates every per-entry array and empties the panel, so it must come before any add call
    * and discards earlier entries.
    */
   public void setCapacity(int capacity) {
      this.capacity = capacity;
      this.positions = new int[this.capacity][2];
      this.texts = new String[this.capacity];
      this.widths = new int[this.capacity];
      this.heights = new int[this.capacity];
      this.styles = new int[this.capacity];
      this.rightAligned = new boolean[this.capacity];

      for(int i = 0; i < this.capacity; ++i) {
         this.widths[i] = 0;
         this.heights[i] = 0;
         this.styles[i] = 0;
         this.rightAligned[i] = false;
      }

      this.count = 0;
   }

   /**
    * Entries are appended at count, and once count reaches capacity further adds are dropped
    * silently. addItem looks the text up by string id, while addText stores it as given.
    */
   public void addItem(int stringId, int x, int y) {
      if (this.count < this.capacity) {
         this.texts[this.count] = this.imageCache.strings.getString(stringId);
         this.positions[this.count][0] = x;
         this.positions[this.count][1] = y;
         ++this.count;
      }

   }

   public void addText(String text, int x, int y) {
      if (this.count < this.capacity) {
         this.texts[this.count] = text;
         this.positions[this.count][0] = x;
         this.positions[this.count][1] = y;
         ++this.count;
      }

   }

   public void addIndexed(int stringId, int x, int y, int width) {
      if (this.count < this.capacity) {
         this.widths[this.count] = width;
         this.addItem(stringId, x, y);
      }

   }

   public void addTextWidth(String text, int x, int y, int width) {
      if (this.count < this.capacity) {
         this.widths[this.count] = width;
         this.addText(text, x, y);
      }

   }

   /**
    * The add variants nest: each writes its own field into slot count and calls the next one down.
    * Only the innermost add increments count, so all fields land in the same slot.
    */
   public void addIndexedAligned(int stringId, int x, int y, int width, int height) {
      if (this.count < this.capacity) {
         this.heights[this.count] = height;
         this.addIndexed(stringId, x, y, width);
      }

   }

   public void addTextAligned(String text, int x, int y, int width, int height) {
      if (this.count < this.capacity) {
         this.heights[this.count] = height;
         this.addTextWidth(text, x, y, width);
      }

   }

   public void setRowStyle(int index, int style) {
      this.styles[index] = style;
   }

   /**
    * Entry setters overwrite an existing slot without changing count. A slot at or above count is
    * stored but not painted, and an index at or above capacity is ignored.
    */
   public void setEntry(int index, String text) {
      if (index < this.capacity) {
         this.texts[index] = text;
      }

   }

   public void setEntryPosition(int index, String text, int x, int y) {
      this.setEntry(index, text);
      if (index < this.capacity) {
         this.positions[index][0] = x;
         this.positions[index][1] = y;
         // Resetting the width leaves the entry without a horizontal box unless setEntryWidth sets
         // it again right after.
         this.widths[index] = 0;
      }

   }

   public void setEntryWidth(int index, String text, int x, int y, int width) {
      this.setEntryPosition(index, text, x, y);
      if (index < this.capacity) {
         this.widths[index] = width;
      }

   }

   public void setEntryHeight(int index, String text, int x, int y, int width, int height) {
      this.setEntryWidth(index, text, x, y, width);
      if (index < this.capacity) {
         this.heights[index] = height;
      }

   }

   public void setEntryRightAligned(int index, boolean rightAligned) {
      if (index < this.capacity) {
         this.rightAligned[index] = rightAligned;
      }

   }

   /**
    * Releases the previous slots only when a frame is currently loaded. It then records the slots
    * chosen for the new tile and frame set; the frame itself is not read until loadFrame.
    */
   public void acquireFrame(int tileId, int frameSetId) {
      if (this.frame != null) {
         this.frame = null;
         ResourceCache.release(this.frameTileSlot, this.frameSetSlot);
         this.frameTileSlot = -1;
         this.frameSetSlot = -1;
      }

      ResourceCache.acquire(tileId, frameSetId);
      this.frameTileSlot = ResourceCache.getLastTileIndex();
      this.frameSetSlot = ResourceCache.getLastFrameSetIndex();
   }

   public void loadFrame(int frameId) {
      // Needs acquireFrame first, because frameSetSlot selects the set.
      this.frame = ResourceCache.frameSets[this.frameSetSlot].getFrame(frameId);
      int[] bounds = new int[5];
      // Rectangle 1 of the frame, offset from the frame position, becomes the text area and the
      // clip bounds.
      this.frame.getBounds(0, bounds, 1);
      this.frameWidth = this.frame.getWidth(0);
      this.frameHeight = this.frame.getHeight(0);
      // The frame is always placed at 88, 110 and drawn there unflipped.
      this.frameX = 88;
      this.frameY = 110;
      this.hasFrame = true;
      this.textX = bounds[0] + this.frameX;
      this.textY = bounds[1] + this.frameY;
      this.textWidth = bounds[2];
      this.textHeight = bounds[3];
      this.setBounds(this.textX, this.textY, this.textWidth, this.textHeight);
      // Only panels of capacity 1 or 2 take their entry boxes from the frame; entry 0 uses
      // rectangle 0. With capacity 2, the second entry takes rectangle 1, the same area as the
      // text body. Other capacities keep the boxes set by the add calls.
      if (this.capacity == 1) {
         this.frame.getBounds(0, bounds, 0);
         this.positions[0][0] = this.frameX + bounds[0];
         this.positions[0][1] = this.frameY + bounds[1];
         this.widths[0] = bounds[2];
         this.heights[0] = bounds[3];
      } else if (this.capacity == 2) {
         this.frame.getBounds(0, bounds, 0);
         this.positions[0][0] = this.frameX + bounds[0];
         this.positions[0][1] = this.frameY + bounds[1];
         this.widths[0] = bounds[2];
         this.heights[0] = bounds[3];
         this.frame.getBounds(0, bounds, 1);
         this.positions[1][0] = this.frameX + bounds[0];
         this.positions[1][1] = this.frameY + bounds[1];
         this.widths[1] = bounds[2];
         this.heights[1] = bounds[3];
      }

   }

   public void setWrapping(boolean wrapping) {
      this.wrapping = wrapping;
   }

   public void draw(Graphics g) {
      this.paintText(g);
   }

   public void setStyle(int style) {
      this.style = style;
   }

   /**
    * Lays the text out for textWidth - 5, leaving the 5-pixel strip where paintText draws the
    * scrollbar, and resets scrolling to the top.
    */
   public void setText(String text) {
      this.savedX = this.textX;
      this.savedY = this.textY;
      this.scrollLine = 0;
      this.imageCache.show(this.style);
      this.layout = new TextLayout(GameEngine.canvas);
      this.layout.layout(this.imageCache.renderer, text, this.textWidth - 5);
      this.lineCount = this.layout.lineCount();
      // visibleLines is the smaller of the laid-out lines and the lines that fit. With textHeight
      // 100 and line height 12, 8 lines fit, so 20 laid-out lines give 8 and 5 lines give 5.
      this.visibleLines = this.layout.lineCount() >= this.textHeight / this.layout.lineHeight() ? this.textHeight / this.layout.lineHeight() : this.lineCount;
   }

   public void paintLines(Graphics g) {
      this.imageCache.show(this.style);
      if (this.layout != null) {
         if (this.scrollable) {
            // Scrolling shifts the whole layout up by scrollLine font heights and relies on the
            // clip set in paintText to hide lines above the area. For example, scrollLine 3 with
            // height 12 draws from textY - 36.
            this.layout.paint(g, this.textX, this.textY - this.scrollLine * this.imageCache.renderer.getHeight(), Graphics.LEFT);
         } else {
            this.layout.paint(g, this.textX, this.textY, Graphics.LEFT);
         }
      }

   }

   public void setBounds(int x, int y, int width, int height) {
      this.boundsX = x;
      this.boundsY = y;
      this.boundsWidth = width;
      this.boundsHeight = height;
   }

   public void setScrollable(boolean scrollable) {
      this.scrollable = scrollable;
   }

   /**
    * Scrolls the body in normal mode, or moves the selection cursor when locked or inverted.
    * Nothing happens unless the panel is active.
    */
   public void navigateUp() {
      if (active) {
         this.delta = 0;
         if (!this.locked && !this.inverted) {
            if (this.hasFrame || this.layout != null) {
               this.scrollUp();
            }
         } else {
            this.selectPrevious();
         }
      }

   }

   public void navigateDown() {
      if (active) {
         this.delta = 0;
         if (!this.locked && !this.inverted) {
            if (this.hasFrame || this.layout != null) {
               this.scrollDown();
            }
         } else {
            this.selectNext();
         }
      }

   }

   public void scrollUp() {
      if (active && this.scrollLine > 0) {
         --this.scrollLine;
      }

   }

   public void scrollDown() {
      if (active && this.scrollLine + this.visibleLines + 1 <= this.lineCount) {
         ++this.scrollLine;
      }

   }

   public void selectNext() {
      if (active) {
         int next = this.cursor;
         ++next;
         // The cursor stays below maxScroll, and when it passes the end of the page the page moves
         // down one. For example, pageSize 4, topLine 0 and cursor moving from 3 to 4 makes
         // topLine 1.
         if (next < this.maxScroll) {
            this.cursor = next;
            if (this.cursor - this.topLine >= this.pageSize) {
               ++this.topLine;
            }
         }
      }

   }

   public void selectPrevious() {
      if (active) {
         int previous = this.cursor;
         --previous;
         // At the first row, the cursor and page both stay at 0. Moving up from the top row of a
         // page moves the page up with it.
         if (previous < 0) {
            ++previous;
            this.cursor = previous;
            this.topLine = previous;
         } else if (this.cursor == this.topLine) {
            this.cursor = previous;
            this.topLine = previous;
         } else {
            this.cursor = previous;
         }
      }

   }

   public void onEnter() {
   }

   public void onExit() {
   }

   public void paintText(Graphics g) {
      if (this.hasFrame) {
         // In frame mode with no frame graphic, the frame area is filled and outlined in plain
         // colours instead.
         if (this.frame == null) {
            g.setColor(this.fillColor);
            g.fillRect(this.frameX, this.frameY, this.frameWidth, this.frameHeight);
            g.setColor(this.borderColor);
            g.drawRect(this.frameX, this.frameY, this.frameWidth, this.frameHeight);
         } else {
            this.frame.draw(g, this.frameX, this.frameY, 0);
         }

         this.clipTo(g, this.textX, this.textY, this.textWidth, this.textHeight);
         this.paintLines(g);
         this.paintFrame(g);
         // The bar is drawn only when there is more text than fits, which also ensures lineCount
         // is at least 1 for the division. Track and thumb use whole line steps: textHeight 100
         // and 20 lines give a step of 5 and a 100-pixel track. At scrollLine 12 with 8 visible
         // lines, the thumb is 40 pixels long and starts 60 pixels down.
         if (this.scrollable && this.lineCount > this.visibleLines) {
            g.setColor(this.fillColor);
            int lineStep = this.textHeight / this.lineCount;
            g.drawRect(this.textX + this.textWidth - 5, this.textY, 5, lineStep * this.lineCount);
            g.fillRect(this.textX + this.textWidth - 5, this.textY + lineStep * this.scrollLine, 5, lineStep * this.visibleLines);
         }
      } else if (this.layout != null) {
         this.clipTo(g, this.textX, this.textY, this.textWidth, this.textHeight);
         this.paintLines(g);
         this.paintFrame(g);
         if (this.scrollable && this.lineCount > this.visibleLines) {
            g.setColor(this.fillColor);
            int lineStep = this.textHeight / this.lineCount;
            g.drawRect(this.textX + this.textWidth - 5, this.textY, 5, lineStep * this.lineCount);
            g.fillRect(this.textX + this.textWidth - 5, this.textY + lineStep * this.scrollLine, 5, lineStep * this.visibleLines);
         }
      }

      // Each entry switches the renderer to its own style before measuring or drawing, so its
      // widths come from that entry's font.
      for(int i = 0; i < this.count; ++i) {
         this.imageCache.show(this.styles[i]);
         // Wrapping applies only to entries with a width that the text overflows. The wrapped
         // block is centred vertically in the entry height, and each line is centred on the
         // entry's x.
         if (this.wrapping && this.widths[i] > 0 && this.imageCache.renderer.stringWidth(this.texts[i]) > this.widths[i]) {
            TextLayout wrapped = new TextLayout(GameEngine.canvas);
            int wrappedHeight = wrapped.layout(this.imageCache.renderer, this.texts[i], this.widths[i]) * wrapped.lineHeight();
            wrapped.paint(g, this.positions[i][0], this.positions[i][1] + (this.heights[i] - wrappedHeight) / 2, Graphics.TOP | Graphics.HCENTER);
         } else if (this.rightAligned[i]) {
            if (this.heights[i] > 0) {
               if (this.widths[i] > 0) {
                  this.imageCache.renderer.drawString(g, this.texts[i], this.positions[i][0] + this.widths[i], this.positions[i][1] + (this.heights[i] - this.imageCache.renderer.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
               } else {
                  this.imageCache.renderer.drawString(g, this.texts[i], this.positions[i][0], this.positions[i][1] + (this.heights[i] - this.imageCache.renderer.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
               }
            } else if (this.widths[i] > 0) {
               this.imageCache.renderer.drawString(g, this.texts[i], this.positions[i][0] + this.widths[i], this.positions[i][1], Graphics.TOP | Graphics.RIGHT);
            } else {
               this.imageCache.renderer.drawString(g, this.texts[i], this.positions[i][0], this.positions[i][1], Graphics.TOP | Graphics.RIGHT);
            }
         } else if (this.heights[i] > 0) {
            if (this.widths[i] > 0) {
               this.imageCache.renderer.drawString(g, this.texts[i], this.positions[i][0] + (this.widths[i] - this.imageCache.renderer.stringWidth(this.texts[i])) / 2, this.positions[i][1] + (this.heights[i] - this.imageCache.renderer.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            } else {
               this.imageCache.renderer.drawString(g, this.texts[i], this.positions[i][0], this.positions[i][1] + (this.heights[i] - this.imageCache.renderer.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
         } else if (this.widths[i] > 0) {
            this.imageCache.renderer.drawString(g, this.texts[i], this.positions[i][0] + (this.widths[i] - this.imageCache.renderer.stringWidth(this.texts[i])) / 2, this.positions[i][1], Graphics.TOP | Graphics.LEFT);
         } else {
            this.imageCache.renderer.drawString(g, this.texts[i], this.positions[i][0], this.positions[i][1], Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   public void clipTo(Graphics g, int x, int y, int width, int height) {
      g.setClip(x, y, width, height);
   }

   public void paintFrame(Graphics g) {
      GameEngine.canvas.paintContent(g);
   }

   /**
    * Returns both frame slots to ResourceCache and marks them -1. A slot is released only while
    * its frame is still held, so a second call releases nothing.
    */
   public void release() {
      if (this.frame != null) {
         this.frame = null;
         ResourceCache.release(this.frameTileSlot, this.frameSetSlot);
         this.frameTileSlot = -1;
         this.frameSetSlot = -1;
      }

      if (this.secondFrame != null) {
         this.secondFrame = null;
         ResourceCache.release(this.secondTileSlot, this.secondFrameSetSlot);
         this.secondTileSlot = -1;
         this.secondFrameSetSlot = -1;
      }

   }
}
