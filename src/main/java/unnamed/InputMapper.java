/*
 * Reports whether a numbered game action is held by polling key codes on the canvas. Each action
 * maps to one key, or to several alternative keys where any one is enough. A single shared
 * instance is created lazily by getInstance, and it keeps the canvas that GameEngine.canvas held
 * when it was built.
 */
package unnamed;

public class InputMapper {
   public static InputMapper instance;
   /**
    * Read once when the instance is constructed, so replacing GameEngine.canvas later does not
    * affect an instance that already exists.
    */
   private GameCanvasBase keys = GameEngine.canvas;
   private static int activeIndex = -1;

   /**
    * Creates the instance on the first call and returns that same object on every later call.
    */
   public static InputMapper getInstance() {
      if (instance == null) {
         instance = new InputMapper();
      }

      return instance;
   }

   /**
    * Action 20, and any number outside 0 to 22, returns false. Some key codes serve several
    * actions, so one held key can satisfy more than one: key 18 answers both 2 and 14, and key 15
    * answers 13, 19 and 22.
    */
   public boolean isActionHeld(int action) {
      switch(action) {
      case 0:
         return this.keys.isKeyDown((byte) 16);
      case 1:
         return this.keys.isKeyDown((byte) 17);
      case 2:
         return this.keys.isKeyDown((byte) 18);
      case 3:
         return this.keys.isKeyDown((byte) 19);
      case 4:
         return this.keys.isKeyDown((byte) 20);
      case 5:
         return this.keys.isKeyDown((byte) 21);
      case 6:
         return this.keys.isKeyDown((byte) 22);
      case 7:
         return this.keys.isKeyDown((byte) 23);
      case 8:
         return this.keys.isKeyDown((byte) 24);
      case 9:
         return this.keys.isKeyDown((byte) 25);
      case 10:
         return this.keys.isKeyDown((byte) 10);
      case 11:
         return this.keys.isKeyDown((byte) 3);
      case 12:
         // Either key is enough: with only key 7 down, both action 12 and action 21 report true.
         if (!this.keys.isKeyDown((byte) 27) && !this.keys.isKeyDown((byte) 7)) {
            return false;
         }

         return true;
      case 13:
         if (!this.keys.isKeyDown((byte) 29) && !this.keys.isKeyDown((byte) 15)) {
            return false;
         }

         return true;
      case 14:
         if (!this.keys.isKeyDown((byte) 1) && !this.keys.isKeyDown((byte) 30) && !this.keys.isKeyDown((byte) 18)) {
            return false;
         }

         return true;
      case 15:
         if (!this.keys.isKeyDown((byte) 2) && !this.keys.isKeyDown((byte) 32) && !this.keys.isKeyDown((byte) 20)) {
            return false;
         }

         return true;
      case 16:
         if (!this.keys.isKeyDown((byte) 5) && !this.keys.isKeyDown((byte) 33) && !this.keys.isKeyDown((byte) 22)) {
            return false;
         }

         return true;
      case 17:
         if (!this.keys.isKeyDown((byte) 6) && !this.keys.isKeyDown((byte) 31) && !this.keys.isKeyDown((byte) 24)) {
            return false;
         }

         return true;
      case 18:
         if (!this.keys.isKeyDown((byte) 8) && !this.keys.isKeyDown((byte) 34) && !this.keys.isKeyDown((byte) 21)) {
            return false;
         }

         return true;
      case 19:
         if (!this.keys.isKeyDown((byte) 4) && !this.keys.isKeyDown((byte) 15)) {
            return false;
         }

         return true;
      case 20:
      default:
         return false;
      case 21:
         return this.keys.isKeyDown((byte) 7);
      case 22:
         return this.keys.isKeyDown((byte) 15);
      }
   }
}
