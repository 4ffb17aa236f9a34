/*
 * Runs a MIDP game on its own thread. run waits for the first showNotify, then loops until the
 * shared static state becomes 4. Each pass handles queued hide/show requests, paces the frame,
 * delivers pending data and tasks, calls update and the GameLogic, and draws through the canvas's
 * offscreen Graphics before flushGraphics. Key callbacks record presses into one byte buffer under
 * keyLock, and swapKeyState exchanges it with the snapshot that isKeyDown reads. Static helpers
 * read and write big-endian values through shared byte buffers, format integers into
 * StringBuffers, and store byte arrays in a record store split into 4096-byte records.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// Game canvas base class with double buffering and threaded rendering.
public abstract class GameCanvasBase extends GameCanvas implements Runnable {
   /**
    * Set by the constructor; cleared only when run leaves its loop through the loop condition, not
    * through the mid-frame returns.
    */
   public static GameCanvasBase instance;
   private long startTime;
   /**
    * Started by the constructor and set to null by shutdown. dispatchState and processStateLoop
    * synchronize on it so a pending request is never cleared while another is being written.
    */
   static Thread gameThread;
   /**
    * Values the shown code uses: 0 after construction, 3 once run starts its loop, 4 after
    * shutdown, which ends the loop and makes dispatchState ignore every request.
    */
   private static volatile byte state;

   /**
    * run busy-waits on this until showNotify sets it, so no frame runs before the canvas is first
    * shown.
    */
   private static volatile boolean shown;
   private long lastFrameTime;
   protected MIDlet midlet;
   GameLogic game;
   /**
    * Queued Runnables run in FIFO order by processPendingData on the game thread, guarded by the
    * lock from getLock.
    */
   private Vector pendingTasks;
   private volatile boolean hasTasks;
   private volatile boolean hasPendingData;
   private volatile int pendingDataType;
   /**
    * A single pending payload handed to onData together with pendingDataType; a newer payload
    * replaces an undelivered one.
    */
   private volatile byte[] pendingData;
   private Object lock;
   /**
    * The read and write helpers advance these cursors with no length check, so callers must assign
    * a large enough array and reset the position before a read or write sequence.
    */
   public static byte[] inputBuffer;
   public static byte[] outputBuffer;
   public static int inputPos;
   public static int outputPos;
   /**
    * Makes updateFlags initialise needsRedraw, active and stateChanged exactly once.
    */
   private boolean flagsSet;
   boolean needsRedraw;
   private boolean active;
   private boolean stateChanged;
   private boolean sized;
   private Object keyLock = new Object();
   /**
    * Indexed by internal key slot 1..63, holding the platform key code that drives that slot.
    * setKey scans every slot, so one code can drive several slots, as -5 does for slots 8 and 9.
    * Unfilled slots stay 0 and never match, because code 0 is rejected.
    */
   private static final int[] keyMap = new int[64];
   /**
    * Per-slot key bytes: the low six bits count presses (saturating at 63), bit 64 means held and
    * the sign bit means released. keyState is the frame snapshot read by isKeyDown; prevKeyState
    * collects events from the key callbacks until swapKeyState exchanges the two.
    */
   private byte[] keyState = new byte[64];
   private byte[] prevKeyState = new byte[64];
   private int keyTickA = 1, keyTickB = 1, keyTickC = 1;
   private boolean keyChanged;
   private boolean keyChangedPrev;
   /**
    * Codes whose press does not set keyChanged; null means every press sets it.
    */
   private static int[] heldKeys;
   private static byte maxKeyValue = 63;
   private final Object frameLock = new Object();
   private static int keyMapReady;
   /**
    * Duration of the last frame in milliseconds, kept within [minFrameTime, maxFrameTime] by
    * updateFrameTiming.
    */
   private int frameTime = 10;
   private int minFrameTime = 10;
   private int maxFrameTime = 100;
   private boolean resetTiming;
   /**
    * Milliseconds by which frames have run shorter than minFrameTime, clamped to [-500, 500] and
    * paid off by sleeping.
    */
   private int timingDebt;
   /**
    * Field initialisers run in order, so this takes minFrameTime's 10 and targetFrameDelay takes
    * maxFrameTime's 100.
    */
   private int frameDelay = minFrameTime;
   private int targetFrameDelay = maxFrameTime;
   private boolean timingAdjusted;
   private boolean profiling;
   /**
    * When profiling, slot 1 holds the elapsed time, 2 the sleep credited, 3 the sleep shortfall, 4
    * the oversleep and 5 the final frameTime.
    */
   private int[] profileData;
   private int viewWidth;
   private int viewHeight;
   /**
    * Offset of the view inside the 176x220 screen; paintFrame translates by it and blacks out the
    * borders around it.
    */
   private int offsetX;
   private int offsetY;
   /**
    * -1 means no request, 1 a hide and 2 a show. It is written by dispatchState and consumed by
    * processStateLoop.
    */
   private volatile int pendingState = -1;
   private volatile boolean wasDirty;
   private volatile boolean dirty;
   /**
    * A show request takes effect only after at least 750 ms have passed since this time.
    */
   private volatile long pendingStateTime;
   /**
    * 1 while processStateLoop holds the game paused, 2 while it is running; starts at 2 so the
    * first request pauses.
    */
   private int loopState = 2;
   static {
      keyMap[1] = -1;
      keyMap[2] = -3;
      keyMap[3] = 35;       // pound
      keyMap[4] = -8;
      keyMap[5] = -4;
      keyMap[6] = -2;
      keyMap[8] = -5;
      keyMap[9] = -5;
      keyMap[10] = 42;
      for (int k = 0; k < 10; ++k) {
         keyMap[16 + k] = 48 + k;  // digits 0-9
      }

      keyMap[27] = -6;
      keyMap[29] = -7;
      keyMapReady = 1;
   }

   public abstract void render(Graphics g);
   public abstract void update();

   private Object getLock() {
      if (this.lock == null) this.lock = new Object();
      return this.lock;
   }

   /**
    * The volatile flags are checked without the lock so the usual case costs nothing. Under the
    * lock the data is delivered before the queued tasks, and each task is removed before it runs
    * so it runs at most once.
    */
   void processPendingData() {
      if (!this.hasPendingData && !this.hasTasks) return;

      synchronized (this.getLock()) {
         if (this.hasPendingData) {
            this.hasPendingData = false;
            this.onData(this.pendingDataType, this.pendingData);
            this.pendingData = null;
         }

         if (this.hasTasks && this.pendingTasks != null) {
            while (!this.pendingTasks.isEmpty()) {
               Runnable task = (Runnable)this.pendingTasks.elementAt(0);
               this.pendingTasks.removeElementAt(0);
               task.run();
            }
            this.hasTasks = false;
         }
      }
   }

   /**
    * Zero or negative durations return at once. Long sleeps yield first, and an interrupt ends the
    * sleep early without reporting it.
    */
   public static void sleepFor(int millis) {
      if (millis > 0) {
         if (millis >= 50) Thread.yield();
         try {
            Thread.sleep(millis);
         } catch (InterruptedException e) {
         }
      }
   }

   public static void writeBoolean(boolean value) {
      writeByte((byte)(value ? 1 : 0));
   }

   public static void writeByte(byte value) {
      outputBuffer[outputPos++] = value;
   }

   /**
    * Writes big-endian, most significant byte first: 0x01020304 becomes the bytes 1, 2, 3, 4 and
    * outputPos advances by 4.
    */
   public static void writeInt(int value) {
      outputBuffer[outputPos++] = (byte)(value >> 24);
      outputBuffer[outputPos++] = (byte)(value >> 16);
      outputBuffer[outputPos++] = (byte)(value >> 8);
      outputBuffer[outputPos++] = (byte)(value);
   }

   public static boolean readBoolean() {
      return readByte() != 0;
   }

   public static byte readByte() {
      return inputBuffer[inputPos++];
   }

   public static int readInt() {
      // Only the first byte keeps its sign, which fills the top eight bits; the others are masked
      // to 0..255. The bytes FF FF FF FE therefore read back as -2.
      return (inputBuffer[inputPos++] << 24) | ((inputBuffer[inputPos++] & 255) << 16) | ((inputBuffer[inputPos++] & 255) << 8) | (inputBuffer[inputPos++] & 255);
   }

   public static int parseInt(String text, int defaultValue) {
      return parseIntOr(text, defaultValue, 10);
   }

   /**
    * Integer.parseInt throws NumberFormatException for null, empty or malformed text and for a bad
    * radix; every such case returns defaultValue.
    */
   public static int parseIntOr(String text, int defaultValue, int radix) {
      int value = defaultValue;
      try {
         value = Integer.parseInt(text, radix);
      }
      catch (Exception e) {
      }

      return value;
   }

   public static void appendInt(StringBuffer buffer, int value) {
      appendIntPadded(buffer, value, 0);
   }

   public static void appendIntPadded(StringBuffer buffer, int value, int minLen) {
      appendIntAt(buffer, value, minLen, buffer.length());
   }

   /**
    * Digits are generated least significant first and each is inserted at the same pos, so the
    * final order comes out correct. The zero padding goes in at pos after the sign: (-7, minLen 3)
    * yields "-007".
    */
   public static void appendIntAt(StringBuffer buffer, int value, int minLen, int pos) {
      if (value < 0) {
         value = -value;
         buffer.insert(pos, '-');
         ++pos;
      }

      if (value < 65536) {
         do {
            // Divides by 10 without division: 52429 / 2^19 is just above 0.1. For 1234, 1234 *
            // 52429 = 64697386, and shifting right by 19 gives 123. Up to 65535 the product stays
            // below 2^32, and the unsigned shift reads it correctly even when it overflows the int
            // sign.
            int q = value * 52429 >>> 19;
            // (q << 3) + (q << 1) is q * 10, so this is the remainder digit: 1234 - 1230 gives
            // '4'.
            buffer.insert(pos, (char)(48 + (value - ((q << 3) + (q << 1)))));
            --minLen;
            value = q;
         } while (value != 0);
      } else {
         // Values of 65536 and above are inserted whole, and their length is counted against
         // minLen.
         buffer.insert(pos, value);
         minLen -= String.valueOf(value).length();
      }

      while (minLen > 0) {
         --minLen;
         buffer.insert(pos, '0');
      }
   }

   /**
    * Reads the store named by the decimal id and concatenates its records 1..n in order into one
    * array. It expects record ids to run from 1 without gaps, as saveRecord writes them into a
    * freshly created store. It returns null when the store is missing (openRecordStore throws with
    * create set to false) or on any error.
    */
   public byte[] loadRecord(int id) {
      RecordStore rs = null;
      byte[] data;
      try {
         rs = RecordStore.openRecordStore(String.valueOf(id), false);
         if (rs != null) {
            int count = rs.getNumRecords();
            int totalSize = 0;

            int offset;
            for(offset = 1; offset <= count; ++offset) {
               totalSize += rs.getRecordSize(offset);
            }

            data = new byte[totalSize];
            offset = 0;

            for(int i = 1; i <= count; ++i) {
               // getRecord returns the number of bytes it copied, which moves the write position
               // for the next record.
               offset += rs.getRecord(i, data, offset);
            }
         } else {
            data = null;
         }
      }
      catch (Throwable t) {
         data = null;
      }

      if (rs != null) {
         try {
            rs.closeRecordStore();
         }
         catch (Throwable e) {
         }
      }

      return data;
   }

   /**
    * Deletes any existing store of that name first, so null data only deletes it and still returns
    * true. An empty array leaves an empty store, which loadRecord reads back as a zero-length
    * array.
    */
   public boolean saveRecord(int id, byte[] data) {
      String name = String.valueOf(id);
      RecordStore rs = null;
      boolean success = true;
      try {
         String[] stores = RecordStore.listRecordStores();
         if (stores != null) {
            for(int i = 0; i < stores.length; ++i) {
               if (name.equals(stores[i])) {
                  RecordStore.deleteRecordStore(name);
                  break;
               }
            }
         }

         if (data != null) {
            rs = RecordStore.openRecordStore(name, true);
            int maxChunk = 4096;
            int totalLen = data.length;
            // Ceiling division: 10000 bytes gives 3 records of 4096, 4096 and 1808 bytes.
            int recordCount = (totalLen + maxChunk - 1) / maxChunk;
            int offset = 0;

            for(int i = 1; i <= recordCount; ++i) {
               int chunkLen = totalLen - offset;
               if (chunkLen > maxChunk) {
                  chunkLen = maxChunk;
               }

               rs.addRecord(data, offset, chunkLen);
               offset += chunkLen;
            }
         }
      }
      catch (Throwable e) {
         success = false;
      }

      if (rs != null) {
         try {
            rs.closeRecordStore();
         }
         catch (Throwable e) {
         }
      }

      return success;
   }

   /**
    * Only the first call has an effect; after that the flags change only through direct
    * assignment.
    */
   synchronized void updateFlags(boolean force) {
      if (!this.flagsSet) {
         this.flagsSet = true;
         this.needsRedraw = true;
         this.active = true;
         this.stateChanged = true;
      }
   }

   /**
    * The first call initialises the flags, so active reads true until setActive(false) is called.
    */
   public final boolean isActive() {
      this.updateFlags(false);
      return this.active;
   }

   public final void setActive(boolean active) {
      if (this.isActive() != active) {
         this.active = active;
         this.updateFlags(true);
      }
   }

   private void resetHookA() {}
   private void resetHookB() {}


   public static void drawGradient(Graphics g, int x, int y, int width, int height, int color1, int color2) {
      drawGradientDirected(g, x, y, width, height, color1, color2, false);
   }

   /**
    * Draws one line per row (vertical gradient) or per column (horizontal), interpolating each
    * channel linearly. Height 3 from 0x000000 to 0x0000FF gives blue values 0, 127 and 255. A zero
    * width or height draws nothing.
    */
   private static void drawGradientDirected(Graphics g, int x, int y, int width, int height, int color1, int color2, boolean horizontal) {
      if (width != 0 && height != 0) {
         int r1 = color1 >> 16 & 255;
         int g1 = color1 >> 8 & 255;
         int b1 = color1 & 255;
         int r2 = color2 >> 16 & 255;
         int g2 = color2 >> 8 & 255;
         int b2 = color2 & 255;
         int rDiff = r2 - r1;
         int gDiff = g2 - g1;
         int bDiff = b2 - b1;
         int steps = horizontal ? width : height;

         for(int t = 0; t < steps; ++t) {
            // Keeps a single line from dividing by zero and makes the last line reach color2
            // exactly.
            int denom = Math.max(1, steps - 1);
            int r = r1 + rDiff * t / denom;
            int gn = g1 + gDiff * t / denom;
            int b = b1 + bDiff * t / denom;
            g.setColor(r << 16 | gn << 8 | b);
            if (horizontal) {
               g.drawLine(x, y, x, y + height - 1);
               ++x;
            } else {
               g.drawLine(x, y, x + width - 1, y);
               ++y;
            }
         }
         return;
      }
   }

   public static void drawRgbPixels(Graphics g, int[] data, int offset, int scanlen, int x, int y, int width, int height, boolean alpha) {
      g.drawRGB(data, offset, scanlen, x, y, width, height, alpha);
   }

   public void drawGradientAt(Graphics g, int x, int y, int width, int height, int color1, int color2) {
      drawGradient(g, x, y, width, height, color1, color2);
   }

   public static void getImagePixels(Image img, int[] data, int offset, int scanlen, int x, int y, int width, int height) {
      img.getRGB(data, offset, scanlen, x, y, width, height);
   }

   /**
    * Under keyLock the event buffer becomes the snapshot. The new event buffer keeps only the held
    * bit, so counts and release marks start fresh, while the snapshot gets the held bit for any
    * slot pressed this frame. A press of a key still held from an earlier frame is not counted
    * again. isKeyDown tests the count, so after a press the snapshot reads 65 and isKeyDown is
    * true; the next swap yields 64 and false while the key is still held.
    */
   public void swapKeyState() {
      synchronized (this.keyLock) {
         beginKeyFrame();
         byte[] temp = this.keyState;
         this.keyState = this.prevKeyState;
         this.prevKeyState = temp;

         int i;
         for (i = 0; i < 64; ++i) {
            this.prevKeyState[i] = (byte)(this.keyState[i] & 64);
            if ((this.keyState[i] & 63) != 0) {
               this.keyState[i] = (byte)(this.keyState[i] | 64);
            }
         }

         this.keyChangedPrev = this.keyChanged;
         this.keyChanged = false;
         this.keyTickA = 1;
         this.keyTickB = 1;
         this.keyTickC = 1;

         clearFireKeys();
      }
   }

   /**
    * Clears the snapshot and turns every held slot in the event buffer into a plain release mark,
    * so a key held across a pause must be pressed again.
    */
   public void resetKeys() {
      synchronized (this.keyLock) {
         int i;
         for (i = 1; i < 64; ++i) {
            if ((this.keyState[i] & 64) != 0) {
               this.prevKeyState[i] = -128;
            } else {
               this.prevKeyState[i] = 0;
            }

            this.keyState[i] = 0;
         }

         this.keyChanged = false;
         this.keyChangedPrev = false;
         this.keyTickA = 1;
         this.keyTickB = 1;
         this.keyTickC = 1;
      }
   }

   public boolean isKeyDown(byte keyCode) {
      return this.hasKeyFlag(keyCode, (byte)63);
   }

   /**
    * Accepts slot numbers 1..63 and maps everything else to -1, so getKeyState reads 0 for slot 0
    * and for out-of-range codes.
    */
   private int normalizeKey(int code) {
      if (code != 0 && code < 64 && code >= 0) {
         if (code < 0) {
            code = 63 - code;
         }
      } else {
         code = -1;
      }

      return code;
   }

   private boolean hasKeyFlag(byte keyCode, byte mask) {
      return (this.getKeyState(keyCode) & mask) != 0;
   }

   private byte getKeyState(byte keyCode) {
      byte state = 0;
      int key = this.normalizeKey(keyCode);
      if (key >= 0) {
         state = this.keyState[key];
      }

      return state;
   }

   private void clearKeyEdge(byte keyCode) {
      if ((this.prevKeyState[keyCode] & 64) != 0) {
         // & -65 clears the held bit and | 128 sets the sign bit, leaving the slot marked as
         // released.
         this.prevKeyState[keyCode] = (byte)(this.prevKeyState[keyCode] & -65 | 128);
      }

   }

   /**
    * The mapped code is also what the superclass receives.
    */
   protected void keyPressed(int code) {
      int mapped = this.mapKeyCode(code);
      this.setKey(mapped, true);
      super.keyPressed(mapped);
   }

   protected void keyReleased(int code) {
      int mapped = this.mapKeyCode(code);
      this.setKey(mapped, false);
      super.keyReleased(mapped);
   }

   /**
    * Repeat events go only to the superclass and never change the press counts.
    */
   protected void keyRepeated(int code) {
      super.keyRepeated(code);
   }

   private void setKey(int code, boolean pressed) {
      if (code != 0) {
         synchronized (this.keyLock) {
            if (pressed) {
               boolean held = false;
               if (heldKeys != null) {
                  for (int i = heldKeys.length - 1; i >= 0; --i) {
                     if (code == heldKeys[i]) {
                        held = true;
                        break;
                     }
                  }
               }

               if (!held) {
                  this.keyChanged = true;
               }
            }

            for (int j = 1; j < 64; ++j) {
               // A press is ignored for a slot already held, so each physical press counts once. A
               // release is always passed on.
               if (keyMap[j] == code && (!pressed || (this.prevKeyState[j] & 64) == 0)) {
                  this.updateKey(j, pressed);
               }
            }
         }
      }
   }

   private void updateKey(int index, boolean pressed) {
      // The count survives a release, so a press and release within one frame still shows in the
      // snapshot. A release of a slot not marked held changes nothing.
      int count = (byte)(this.prevKeyState[index] & 63);
      if (pressed) {
         if (count < 63) {
            ++count;
         }
         this.prevKeyState[index] = (byte)(count | 64);
         this.keyChanged = true;
      } else if ((this.prevKeyState[index] & 64) != 0) {
         this.prevKeyState[index] = (byte)(count | -128);
      }
   }

   private int mapKeyCode(int code) { return code; }
   private void beginKeyFrame() {}

   /**
    * Slots 27 and 29 are not carried over as held: their held bit becomes a release mark, so they
    * register only in the frame of a new press.
    */
   private void clearFireKeys() {
      this.clearKeyEdge((byte)27);
      this.clearKeyEdge((byte)29);
   }

   private void resetHookC() {}
   private void resetHookD() {}
   private void resetHookE() {}
   private void resetHookF() {}

   public void setFrameDelay(int delay) {
      this.frameDelay = delay;
      this.clampFrameDelays();
   }

   public int getFrameTime() { return this.frameTime; }

   /**
    * The lower bound is at least 0 and the upper at least 1. With frameDelay 10 and
    * targetFrameDelay 100 the range is 10..100.
    */
   private void clampFrameDelays() {
      this.minFrameTime = Math.min(this.frameDelay, this.targetFrameDelay);
      this.minFrameTime = Math.max(this.minFrameTime, 0);
      this.maxFrameTime = Math.max(this.frameDelay, this.targetFrameDelay);
      this.maxFrameTime = Math.max(this.maxFrameTime, 1);
   }

   private long now() { return System.currentTimeMillis(); }

   /**
    * Each frame shorter than minFrameTime adds its shortfall to timingDebt, and once the debt
    * passes 40 the thread sleeps an eighth of it. With a minimum of 10 and 4 ms frames, the debt
    * reaches 42 on the seventh frame. It then adds back the 4 ms, sleeps 46 / 8 = 5 ms and
    * subtracts the measured total since the last frame of about 9 ms.
    */
   private void updateFrameTiming() {
      long now = this.now();
      // Set after start, resume or a hidden pass, so time spent away is not counted as a frame.
      if (this.resetTiming) {
         this.resetTiming = false;
         this.frameTime = this.minFrameTime;
         this.timingDebt = 0;
         if (this.profiling) this.timingAdjusted = true;
      } else {
         int elapsed = this.checkElapsed((int)(now - this.lastFrameTime));
         int adjusted = elapsed;
         if (adjusted < this.minFrameTime) adjusted = this.minFrameTime;

         if (this.profiling) this.profileData[1] = elapsed;

         int drift;
         if (elapsed >= 0) drift = elapsed; else drift = 0;

         // Equals minFrameTime minus elapsed for short frames and 0 once elapsed reaches the
         // minimum, so only shortfalls build debt.
         int frameTime = adjusted - drift;
         if (frameTime > 250) {
            frameTime = 250;
         } else if (frameTime < -250) {
            frameTime = -250;
         }

         this.timingDebt += frameTime;
         if (this.timingDebt > 500) {
            this.timingDebt = 500;
         } else if (this.timingDebt < -500) {
            this.timingDebt = -500;
         }

         if (this.timingDebt > 40) {
            this.timingDebt -= -drift;
            sleepFor(this.timingDebt / 8);
            now = this.now();
            // Measured from the previous frame's start, so it includes this frame's work as well
            // as the sleep; that is why the profiling branch compares it with elapsed plus
            // requested.
            int sleptActual = Math.max((int)(now - this.lastFrameTime), 0);
            if (this.profiling) {
               int requested = this.timingDebt / 8;
               int actual = this.profileData[1] + requested;
               if (sleptActual >= actual) {
                  this.profileData[4] = sleptActual - actual;
                  this.profileData[3] = 0;
               } else {
                  this.profileData[4] = 0;
                  this.profileData[3] = actual - sleptActual;
                  requested -= actual - sleptActual;
               }

               this.profileData[2] = requested;
            }

            this.timingDebt += -sleptActual;
         } else if (this.profiling) {
            this.profileData[2] = 0;
            this.profileData[4] = 0;
            this.profileData[3] = 0;
         }

         if (adjusted > this.maxFrameTime) this.frameTime = this.maxFrameTime; else this.frameTime = adjusted;

         if (this.profiling) this.profileData[5] = this.frameTime;
      }

      // Updated on every path so the next frame measures only its own interval.
      this.lastFrameTime = now;
   }

   /**
    * A gap of more than 4 seconds between frames is treated like the canvas being shown again,
    * which queues the delayed resume.
    */
   private int checkElapsed(int elapsed) {
      if (elapsed > 4000) this.dispatchState(2);
      return elapsed;
   }

   private final void beforeGameRun() {}
   private void initHookA() {}
   private void initHookB() {}
   private void initHookC() {}
   /**
    * Drawing happens in paintFrame through getGraphics and flushGraphics; this only defers to the
    * superclass.
    */
   public final void paint(Graphics g) { super.paint(g); }

   /**
    * A null Graphics only marks the frame dirty. When the view is smaller than 176x220 it
    * translates by the offset, and on frames after a repaint request it first fills the borders
    * black. For a 160x200 view, offsets are 8 and 10: rows 0-9 and 210-219 and columns 0-7 and
    * 168-175 are filled.
    */
   private void paintFrame(Graphics g) {
      if (g == null) {
         this.dirty = true;
      } else {
         int screenW = this.getDefaultWidth();
         int screenH = this.getDefaultHeight();
         boolean resized = screenW != this.viewWidth || screenH != this.viewHeight;
         if (resized) {
            if (this.wasDirty) {
               // (d + 1) >>> 1 is half the spare height rounded up, so an odd difference still
               // covers the last row.
               int h = screenH - this.viewHeight + 1 >>> 1;
               g.setColor(0);
               if (h > 0) {
                  if (this.offsetY > 0) g.fillRect(0, 0, screenW, this.offsetY);
                  g.fillRect(0, screenH - h, screenW, h);
               }

               int w = screenW - this.viewWidth + 1 >>> 1;
               if (w > 0) {
                  if (this.offsetX > 0) g.fillRect(0, this.offsetY, this.offsetX, this.viewHeight);
                  g.fillRect(screenW - w, this.offsetY, w, this.viewHeight);
               }
            }

            g.translate(this.offsetX, this.offsetY);
         }

         this.paintContent(g);
         this.render(g);
      }
   }

   /**
    * Zero or negative sizes mean the full default screen. The view is centred; the ++ before the
    * shift makes a negative odd difference round toward zero, so -5 gives -2 rather than -3.
    */
   public void setViewSize(int width, int height) {
      this.dirty = true;
      int screenW = this.getDefaultWidth();
      int screenH = this.getDefaultHeight();
      if (width <= 0) width = screenW;
      if (height <= 0) height = screenH;

      this.viewWidth = width;
      this.viewHeight = height;
      this.offsetX = screenW - this.viewWidth;
      this.offsetY = screenH - this.viewHeight;
      if (this.offsetX < 0) ++this.offsetX;
      if (this.offsetY < 0) ++this.offsetY;

      this.offsetX >>= 1;
      this.offsetY >>= 1;
      this.resetHookE();
   }

   /**
    * The clip uses translated coordinates, so render cannot draw over the borders.
    */
   public void paintContent(Graphics g) { g.setClip(0, 0, this.viewWidth, this.viewHeight); }
   /**
    * Fixed values, not queried from the canvas; paintFrame and setViewSize measure the view
    * against them.
    */
   public int getDefaultWidth() { return 176; }
   public int getDefaultHeight() { return 220; }

   public void setOffset(int x, int y) {
      this.offsetX = x;
      this.offsetY = y;
      this.resetHookE();
   }

   public void requestRepaint() { this.dirty = true; }

   /**
    * Marks the next frame dirty so paintFrame repaints the borders.
    */
   protected void sizeChanged(int w, int h) {
      this.requestRepaint();
      this.sized = true;
   }

   private void onResumeHook() {}
   private boolean shouldPause() { return false; }

   /**
    * Codes as used here: 0 start, 1 pause, 2 resume, 3 exit, 5 after resume. Exit is ignored once
    * already shut down. Start, pause and resume each restart timing, clear key state and force a
    * full repaint.
    */
   public void onLifecycle(int state) {
      if (state == 3) {
         if (GameCanvasBase.state == 4) return;
         this.shutdown();
         this.midlet.notifyDestroyed();
      } else if (state == 2) {
         sleepFor(100);
      }

      if (state == 0 || state == 1 || state == 2) {
         this.dirty = true;
         this.resetTiming = true;
         this.resetKeys();
         this.resetHookF();
      }
   }

   /**
    * State 4 ends the run loop and blocks further dispatch; clearing gameThread makes
    * processStateLoop return.
    */
   private void shutdown() {
      GameCanvasBase.state = 4;
      GameCanvasBase.gameThread = null;
      ResourceLoader.flush();
      if (this.game != null) this.game.shutdown();
   }

   public final void hideNotify() { this.dispatchState(1); }
   /**
    * Besides queuing a resume, this releases run's initial wait. The first call arrives before
    * state is 3, so its resume request is dropped.
    */
   public final void showNotify() {
      this.dispatchState(2);
      GameCanvasBase.shown = true;
   }

   /**
    * Hide (1) and show (2) are only recorded, and only while the loop is running (state 3), with
    * the request time for the show delay. Other codes go straight to onLifecycle, and everything
    * is dropped after shutdown.
    */
   public void dispatchState(int state) {
      if (GameCanvasBase.state == 4) return;
      if (state == 3) { this.onLifecycle(state); } else if (state != 1 && state != 2) {
         this.onLifecycle(state);
      } else if (GameCanvasBase.state == 3) {
         if (GameCanvasBase.gameThread == null) {
            this.pendingState = state;
            this.pendingStateTime = System.currentTimeMillis();
         } else {
            synchronized (GameCanvasBase.gameThread) {
               this.pendingState = state;
               this.pendingStateTime = System.currentTimeMillis();
            }
         }
      }
   }

   /**
    * The first pending request pauses the game once. A hide request is then simply cleared. A show
    * request waits until the canvas is visible and 750 ms have passed since the request, polling
    * every 250 ms, before resuming with codes 2 and 5. A new request arriving meanwhile keeps the
    * outer loop going.
    */
   private void processStateLoop() {
      while (this.pendingState != -1) {
         if (this.loopState != 1) {
            if (this.game != null) this.game.setState(-1);
            this.onLifecycle(1);
            this.loopState = 1;
         }

         Thread t = GameCanvasBase.gameThread;
         if (t == null) return;

         synchronized (t) {
            if (this.pendingState == 1) this.pendingState = -1;
         }

         while (this.pendingState == 2 && !this.isShown()) sleepFor(50);

         while (this.pendingState == 2 && this.isShown()) {
            long now = System.currentTimeMillis();
            int elapsed = (int)(now - this.pendingStateTime);
            if (elapsed < 750) { sleepFor(250); continue; }
            synchronized (t) {
               // Checked again under the lock because a hide may have replaced the show during the
               // wait.
               if (this.pendingState != 2) continue;
               this.pendingState = -1;
            }
            if (this.game != null) this.game.setState(-1);
            this.onLifecycle(2);
            this.loopState = 2;
            this.onLifecycle(5);
         }
      }
   }

   private final void onPauseHook() {}
   private final void onStopHook() {}
   public void onData(int type, byte[] payload) {}

   /**
    * Startup waits for shown, sets state 3 so dispatchState begins queuing, and sends the start
    * code before the first frame.
    */
   public final void run() {
      while (!GameCanvasBase.shown) sleepFor(50);

      this.resetHookA();
      this.resetHookD();
      this.initHookC();
      this.resetHookC();
      this.sized = false;
      this.shouldPause();
      Graphics g = null;
      GameCanvasBase.state = 3;
      this.onLifecycle(0);

      while (GameCanvasBase.state != 4) {
         this.onResumeHook();
         this.resetHookB();
         this.onPauseHook();
         this.processStateLoop();
         if (!this.isShown()) {
            sleepFor(100);
            // Hidden passes must not count as long frames once drawing resumes.
            this.resetTiming = true;
         } else {
            this.updateFrameTiming();
            this.onStopHook();
            this.initHookB();
            this.processPendingData();
            this.update();
            // update or the game may have triggered the exit path, which shuts the game down, so
            // nothing more runs this frame.
            if (GameCanvasBase.state == 4) return;

            if (this.game != null && this.isShown()) {
               this.beforeGameRun();
               this.game.run();
            }

            if (GameCanvasBase.state == 4) return;

            if (this.isShown()) {
               // Latched before clearing, so requests arriving during paintFrame carry over to the
               // next frame.
               this.wasDirty = this.dirty;
               this.dirty = false;
               g = this.getGraphics();
               this.paintFrame(g);
               this.flushGraphics();
            }
         }
         Thread.yield();
      }

      if (GameCanvasBase.state == 4) instance = null;
   }

   public GameCanvasBase(MIDlet midlet) {
      // super(false) keeps key events flowing to keyPressed and keyReleased.
      super(false);
      this.setFullScreenMode(true);
      this.startTime = System.currentTimeMillis();
      instance = this;
      this.midlet = midlet;
      state = 0;
      // Reset before the thread starts so run waits for this canvas's showNotify.
      shown = false;
      gameThread = new Thread(this);
      gameThread.start();
      this.clampFrameDelays();
      this.initHookA();
      // -1 selects the full default size, so the offsets are 0 and paintFrame skips the border
      // handling.
      this.setViewSize(-1, -1);
   }

}
