/*
 * A single frame of a FrameSet that keeps its index plus source offset and size. It works out the
 * drawn offset and size for a flip code, and hands drawing and hit rectangles back to the owning
 * set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteFrame extends Drawable {
   private final FrameSet bank;
   private final short index;
   public final short sourceX;
   public final short sourceY;
   public final short sourceWidth;
   public final short sourceHeight;

   SpriteFrame(FrameSet bank, int index, int[] source) {
      this.bank = bank;
      this.index = (short)index;
      this.sourceX = (short)source[0];
      this.sourceY = (short)source[1];
      this.sourceWidth = (short)source[2];
      this.sourceHeight = (short)source[3];
   }

   /**
    * Flip bit 4 swaps axes, so the x offset comes from the source y; bit 2 mirrors along x and bit
    * 1 along y. With sourceX 3, width 10 and flip 2, the result is -(3 + 10) = -13, the mirrored
    * far edge.
    */
   public int offsetX(int flip) {
      if ((flip & 4) != 0) {
         return (flip & 1) == 0 ? this.sourceY : -(this.sourceY + this.sourceHeight);
      } else {
         return (flip & 2) == 0 ? this.sourceX : -(this.sourceX + this.sourceWidth);
      }
   }

   public int offsetY(int flip) {
      if ((flip & 4) != 0) {
         return (flip & 2) == 0 ? this.sourceX : -(this.sourceX + this.sourceWidth);
      } else {
         return (flip & 1) == 0 ? this.sourceY : -(this.sourceY + this.sourceHeight);
      }
   }

   public int getWidth(int flip) {
      return (flip & 4) == 0 ? this.sourceWidth : this.sourceHeight;
   }

   public int getHeight(int flip) {
      return (flip & 4) == 0 ? this.sourceHeight : this.sourceWidth;
   }

   public void draw(Graphics g, int x, int y, int flip) {
      this.bank.draw(g, this.index, x, y, flip);
   }

   public int getBounds(int flip, int[] out, int index) {
      return this.bank.getBounds(this.index, flip, out, index);
   }

   public int getFrameCount() {
      return 1;
   }

   public int hasBounds() {
      return this.index < 0 ? 0 : this.bank.getRectCount(this.index);
   }
}
