package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shared engine state lives in static fields. Each new engine overwrites instance and resets the
 * random source, cache and dirty flag.
 */
public class GameEngine {
   public static GameCanvasBase canvas;
   public static GameEngine instance = null;
   public static SceneManager screen;
   public static ResourceCache cache;
   public static int offsetX;
   public static int offsetY;
   public static int pendingScreen;
   public static XorShiftRandom random;
   public static SlotLoader saveData;
   private boolean paused;
   public static boolean dirty;
   private boolean needsInit;

   public GameEngine(GameCanvasBase canvas) {
      GameEngine.canvas = canvas;
      random = new XorShiftRandom(System.currentTimeMillis());
      cache = new ResourceCache();
      instance = this;
      this.paused = false;
      dirty = true;
      pendingScreen = -1;
      this.needsInit = false;
   }

   public static GameEngine getInstance() {
      return instance;
   }

   public void setScreen(SceneManager screen) {
      GameEngine.screen = screen;
      this.needsInit = true;
   }

   public void update() {
      if (!this.paused && screen != null) {
         // After setScreen, the first update runs init instead of tick. Ticking starts on the
         // following update.
         if (this.needsInit) {
            screen.init();
            this.needsInit = false;
         } else {
            screen.tick();
         }
      }

   }

   public static int nextRandom() {
      // Masking the sign bit keeps the result non-negative, so callers can take a modulus safely,
      // e.g. -5 becomes 2147483643.
      return random.nextInt() & Integer.MAX_VALUE;
   }

   public void pause() {
      this.paused = true;
      if (screen != null) {
         screen.pause();
      }

   }

   public void resume() {
      this.paused = false;
      if (screen != null) {
         screen.onShow();
      }

   }

   public void suspend() {
      if (screen != null) {
         screen.onHide();
      }

   }

   public void paint(Graphics g) {
      // The clear and offset work runs only while dirty. destroy sets it again, so the next engine
      // repaints the border.
      if (dirty) {
         g.setColor(0);
         g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
         g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
         // Centres a 176x220 play area: a 240x320 canvas gives offsets 32 and 50. A smaller canvas
         // gives negative offsets.
         offsetX = (canvas.getWidth() - 176) / 2;
         offsetY = (canvas.getHeight() - 220) / 2;
         canvas.setOffset(offsetX, offsetY);
         dirty = false;
      }

      g.translate(offsetX, offsetY);
      if (screen != null) {
         screen.draw(g);
      }

      // Undoes the translation so later painting with g is in canvas coordinates again.
      g.translate(-offsetX, -offsetY);
   }

   public static void destroy() {
      canvas = null;
      if (screen != null) {
         screen.release();
         screen = null;
      }

      saveData = null;
      ResourceCache.dispose();
      cache = null;
      random = null;
      dirty = true;
   }
}
