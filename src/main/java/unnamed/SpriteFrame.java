package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteFrame extends Drawable {
   private final FrameSet bank;
   private final short index;
   public final short sourceX;
   public final short sourceY;
   public final short sourceWidth;
   public final short sourceHeight;

   SpriteFrame(FrameSet var1, int var2, int[] var3) {
      this.bank = var1;
      this.index = (short)var2;
      this.sourceX = (short)var3[0];
      this.sourceY = (short)var3[1];
      this.sourceWidth = (short)var3[2];
      this.sourceHeight = (short)var3[3];
   }

   public int offsetX(int var1) {
      if ((var1 & 4) != 0) {
         return (var1 & 1) == 0 ? this.sourceY : -(this.sourceY + this.sourceHeight);
      } else {
         return (var1 & 2) == 0 ? this.sourceX : -(this.sourceX + this.sourceWidth);
      }
   }

   public int offsetY(int var1) {
      if ((var1 & 4) != 0) {
         return (var1 & 2) == 0 ? this.sourceX : -(this.sourceX + this.sourceWidth);
      } else {
         return (var1 & 1) == 0 ? this.sourceY : -(this.sourceY + this.sourceHeight);
      }
   }

   public int getWidth(int var1) {
      return (var1 & 4) == 0 ? this.sourceWidth : this.sourceHeight;
   }

   public int getHeight(int var1) {
      return (var1 & 4) == 0 ? this.sourceHeight : this.sourceWidth;
   }

   public void draw(Graphics var1, int var2, int var3, int var4) {
      this.bank.draw(var1, this.index, var2, var3, var4);
   }

   public int getBounds(int var1, int[] var2, int var3) {
      return this.bank.getBounds(this.index, var1, var2, var3);
   }

   public int getFrameCount() {
      return 1;
   }

   public int hasBounds() {
      return this.index < 0 ? 0 : this.bank.getRectCount(this.index);
   }
}
