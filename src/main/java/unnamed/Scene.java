/*
 * Base for screens. It holds a growable array of BaseScreen entities with a draw order sorted by
 * priority, loads content in three stages, and updates and draws the entities each frame. Content
 * loads all at once in init. After setScene with a non-negative frame, it loads one step per tick
 * through updateLoading while paused is true instead. render draws entities in priority order with
 * the scene's own paint inserted among them, and dispose releases every entity plus the overlay
 * and panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
    public GameCanvasBase canvas;
    public SceneManager sceneManager;
    public BaseScreen[] entities = null;
    public StringTable resources = null;
    public int[] scratch = new int[5];
    protected SpriteLayer overlay;
    protected TextPanel panel;
    public ProgressBar timer;
    /**
     * order[k] is the index in entities of the k-th entity to draw; sortEntities fills it.
     */
    public int[] order;
    public int state;
    /**
     * A stage method is called again while its counter is nonzero, so it can split its work by
     * setting the counter and counting it down.
     */
    public int stage0Steps;
    public int stage1Steps;
    public int stage2Steps;
    public int elapsedTotal = 0;
    public int totalTime = 0;
    public ScriptPlayer scriptPlayer;
    public long lastTime;
    public boolean alive = true;
    public int capacity;
    /**
     * Size of the next growth; it halves each time, down to a minimum of 5.
     */
    public int growStep;
    public int frameTime;
    public int frameMs;

    public boolean paused = false;

    public Scene() {
        lastTime = System.currentTimeMillis();
        capacity = 20;
        growStep = capacity;
        // Shared singletons are read here, so GameEngine.canvas must be set before any scene is
        // built.
        canvas = GameEngine.canvas;
        sceneManager = SceneManager.getInstance();
        resources = ImageCache.getInstance().strings;
        timer = ProgressBar.getInstance();
        scriptPlayer = ScriptPlayer.getInstance();
        entities = new BaseScreen[capacity];
        order = new int[capacity];
        scratch=new int[5];
    }

    /**
     * Fills the first null slot and tells the entity its index. When the slots run out, the arrays
     * grow and the search continues into the new space. Adding the same entity twice takes two
     * slots.
     */
    public void addEntity(BaseScreen entity) {
        int i = 0;
        int slot = 0;
        do {
            if (entities[slot] == null) {
                entities[slot] = entity;
                entities[slot].setIndex(slot);
                i = 1;
            } else {
                slot++;
                if (slot == entities.length) {
                    growEntities();
                }
            }
        } while (i == 0);
    }

    /**
     * Restarts the scan after each swap (i becomes -1, then 0), giving a stable ascending sort by
     * priority. Every entry must be non-null, so this runs after trimEntities, with no gaps before
     * the last entity.
     */
    public void sortEntities() {
        for (int i = 0; i < entities.length; i++) {
            order[i] = i;
        }
        for (int i = 0; i < entities.length - 1; i++) {
            if (entities[order[i]].getPriority() > entities[order[i + 1]].getPriority()) {
                int t = order[i];
                order[i] = order[i + 1];
                order[i + 1] = t;
                i = -1;
            }
        }
    }

    protected abstract void paint(Graphics g);

    protected abstract void loadStage0();

    protected abstract void loadStage1();

    protected abstract void loadStage2();

    /**
     * Copies capacity entries, so capacity must equal entities.length. For example, capacity 20
     * and step 20 give step 10 and capacity 30, then step 5 and capacity 35, after which the step
     * stays 5.
     */
    public void growEntities() {
        if (growStep / 2 > 5) {
            growStep /= 2;
        } else {
            growStep = 5;
        }
        BaseScreen[] entries = new BaseScreen[capacity + growStep];
        System.arraycopy(entities, 0, entries, 0, capacity);
        entities = entries;
        int[] order2 = new int[capacity + growStep];
        System.arraycopy(order, 0, order2, 0, capacity);
        order = order2;
        capacity += growStep;
    }

    /**
     * Cuts both arrays after the last non-null entity, keeping any earlier nulls. growStep is set
     * to the new length, so the next growth adds half of it, at least 5.
     */
    public void trimEntities() {
        int len = 0;
        for (int i = 0; i < entities.length; i++) {
            if (entities[i] != null) {
                len = i + 1;
            }
        }
        BaseScreen[] entries = new BaseScreen[len];
        System.arraycopy(entities, 0, entries, 0, len);
        entities = entries;
        int[] order2 = new int[len];
        System.arraycopy(order, 0, order2, 0, len);
        order = order2;
        growStep = capacity = len;
    }

    protected void updateTiming() {
        frameTime = canvas.getFrameTime();
        elapsedTotal += frameTime;
        // frameMs is the measured wall-clock gap passed through GameCanvasBase.parseInt as text.
        // totalTime sums it, while elapsedTotal sums the canvas frame time.
        frameMs = GameCanvasBase.parseInt((new Long(System.currentTimeMillis() - lastTime)).toString(), 0);
        totalTime += frameMs;
        lastTime = System.currentTimeMillis();
    }

    // Runs one loading step per frame while the scene is being loaded.
    protected void updateLoading() {
        // Each stage method runs once per tick until its counter is 0. State 4 clears paused, so
        // updateFrame stops calling this method after it.
        switch (state) {
            case 0:
                loadStage0();
                if (stage0Steps == 0) {
                    ++state;
                }
                break;
            case 1:
                loadStage1();
                if (stage1Steps == 0) {
                    ++state;
                }
                break;
            case 2:
                loadStage2();
                if (stage2Steps == 0) ++state;
                break;
            case 3:
                trimEntities();
                sortEntities();
                timer.complete();
                // There is no break, so case 3 falls into case 4, and finishing and unpausing
                // happen in the same tick.
                ++state;
            case 4:
                paused = false;
                if (!scriptPlayer.isSoundEnabled()) {
                    scriptPlayer.resume();
                }
                break;
            default:
                break;
        }
    }

    protected void updateEntities() {
        // Entities read the frame time from this static field during their update.
        BaseScreen.frameDelta = frameTime;
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                if (entities[i] != null) {
                    // Visibility gates update and activity gates tick, each on its own.
                    if (entities[i].isVisible()) entities[i].update();
                    if (entities[i].isActive()) entities[i].tick();
                }
            }
        }
    }

    protected void updateFrame() {
        // While paused, no timing or entity updates run; the frame only advances loading.
        if (paused) {
            updateLoading();
            return;
        }
        updateTiming();
        updateEntities();
    }

    public void tick() {
        updateFrame();
    }

    /**
     * A negative frame leaves loading to init. Otherwise paused is set, the timer shows the frame,
     * and updateLoading runs the stages over later ticks.
     */
    public void setScene(int frame) {
        if (frame < 0) {
            paused = false;
            state = 0;
        } else {
            paused = true;
            state = 0;
            timer.setFrame(frame);
        }
    }

    public void init()
    {
        elapsedTotal = 0;
        totalTime = 0;
        lastTime = System.currentTimeMillis();
        // When paused, init loads nothing, and updateLoading does it instead.
        if (!paused) {
            // Each counter is zeroed so its stage runs at least once and repeats until the stage
            // brings the counter back to 0.
            stage0Steps = 0;
            do {
                loadStage0();
            } while (stage0Steps != 0);
            stage1Steps = 0;
            do {
                loadStage1();
            } while (stage1Steps != 0);
            stage2Steps = 0;
            do {
                loadStage2();
            } while (stage2Steps != 0);
            if (!scriptPlayer.isSoundEnabled()) {
                scriptPlayer.resume();
            }
            trimEntities();
            sortEntities();
        }
    }

    public void setClipRect(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    // Entities with priority below 40 are drawn beneath the scene's own paint, the rest above it.
    public void render(Graphics g) {
        // The clip is reset to the 176 by 220 area before any drawing.
        setClipRect(g, 0, 0, 176, 220);
        if (!paused) {
            boolean painted = false;
            if (entities != null) {
                for (int index = 0; index < order.length; index++) {
                    if (entities[order[index]] != null) {
                        // With sorted priorities 1, 21 and 56, the first two entities are drawn,
                        // paint runs because 56 follows, and then 56 is drawn. paint comes first
                        // if even the lowest priority is 40 or more, and after the last entity
                        // otherwise; the final check covers the case with no entities.
                        if (!painted && index == 0 && entities[order[index]].getPriority() >= 40) {
                            paint(g);
                            painted = true;
                        }
                        if (entities[order[index]].isVisible()) {
                            entities[order[index]].draw(g);
                        }
                        if (!painted && (index + 1 >= order.length || entities[order[index]].getPriority() < 40 && entities[order[index + 1]].getPriority() >= 40)) {
                            paint(g);
                            painted = true;
                        }
                    }
                }
            }
            if (!painted) paint(g);
        }
        // The canvas content is drawn last, even while paused.
        canvas.paintContent(g);
    }

    public void onEnter() {
    }

    public void dispose() {
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                if (entities[i] != null) {
                    entities[i].release();
                    // Slots are nulled after release, so a second dispose skips them.
                    entities[i] = null;
                }
            }
        }
        if (overlay != null) {
            overlay.release();
            overlay = null;
        }
        if (panel != null) {
            panel.release();
            panel = null;
        }
    }

}
