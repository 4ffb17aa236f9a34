package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextPanel extends BaseScreen {
   private boolean ready = true;
   private int capacity = 0;
   private int count = 0;
   private int[][] positions;
   private int[] widths;
   private int[] heights;
   private int[] styles;
   private String[] texts;
   // when set, the entry is drawn right-aligned instead of centred
   private boolean[] centered;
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
   private int lineCount;
   private int visibleLines;
   private int scrollLine;
   protected int savedX;
   protected int savedY;
   private int pageSlotA;
   private int pageSlotB;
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
   protected int secondSlotA;
   protected int secondSlotB;
   protected SpriteFrame secondFrame;
   protected int startIndex;
   protected int topLine;
   protected int delta;
   protected int pageSize;
   protected int cursor;
   protected int fillColor;
   protected int borderColor;
   protected ImageCache resources;
   // when set, an entry wider than its box is wrapped onto several lines
   private boolean wrapping = false;

   public TextPanel() {
      this.startIndex = 0;
      this.style = 0;
      if (this.resources == null) {
         this.resources = ImageCache.getInstance();
      }

      this.fillColor = 0;
      this.borderColor = 0;
   }

   public void setCapacity(int var1) {
      this.capacity = var1;
      this.positions = new int[this.capacity][2];
      this.texts = new String[this.capacity];
      this.widths = new int[this.capacity];
      this.heights = new int[this.capacity];
      this.styles = new int[this.capacity];
      this.centered = new boolean[this.capacity];

      for(int var2 = 0; var2 < this.capacity; ++var2) {
         this.widths[var2] = 0;
         this.heights[var2] = 0;
         this.styles[var2] = 0;
         this.centered[var2] = false;
      }

      this.count = 0;
   }

   public void addItem(int var1, int var2, int var3) {
      if (this.count < this.capacity) {
         this.texts[this.count] = this.resources.currentTile.getString(var1);
         this.positions[this.count][0] = var2;
         this.positions[this.count][1] = var3;
         ++this.count;
      }

   }

   public void addText(String var1, int var2, int var3) {
      if (this.count < this.capacity) {
         this.texts[this.count] = var1;
         this.positions[this.count][0] = var2;
         this.positions[this.count][1] = var3;
         ++this.count;
      }

   }

   public void addIndexed(int var1, int var2, int var3, int var4) {
      if (this.count < this.capacity) {
         this.widths[this.count] = var4;
         this.addItem(var1, var2, var3);
      }

   }

   public void addTextWidth(String var1, int var2, int var3, int var4) {
      if (this.count < this.capacity) {
         this.widths[this.count] = var4;
         this.addText(var1, var2, var3);
      }

   }

   public void addIndexedAligned(int var1, int var2, int var3, int var4, int var5) {
      if (this.count < this.capacity) {
         this.heights[this.count] = var5;
         this.addIndexed(var1, var2, var3, var4);
      }

   }

   public void addTextAligned(String var1, int var2, int var3, int var4, int var5) {
      if (this.count < this.capacity) {
         this.heights[this.count] = var5;
         this.addTextWidth(var1, var2, var3, var4);
      }

   }

   public void setRowStyle(int var1, int var2) {
      this.styles[var1] = var2;
   }

   public void setEntry(int var1, String var2) {
      if (var1 < this.capacity) {
         this.texts[var1] = var2;
      }

   }

   public void setEntryPosition(int var1, String var2, int var3, int var4) {
      this.setEntry(var1, var2);
      if (var1 < this.capacity) {
         this.positions[var1][0] = var3;
         this.positions[var1][1] = var4;
         this.widths[var1] = 0;
      }

   }

   public void setEntryWidth(int var1, String var2, int var3, int var4, int var5) {
      this.setEntryPosition(var1, var2, var3, var4);
      if (var1 < this.capacity) {
         this.widths[var1] = var5;
      }

   }

   public void setEntryHeight(int var1, String var2, int var3, int var4, int var5, int var6) {
      this.setEntryWidth(var1, var2, var3, var4, var5);
      if (var1 < this.capacity) {
         this.heights[var1] = var6;
      }

   }

   public void setEntryVisible(int var1, boolean var2) {
      if (var1 < this.capacity) {
         this.centered[var1] = var2;
      }

   }

   public void acquireFrame(int var1, int var2) {
      if (this.frame != null) {
         this.frame = null;
         ResourceCache.release(this.pageSlotA, this.pageSlotB);
         this.pageSlotA = -1;
         this.pageSlotB = -1;
      }

      ResourceCache.acquire(var1, var2);
      this.pageSlotA = ResourceCache.getLastTileIndex();
      this.pageSlotB = ResourceCache.getLastFrameSetIndex();
   }

   public void loadFrame(int var1) {
      this.frame = ResourceCache.frameSets[this.pageSlotB].getFrame(var1);
      int[] var2 = new int[5];
      this.frame.getBounds(0, var2, 1);
      this.frameWidth = this.frame.getWidth(0);
      this.frameHeight = this.frame.getHeight(0);
      this.frameX = 88;
      this.frameY = 110;
      this.hasFrame = true;
      this.textX = var2[0] + this.frameX;
      this.textY = var2[1] + this.frameY;
      this.textWidth = var2[2];
      this.textHeight = var2[3];
      this.setBounds(this.textX, this.textY, this.textWidth, this.textHeight);
      if (this.capacity == 1) {
         this.frame.getBounds(0, var2, 0);
         this.positions[0][0] = this.frameX + var2[0];
         this.positions[0][1] = this.frameY + var2[1];
         this.widths[0] = var2[2];
         this.heights[0] = var2[3];
      } else if (this.capacity == 2) {
         this.frame.getBounds(0, var2, 0);
         this.positions[0][0] = this.frameX + var2[0];
         this.positions[0][1] = this.frameY + var2[1];
         this.widths[0] = var2[2];
         this.heights[0] = var2[3];
         this.frame.getBounds(0, var2, 1);
         this.positions[1][0] = this.frameX + var2[0];
         this.positions[1][1] = this.frameY + var2[1];
         this.widths[1] = var2[2];
         this.heights[1] = var2[3];
      }

   }

   public void setWrapping(boolean var1) {
      this.wrapping = var1;
   }

   public void draw(Graphics var1) {
      this.paintText(var1);
   }

   public void setStyle(int var1) {
      this.style = var1;
   }

   public void setText(String var1) {
      this.savedX = this.textX;
      this.savedY = this.textY;
      this.scrollLine = 0;
      this.resources.show(this.style);
      this.layout = new TextLayout(GameEngine.canvas);
      this.layout.layout(this.resources.renderer, var1, this.textWidth - 5);
      this.lineCount = this.layout.lineCount();
      this.visibleLines = this.layout.lineCount() >= this.textHeight / this.layout.lineHeight() ? this.textHeight / this.layout.lineHeight() : this.lineCount;
   }

   public void paintLines(Graphics var1) {
      this.resources.show(this.style);
      if (this.layout != null) {
         if (this.scrollable) {
            this.layout.paint(var1, this.textX, this.textY - this.scrollLine * this.resources.renderer.getHeight(), 4);
         } else {
            this.layout.paint(var1, this.textX, this.textY, 4);
         }
      }

   }

   public void setBounds(int var1, int var2, int var3, int var4) {
      this.boundsX = var1;
      this.boundsY = var2;
      this.boundsWidth = var3;
      this.boundsHeight = var4;
   }

   public void setScrollable(boolean var1) {
      this.scrollable = var1;
   }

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
         int var1 = this.cursor;
         ++var1;
         if (var1 < this.maxScroll) {
            this.cursor = var1;
            if (this.cursor - this.topLine >= this.pageSize) {
               ++this.topLine;
            }
         }
      }

   }

   public void selectPrevious() {
      if (active) {
         int var1 = this.cursor;
         --var1;
         if (var1 < 0) {
            ++var1;
            this.cursor = var1;
            this.topLine = var1;
         } else if (this.cursor == this.topLine) {
            this.cursor = var1;
            this.topLine = var1;
         } else {
            this.cursor = var1;
         }
      }

   }

   public void onEnter() {
   }

   public void onExit() {
   }

   public void paintText(Graphics var1) {
      int var2;
      if (this.hasFrame) {
         if (this.frame == null) {
            var1.setColor(this.fillColor);
            var1.fillRect(this.frameX, this.frameY, this.frameWidth, this.frameHeight);
            var1.setColor(this.borderColor);
            var1.drawRect(this.frameX, this.frameY, this.frameWidth, this.frameHeight);
         } else {
            this.frame.draw(var1, this.frameX, this.frameY, 0);
         }

         this.clipTo(var1, this.textX, this.textY, this.textWidth, this.textHeight);
         this.paintLines(var1);
         this.paintFrame(var1);
         if (this.scrollable && this.lineCount > this.visibleLines) {
            var1.setColor(this.fillColor);
            var2 = this.textHeight / this.lineCount;
            var1.drawRect(this.textX + this.textWidth - 5, this.textY, 5, var2 * this.lineCount);
            var1.fillRect(this.textX + this.textWidth - 5, this.textY + var2 * this.scrollLine, 5, var2 * this.visibleLines);
         }
      } else if (this.layout != null) {
         this.clipTo(var1, this.textX, this.textY, this.textWidth, this.textHeight);
         this.paintLines(var1);
         this.paintFrame(var1);
         if (this.scrollable && this.lineCount > this.visibleLines) {
            var1.setColor(this.fillColor);
            var2 = this.textHeight / this.lineCount;
            var1.drawRect(this.textX + this.textWidth - 5, this.textY, 5, var2 * this.lineCount);
            var1.fillRect(this.textX + this.textWidth - 5, this.textY + var2 * this.scrollLine, 5, var2 * this.visibleLines);
         }
      }

      for(var2 = 0; var2 < this.count; ++var2) {
         this.resources.show(this.styles[var2]);
         if (this.wrapping && this.widths[var2] > 0 && this.resources.renderer.stringWidth(this.texts[var2]) > this.widths[var2]) {
            TextLayout var3 = new TextLayout(GameEngine.canvas);
            int var4 = var3.layout(this.resources.renderer, this.texts[var2], this.widths[var2]) * var3.lineHeight();
            var3.paint(var1, this.positions[var2][0], this.positions[var2][1] + (this.heights[var2] - var4) / 2, Graphics.TOP | Graphics.HCENTER);
         } else if (this.centered[var2]) {
            if (this.heights[var2] > 0) {
               if (this.widths[var2] > 0) {
                  this.resources.renderer.drawString(var1, this.texts[var2], this.positions[var2][0] + this.widths[var2], this.positions[var2][1] + (this.heights[var2] - this.resources.renderer.getHeight()) / 2, 24);
               } else {
                  this.resources.renderer.drawString(var1, this.texts[var2], this.positions[var2][0], this.positions[var2][1] + (this.heights[var2] - this.resources.renderer.getHeight()) / 2, 24);
               }
            } else if (this.widths[var2] > 0) {
               this.resources.renderer.drawString(var1, this.texts[var2], this.positions[var2][0] + this.widths[var2], this.positions[var2][1], 24);
            } else {
               this.resources.renderer.drawString(var1, this.texts[var2], this.positions[var2][0], this.positions[var2][1], 24);
            }
         } else if (this.heights[var2] > 0) {
            if (this.widths[var2] > 0) {
               this.resources.renderer.drawString(var1, this.texts[var2], this.positions[var2][0] + (this.widths[var2] - this.resources.renderer.stringWidth(this.texts[var2])) / 2, this.positions[var2][1] + (this.heights[var2] - this.resources.renderer.getHeight()) / 2, 20);
            } else {
               this.resources.renderer.drawString(var1, this.texts[var2], this.positions[var2][0], this.positions[var2][1] + (this.heights[var2] - this.resources.renderer.getHeight()) / 2, 20);
            }
         } else if (this.widths[var2] > 0) {
            this.resources.renderer.drawString(var1, this.texts[var2], this.positions[var2][0] + (this.widths[var2] - this.resources.renderer.stringWidth(this.texts[var2])) / 2, this.positions[var2][1], 20);
         } else {
            this.resources.renderer.drawString(var1, this.texts[var2], this.positions[var2][0], this.positions[var2][1], 20);
         }
      }

   }

   public void clipTo(Graphics var1, int var2, int var3, int var4, int var5) {
      var1.setClip(var2, var3, var4, var5);
   }

   public void paintFrame(Graphics var1) {
      GameEngine.canvas.paintContent(var1);
   }

   public void release() {
      if (this.frame != null) {
         this.frame = null;
         ResourceCache.release(this.pageSlotA, this.pageSlotB);
         this.pageSlotA = -1;
         this.pageSlotB = -1;
      }

      if (this.secondFrame != null) {
         this.secondFrame = null;
         ResourceCache.release(this.secondSlotA, this.secondSlotB);
         this.secondSlotA = -1;
         this.secondSlotB = -1;
      }

   }
}
