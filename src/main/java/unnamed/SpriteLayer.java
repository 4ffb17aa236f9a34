/*
 * A screen holding a fixed number of sprite slots that are added, moved, animated, hit-tested and
 * painted by index. The Drawable in a slot reports through getFrameCount how the slot is handled.
 * With 0 the slot swaps frames out of ResourceCache.tileFrames, with 1 it takes frames from a
 * cached FrameSet, and with 2 it wraps a SpriteAnimation that keeps its own position. Each slot
 * holds the cache slot indices acquire returned and gives them back when replaced or released.
 * setCapacity must run before any sprite is set; update advances animations and timed sequences,
 * and paint draws slots in index order, offset by the scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteLayer extends BaseScreen {
    /**
     * Holds x and y per slot. For animated slots setPosition writes to the animation instead, so
     * this entry stays at the (0,0) set when the slot was filled.
     */
    protected int[][] positions;
    /**
     * Current frame number for kinds 0 and 1, and current sequence number for kind 2.
     */
    protected int[] frames;
    /**
     * When bgColor equals bgColorEnd the background is a solid fill, otherwise a gradient between
     * the two. The constructor makes them differ until setBgColor is called.
     */
    protected int bgColor;
    protected int bgColorEnd;
    protected boolean clearBackground;
    /**
     * Slot indices into ResourceCache tables, set to -1 once released.
     */
    protected int[] tileSetIndex;
    protected int[] frameSetIndex;
    protected SpriteAnimation[] animations;
    protected Drawable[] sprites;
    /**
     * Passed to draw and to hit box lookups, and set to 0 whenever a slot is filled.
     */
    protected int[] spriteStates;
    /**
     * Rectangles as x, y, width and height in layer coordinates; the scroll is subtracted when
     * drawing. highlightColors is indexed in parallel.
     */
    protected int[][] highlightRects;
    protected int[] highlightColors;
    /**
     * Holds x, y, width and height per slot. A zero width or height means the slot has no clip of
     * its own.
     */
    protected int[][] clipBounds;
    /**
     * getSpriteRects replaces this with a new array on each call, so an array it returned is not
     * overwritten by the next call.
     */
    protected int[] scratch;
    /**
     * Optional timed sequence per slot: the frame numbers, the time left per step in
     * BaseScreen.frameDelta units, and the current step.
     */
    protected int[][] sequences;
    protected int[][] durations;
    protected int[] sequenceStep;
    /**
     * Subtracted from every drawing coordinate, which moves the view rather than the sprites.
     */
    protected int[] scrollOffset;
    /**
     * Slots below this index are updated and painted. The add methods write at this index and then
     * raise it.
     */
    protected int spriteCount;
    protected int capacity;
    /**
     * Highlights are drawn just before the sprite at this index, so that sprite and later ones
     * cover them. When no painted slot matches, highlights are drawn after all sprites.
     */
    protected int highlightIndex;

    /**
     * The per-slot arrays stay null until setCapacity is called.
     */
    public SpriteLayer() {
        this.spriteCount = 0;
        this.capacity = 0;
        this.highlightIndex = -1;
        this.clearBackground = false;
        this.bgColor = 1;
        this.bgColorEnd = this.bgColor - 1;
        this.scratch = new int[5];
        this.resetScroll();
    }

    /**
     * Creates the offset array on first use and sets both components to 0.
     */
    public void resetScroll() {
        if (this.scrollOffset == null) {
            this.scrollOffset = new int[2];
        }
        for (int i = 0; i < 2; ++i) {
            this.scrollOffset[i] = 0;
        }
    }

    /**
     * Copies the first four values, so bounds must hold at least four entries.
     */
    public void setClipBounds(int index, int[] bounds) {
        for (int i = 0; i < 4; ++i) {
            this.clipBounds[index][i] = bounds[i];
        }
    }

    /**
     * Replaces every per-slot array, which discards earlier slots without releasing their cache
     * counts. spriteCount is left as it was.
     */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
        this.sprites = new Drawable[this.capacity];
        this.spriteStates = new int[this.capacity];
        this.tileSetIndex = new int[this.capacity];
        this.frameSetIndex = new int[this.capacity];
        this.animations = new SpriteAnimation[this.capacity];
        this.positions = new int[this.capacity][2];
        this.frames = new int[this.capacity];
        this.clipBounds = new int[this.capacity][5];
        this.durations = new int[this.capacity][];
        this.sequences = new int[this.capacity][];
        this.sequenceStep = new int[this.capacity];
        for (int i = 0; i < this.capacity; ++i) {
            this.clipBounds[i][0] = 0;
            this.clipBounds[i][1] = 0;
            this.clipBounds[i][2] = 0;
            this.clipBounds[i][3] = 0;
        }
    }

    public int getCapacity() {
        return this.capacity;
    }

    public int getSpriteCount() {
        return this.spriteCount;
    }

    /**
     * Any sprite already in the slot is released first, so its cache counts drop before new ones
     * are taken. The frame set slot is read straight away, so frameSetId cannot be -1 here.
     */
    public void setTileSprite(int index, int tileId, int frameSetId, int frame, int x, int y) {
        this.releaseSprite(index);
        ResourceCache.acquire(tileId, frameSetId);
        this.tileSetIndex[index] = ResourceCache.getLastTileIndex();
        this.frameSetIndex[index] = ResourceCache.getLastFrameSetIndex();
        this.sprites[index] = ResourceCache.frameSets[this.frameSetIndex[index]].getFrame(frame);
        this.spriteStates[index] = 0;
        this.positions[index][0] = x;
        this.positions[index][1] = y;
        this.frames[index] = frame;
    }

    /**
     * There is no capacity check. Adding past the capacity throws ArrayIndexOutOfBoundsException
     * before spriteCount changes.
     */
    public void addTileSprite(int tileId, int frameSetId, int frame, int x, int y) {
        this.setTileSprite(this.spriteCount, tileId, frameSetId, frame, x, y);
        ++this.spriteCount;
    }

    /**
     * The position goes into the animation, the positions entry is zeroed, and frames holds the
     * sequence number.
     */
    public void setAnimatedSprite(int index, int tileId, int frameSetId, int sequence, int x, int y) {
        this.releaseSprite(index);
        ResourceCache.acquire(tileId, frameSetId);
        this.tileSetIndex[index] = ResourceCache.getLastTileIndex();
        this.frameSetIndex[index] = ResourceCache.getLastFrameSetIndex();
        this.animations[index] = new SpriteAnimation();
        this.animations[index].setTileSet(ResourceCache.frameSets[this.frameSetIndex[index]]);
        this.animations[index].setSequence(sequence);
        this.animations[index].setX(x);
        this.animations[index].setY(y);
        this.sprites[index] = this.animations[index];
        this.spriteStates[index] = 0;
        this.positions[index][0] = 0;
        this.positions[index][1] = 0;
        this.frames[index] = sequence;
    }

    public void addAnimatedSprite(int tileId, int frameSetId, int sequence, int x, int y) {
        this.setAnimatedSprite(this.spriteCount, tileId, frameSetId, sequence, x, y);
        ++this.spriteCount;
    }

    /**
     * Returns -1 for an empty slot or an index past the array.
     */
    public int getSpriteState(int index) {
        if (this.sprites.length > index && this.sprites[index] != null) {
            return this.spriteStates[index];
        }
        return -1;
    }

    /**
     * Empty slots are ignored, and animated slots take the position on their animation.
     */
    public void setPosition(int index, int x, int y) {
        if (this.sprites.length > index && this.sprites[index] != null) {
            if (this.sprites[index].getFrameCount() == 2) {
                this.animations[index].setX(x);
                this.animations[index].setY(y);
            }
            else {
                this.positions[index][0] = x;
                this.positions[index][1] = y;
            }
        }
    }

    /**
     * Does nothing when the frame is unchanged, so setting the current frame again never refetches
     * it. Kind 0 picks from the tile array, kind 1 from the frame set, and kind 2 switches the
     * animation sequence.
     */
    public void setFrame(int index, int frame) {
        if (this.sprites.length > index && this.sprites[index] != null && this.frames[index] != frame) {
            switch (this.sprites[index].getFrameCount()) {
                case 0: {
                    this.sprites[index] = ResourceCache.tileFrames[this.tileSetIndex[index]][frame];
                    this.frames[index] = frame;
                    break;
                }
                case 1: {
                    this.sprites[index] = ResourceCache.frameSets[this.frameSetIndex[index]].getFrame(frame);
                    this.frames[index] = frame;
                    break;
                }
                case 2: {
                    this.animations[index].setSequence(frame);
                    this.frames[index] = frame;
                    break;
                }
            }
        }
    }

    /**
     * Empty slots give 0, which looks the same as a sprite at x 0.
     */
    public int getX(int index) {
        if (this.sprites.length > index && this.sprites[index] != null) {
            if (this.sprites[index].getFrameCount() == 2) {
                return this.animations[index].getX();
            }
            return this.positions[index][0];
        }
        return 0;
    }

    /**
     * Only animated slots have a sequence length; every other case gives 0.
     */
    public int getSequenceLength(int index) {
        if (this.sprites.length > index && this.sprites[index] != null) {
            if (this.sprites[index].getFrameCount() == 2) {
                return this.animations[index].getSequenceLength();
            }
            return 0;
        }
        return 0;
    }

    public int getY(int index) {
        if (this.sprites.length > index && this.sprites[index] != null) {
            if (this.sprites[index].getFrameCount() == 2) {
                return this.animations[index].getY();
            }
            return this.positions[index][1];
        }
        return 0;
    }

    /**
     * Empty slots and indexes past the array give 0.
     */
    public int getWidth(int index) {
        if (this.sprites.length > index && this.sprites[index] != null) {
            return this.sprites[index].getWidth(0);
        }
        return 0;
    }

    public int getHeight(int index) {
        if (this.sprites.length > index && this.sprites[index] != null) {
            return this.sprites[index].getHeight(0);
        }
        return 0;
    }

    /**
     * Returns the stored frame for kinds 0 to 2, and -1 for empty slots or any other kind.
     */
    public int getFrame(int index) {
        if (this.sprites.length > index && this.sprites[index] != null) {
            switch (this.sprites[index].getFrameCount()) {
                case 0: {
                    return this.frames[index];
                }
                case 1: {
                    return this.frames[index];
                }
                case 2: {
                    return this.frames[index];
                }
                default: {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Copies both arrays so the countdown does not change the caller's durations, and restarts at
     * step 0. The loop runs over frameSequence, so frameDurations needs at least as many entries.
     */
    public void setSequence(int index, int[] frameSequence, int[] frameDurations) {
        if (this.sprites.length > index && this.sprites[index] != null) {
            this.sequences[index] = new int[frameSequence.length];
            this.durations[index] = new int[frameDurations.length];
            for (int i = 0; i < this.sequences[index].length; ++i) {
                this.sequences[index][i] = frameSequence[i];
                this.durations[index][i] = frameDurations[i];
            }
            this.sequenceStep[index] = 0;
        }
    }

    /**
     * Returns collision rectangles as records of five ints, moved into layer coordinates; an empty
     * slot yields five zeros. Kind 0 uses the bounds of tile frame 0 whichever frame is shown.
     * Kind 1 gives one record per rectangle of the current frame, and kind 2 one per rectangle the
     * animation reports.
     */
    public int[] getSpriteRects(int index) {
        this.scratch = new int[5];
        if (this.sprites.length > index && this.sprites[index] != null) {
            switch (this.sprites[index].getFrameCount()) {
                case 0: {
                    this.scratch = new int[5];
                    this.scratch[0] = ResourceCache.tileFrames[this.tileSetIndex[index]][0].boundX + this.positions[index][0];
                    this.scratch[1] = ResourceCache.tileFrames[this.tileSetIndex[index]][0].boundY + this.positions[index][1];
                    this.scratch[2] = ResourceCache.tileFrames[this.tileSetIndex[index]][0].boundWidth;
                    this.scratch[3] = ResourceCache.tileFrames[this.tileSetIndex[index]][0].boundHeight;
                    break;
                }
                case 1: {
                    this.scratch = new int[ResourceCache.frameSets[this.frameSetIndex[index]].getRectCount(this.frames[index]) * 5];
                    ResourceCache.frameSets[this.frameSetIndex[index]].getBounds(this.frames[index], 0, this.scratch, -1);
                    for (int i = 0; i < ResourceCache.frameSets[this.frameSetIndex[index]].getRectCount(this.frames[index]); ++i) {
                        // A rectangle at (2,3) inside the frame of a sprite at (40,50) becomes
                        // (42,53).
                        this.scratch[i * 5] += this.positions[index][0];
                        this.scratch[i * 5 + 1] += this.positions[index][1];
                    }
                    break;
                }
                case 2: {
                    // The count from hasBounds sizes the array before collideAt fills it.
                    this.scratch = new int[this.animations[index].hasBounds() * 5];
                    this.animations[index].collideAt(this.scratch);
                    for (int j = 0; j < this.animations[index].hasBounds(); ++j) {
                        this.scratch[j * 5] += this.animations[index].getX() + this.positions[index][0];
                        this.scratch[j * 5 + 1] += this.animations[index].getY() + this.positions[index][1];
                    }
                    break;
                }
            }
        }
        return this.scratch;
    }

    /**
     * Builds a single five-int box, which stays all zeros for an empty slot. The slot position is
     * added for every kind; for animated slots it is (0,0), and their own position is added in
     * their case.
     */
    public int[] getHitBox(int index, int boxType) {
        final int[] box = new int[5];
        if (this.sprites.length > index && this.sprites[index] != null) {
            switch (this.sprites[index].getFrameCount()) {
                case 0: {
                    // Unlike getSpriteRects, this adds the tile frame's own x and y to its bound
                    // offset.
                    box[0] = ResourceCache.tileFrames[this.tileSetIndex[index]][0].boundX + ResourceCache.tileFrames[this.tileSetIndex[index]][0].x;
                    box[1] = ResourceCache.tileFrames[this.tileSetIndex[index]][0].boundY + ResourceCache.tileFrames[this.tileSetIndex[index]][0].y;
                    box[2] = ResourceCache.tileFrames[this.tileSetIndex[index]][0].boundWidth;
                    box[3] = ResourceCache.tileFrames[this.tileSetIndex[index]][0].boundHeight;
                    break;
                }
                case 1: {
                    ResourceCache.frameSets[this.frameSetIndex[index]].getBounds(this.frames[index], this.getSpriteState(index), box, boxType);
                    break;
                }
                case 2: {
                    this.animations[index].getBounds(this.getSpriteState(index), box, boxType);
                    box[0] += this.animations[index].getX();
                    box[1] += this.animations[index].getY();
                    break;
                }
            }
            box[0] += this.positions[index][0];
            box[1] += this.positions[index][1];
        }
        return box;
    }

    public void setClearBackground(final boolean clearBackground) {
        this.clearBackground = clearBackground;
    }

    /**
     * Setting both ends equal switches paint to a solid fill.
     */
    public void setBgColor(final int bgColor) {
        this.bgColor = bgColor;
        this.bgColorEnd = this.bgColor;
    }

    /**
     * highlightColors must hold an entry for each non-null rectangle.
     */
    private void drawHighlights(final Graphics graphics) {
        if (this.highlightRects != null) {
            for (int i = 0; i < this.highlightRects.length; ++i) {
                if (this.highlightRects[i] != null) {
                    graphics.setColor(this.highlightColors[i]);
                    graphics.fillRect(this.highlightRects[i][0] - this.scrollOffset[0], this.highlightRects[i][1] - this.scrollOffset[1], this.highlightRects[i][2], this.highlightRects[i][3]);
                }
            }
        }
    }

    /**
     * Paints a fixed area 176 wide and 220 high.
     */
    public void paint(final Graphics graphics) {
        boolean highlightsDrawn = false;
        if (this.clearBackground) {
            graphics.setClip(0, 0, 176, 220);
            if (this.bgColor == this.bgColorEnd) {
                graphics.setColor(this.bgColor);
                graphics.fillRect(0, 0, 176, 220);
            }
            else {
                GameEngine.canvas.drawGradientAt(graphics, graphics.getTranslateX(), graphics.getTranslateY(), 176, 220, this.bgColor, this.bgColorEnd);
            }
        }
        for (int i = 0; i < this.spriteCount; ++i) {
            if (this.highlightIndex == i) {
                this.drawHighlights(graphics);
                highlightsDrawn = true;
            }
            if (this.sprites[i] != null) {
                // The current clip is saved and put back afterwards so one slot's clip does not
                // carry over to the next sprite.
                if (this.clipBounds[i][2] != 0 && this.clipBounds[i][3] != 0) {
                    final int clipX = graphics.getClipX();
                    final int clipY = graphics.getClipY();
                    final int clipWidth = graphics.getClipWidth();
                    final int clipHeight = graphics.getClipHeight();
                    graphics.setClip(this.clipBounds[i][0] - this.scrollOffset[0], this.clipBounds[i][1] - this.scrollOffset[1], this.clipBounds[i][2], this.clipBounds[i][3]);
                    this.sprites[i].draw(graphics, this.positions[i][0] - this.scrollOffset[0], this.positions[i][1] - this.scrollOffset[1], this.spriteStates[i]);
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                }
                else {
                    this.sprites[i].draw(graphics, this.positions[i][0] - this.scrollOffset[0], this.positions[i][1] - this.scrollOffset[1], this.spriteStates[i]);
                }
            }
        }
        // Leaves the full area as the clip for the highlights and any drawing that follows.
        graphics.setClip(0, 0, 176, 220);
        // Highlights still appear when highlightIndex is -1 or not below spriteCount.
        if (!highlightsDrawn) {
            this.drawHighlights(graphics);
        }
    }

    public void onShow() {
    }

    /**
     * Goes through updateSprites, so a subclass can change per-tick behaviour by overriding that
     * method.
     */
    public void update() {
        this.updateSprites();
    }

    public void draw(final Graphics graphics) {
        this.paint(graphics);
    }

    /**
     * With an active sequence, a step whose frame differs from the one shown only switches the
     * frame on that tick. After that the step's duration is counted down by frameDelta and the
     * step ends once it falls below zero. With 100 and a delta of 40 it reads 60, then 20, then
     * -20 on the third tick. An animated slot also ends a step when its repeat count reaches zero.
     * After the last step the slot falls to the branch without a sequence.
     */
    public void updateSprites() {
        if (!this.isPaused()) {
            for (int i = 0; i < this.spriteCount; ++i) {
                if (this.sprites[i] != null) {
                    if (this.sequences[i] != null && this.sequenceStep[i] >= 0 && this.sequenceStep[i] < this.sequences[i].length) {
                        if (this.frames[i] != this.sequences[i][this.sequenceStep[i]]) {
                            this.setFrame(i, this.sequences[i][this.sequenceStep[i]]);
                        }
                        else {
                            if (this.sprites[i].getFrameCount() == 2) {
                                this.animations[i].advance(BaseScreen.frameDelta);
                                if (this.animations[i].getRepeatCount() == 0) {
                                    ++this.sequenceStep[i];
                                    continue;
                                }
                            }
                            this.durations[i][this.sequenceStep[i]] -= BaseScreen.frameDelta;
                            if (this.durations[i][this.sequenceStep[i]] < 0) {
                                ++this.sequenceStep[i];
                            }
                        }
                    }
                    else if (this.sprites[i].getFrameCount() == 2) {
                        this.animations[i].advance(BaseScreen.frameDelta);
                        // Without a sequence, a finished animation starts the next sequence
                        // number.
                        if (this.animations[i].getRepeatCount() == 0) {
                            ++this.frames[i];
                            this.animations[i].setSequence(this.frames[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases the cache counts of every slot up to the array length and sets the indices to -1,
     * so a second call releases nothing. spriteCount is left unchanged.
     */
    public void release() {
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; ++i) {
                this.sprites[i] = null;
            }
        }
        if (this.animations != null) {
            for (int j = 0; j < this.animations.length; ++j) {
                this.animations[j] = null;
            }
        }
        if (this.frameSetIndex != null && null != this.tileSetIndex) {
            for (int k = 0; k < this.tileSetIndex.length; ++k) {
                ResourceCache.release(this.tileSetIndex[k], this.frameSetIndex[k]);
                this.frameSetIndex[k] = -1;
                this.tileSetIndex[k] = -1;
            }
        }
    }

    /**
     * Only an occupied slot gives back its cache counts, and animated slots also drop their
     * animation. An index past the array throws.
     */
    public void releaseSprite(int index) {
        if (this.sprites[index] != null) {
            ResourceCache.release(this.tileSetIndex[index], this.frameSetIndex[index]);
            switch (this.sprites[index].getFrameCount()) {
                case 2: {
                    this.animations[index] = null;
                }
                // falls through
                case 0:
                case 1: {
                    this.frameSetIndex[index] = -1;
                    this.tileSetIndex[index] = -1;
                    break;
                }
            }
            this.sprites[index] = null;
        }
    }
}
