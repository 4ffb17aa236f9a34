/*
 * Makes the sprites of a SpriteLayer move as one group. Placing a sprite through moveAndDragOthers
 * or setX shifts every other slot by the same offset, and movement reported by a running animation
 * is applied to all the other slots too. It reuses the base class slot arrays and position setters
 * and changes only how a move spreads between slots.
 */
package unnamed;

public class LinkedSpriteLayer extends SpriteLayer {
   /**
    * The offset is taken before the sprite moves, so these first steps must stay in this order.
    * Moving a sprite from (10,20) to (15,18) gives dx 5 and dy -2, and every other slot shifts by
    * that. The loop covers the full capacity, and setPosition leaves empty slots alone.
    */
   public void moveAndDragOthers(int index, int x, int y) {
      int dx = x - super.getX(index);
      int dy = y - super.getY(index);
      this.setPosition(index, x, y);

      for(int i = 0; i < super.getCapacity(); ++i) {
         if (i != index) {
            this.moveBy(i, dx, dy);
         }
      }

   }

   /**
    * Shifts one slot only. It goes through setPosition, so an animated sprite updates its
    * animation rather than the positions array.
    */
   public void moveBy(int index, int dx, int dy) {
      this.setPosition(index, this.getX(index) + dx, this.getY(index) + dy);
   }

   /**
    * Keeps the current y, so the other sprites move only horizontally.
    */
   public void setX(int index, int x) {
      this.moveAndDragOthers(index, x, this.getY(index));
   }

   /**
    * setFrame skips slots that are empty or already show this frame.
    */
   public void setFrameAll(int frame) {
      for(int i = 0; i < super.getCapacity(); ++i) {
         this.setFrame(i, frame);
      }

   }

   /**
    * Times sequences and animations as the base class does. The one difference here: when no
    * sequence is active, a finished animation does not move on to the next sequence number.
    */
   public void updateSprites() {
      if (!this.isPaused()) {
         for(int i = 0; i < super.spriteCount; ++i) {
            if (super.sprites[i] != null) {
               if (super.sequences[i] != null && super.sequenceStep[i] >= 0 && super.sequenceStep[i] < super.sequences[i].length) {
                  if (super.frames[i] != super.sequences[i][super.sequenceStep[i]]) {
                     this.setFrame(i, super.sequences[i][super.sequenceStep[i]]);
                  } else {
                     if (super.sprites[i].getFrameCount() == 2) {
                        super.animations[i].advance(BaseScreen.frameDelta);
                        // Animation movement drags every other sprite along
                        if (super.animations[i].getDeltaX() != 0 || super.animations[i].getDeltaY() != 0) {
                           for(int other = 0; other < this.getCapacity(); ++other) {
                              if (other != i) {
                                 this.moveBy(other, super.animations[i].getDeltaX(), super.animations[i].getDeltaY());
                              }
                           }
                        }

                        // A zero repeat count ends the step at once, so the duration countdown
                        // below is skipped for that tick.
                        if (super.animations[i].getRepeatCount() == 0) {
                           super.sequenceStep[i]++;
                           continue;
                        }
                     }

                     // Durations are counted down in place, so a sequence plays once until
                     // setSequence supplies fresh values.
                     super.durations[i][super.sequenceStep[i]] -= BaseScreen.frameDelta;
                     if (super.durations[i][super.sequenceStep[i]] < 0) {
                        super.sequenceStep[i]++;
                     }
                  }
               } else if (super.sprites[i].getFrameCount() == 2) {
                  super.animations[i].advance(BaseScreen.frameDelta);
                  if (super.animations[i].getDeltaX() != 0 || super.animations[i].getDeltaY() != 0) {
                     for(int other = 0; other < this.getCapacity(); ++other) {
                        if (other != i) {
                           this.moveBy(other, super.animations[i].getDeltaX(), super.animations[i].getDeltaY());
                        }
                     }
                  }
               }
            }
         }
      }

   }
}
