/*
 * Manages one game piece drawn from three sprites: sprite 0 carries colour and category, sprite 1
 * a second animated frame, and sprite 2 a tile whose frame follows the paused state. All state is
 * packed into one integer mode, with the hundreds as category and the units digit as colour; 0
 * means hidden and 100 a bonus piece. setMode rebuilds sprites 0 and 1 from the mode and picks
 * sprite 1's frame through selectFrame. setLocked, updateFrames and updateState swap in other
 * frames, and updateSprites steps the per-sprite frame sequences held in SpriteLayer.
 */
package unnamed;

public class LevelPiece extends SpriteLayer {
    private int mode;
    private int x;
    private int y;
    private boolean dirty;
    private boolean locked;
    private boolean active;
    private boolean paused;
    private boolean bonus;

    LevelPiece(int mode) {
        // Starts at -1 so the setMode call at the end of the constructor never matches it and
        // always builds the sprites, unless the requested mode is itself -1.
        this.mode = -1;
        this.x = 0;
        this.y = 0;
        this.dirty = false;
        this.locked = false;
        this.active = false;
        this.paused = false;
        this.bonus = false;
        // Three sprites, indexed 0 to 2, which setPosition and the frame switches below address by
        // number.
        this.setCapacity(3);
        this.addAnimatedSprite(10263, 10246, 0, 0, 0);
        this.addAnimatedSprite(10266, 10249, 0, 0, 0);
        this.addTileSprite(10267, 10250, 0, 0, 0);
        this.setMode(mode);
    }

    /**
     * Replaces only the units digit: mode 305 with color 2 gives 305 - 5 + 2 = 302, keeping
     * category 3.
     */
    void setColor(int color) {
        this.setMode(this.mode - this.getColor() + color);
    }

    /**
     * Bonus pieces report 10 whatever the mode holds; otherwise the colour is the units digit,
     * e.g. 7 for mode 207.
     */
    int getColor() {
        if (this.bonus) {
            return 10;
        }
        return this.mode % 10;
    }

    /**
     * Keeps the colour and replaces everything above it: category 6 with colour 2 gives mode 602.
     */
    void setCategory(int category) {
        this.setMode(category * 100 + this.getColor());
    }

    /**
     * Sets sprite 1's frame and the layer priority for a category, or for 10 on bonus pieces.
     * Cases 1 and 3 depend on colour, so colour 2 gives 4 + 8 = 12 and 6 + 8 = 14. Values outside
     * 0 to 10 leave both unchanged.
     */
    void selectFrame(final int frame) {
        switch (frame) {
            case 0: {
                this.setFrame(1, 0);
                this.setPriority(0);
                break;
            }
            case 1: {
                this.setFrame(1, 4 + this.getColor() * 4);
                this.setPriority(1);
                break;
            }
            case 2: {
                this.setFrame(1, 3);
                this.setPriority(0);
                break;
            }
            case 3: {
                this.setFrame(1, 6 + this.getColor() * 4);
                this.setPriority(1);
                break;
            }
            case 4: {
                this.setFrame(1, 3);
                this.setPriority(0);
                break;
            }
            case 5: {
                this.setFrame(1, 4);
                this.setPriority(0);
                break;
            }
            case 6: {
                this.setFrame(1, 48);
                this.setPriority(1);
                break;
            }
            case 7: {
                this.setFrame(1, 3);
                this.setPriority(0);
                break;
            }
            case 8: {
                this.setFrame(1, 50);
                this.setPriority(1);
                break;
            }
            case 9: {
                this.setFrame(1, 3);
                this.setPriority(0);
                break;
            }
            case 10: {
                this.setFrame(1, 53);
                this.setPriority(0);
                break;
            }
        }
    }

    /**
     * Only categories 1, 3, 6 and 8 change sprite 1 when activated; other categories, and
     * deactivation, only store the flag.
     */
    void setActive(boolean active) {
        this.active = active;
        if (this.active) {
            switch (this.getCategory()) {
                case 1: {
                    this.setFrame(1, 48);
                    this.setPriority(1);
                    break;
                }
                case 6: {
                    this.setFrame(1, 44);
                    this.setPriority(1);
                    break;
                }
                case 3: {
                    this.setFrame(1, 50);
                    this.setPriority(1);
                    break;
                }
                case 8: {
                    this.setFrame(1, 46);
                    this.setPriority(1);
                    break;
                }
                case 0:
                case 2:
                case 4:
                case 5:
                case 7:
                case 9:
                default: {}
            }
        }
    }

    int getCategory() {
        return this.mode / 100;
    }

    void setMode(final int mode) {
        if (this.mode == mode) {
            return;
        }
        this.setPriority(0);
        // Mode 0 hides the piece without rebuilding its sprites.
        if (mode == 0) {
            this.bonus = false;
            this.setVisible(false);
            this.dirty = false;
        } else if (mode == 100) {
            // The bonus piece uses another frame set on sprite 0 and frame 54 on sprite 1.
            this.bonus = true;
            this.setVisible(true);
            this.dirty = false;
            this.setAnimatedSprite(0, 10269, 10252, 0, this.x, this.y);
            this.setAnimatedSprite(1, 10266, 10249, 54, this.x, this.y);
        } else {
            this.bonus = false;
            // Ordinary modes reapply the default frame sets, which the bonus branch or setLocked
            // may have replaced.
            this.setAnimatedSprite(0, 10263, 10246, 0, this.x, this.y);
            this.setAnimatedSprite(1, 10266, 10249, 0, this.x, this.y);
            this.setVisible(true);
            // frame index combines the unit digit and the hundreds category
            this.setFrame(0, mode % 10 * 10 - 10 + mode / 100);
        }
        // Modes below 10, that is category 0, also clear dirty.
        if (mode < 10) {
            this.dirty = false;
        }
        // The new mode must be stored before selectFrame, which reads colour and category from
        // this.mode. setPosition then realigns all three sprites with the stored spot.
        this.mode = mode;
        this.setPosition(this.x, this.y);
        // Bonus uses case 10 because its category of 1 would otherwise select frame 48.
        if (this.mode == 100) {
            this.selectFrame(10);
        } else {
            this.selectFrame(this.getCategory());
        }
    }

    int getMode() {
        return this.mode;
    }

    boolean isBonus() {
        return this.bonus;
    }

    boolean isHigh() {
        return this.getCategory() > 4;
    }

    /**
     * Stores the position so later sprite rebuilds in setMode, setLocked and updateFrames place
     * sprites at the same spot.
     */
    void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
        this.setPosition(0, this.x, this.y);
        this.setPosition(1, this.x, this.y);
        this.setPosition(2, this.x, this.y);
    }

    /**
     * Width and height come from sprite 0 alone.
     */
    int getWidth() {
        return this.getWidth(0);
    }

    int getHeight() {
        return this.getHeight(0);
    }

    int getX() {
        return this.x;
    }

    int getY() {
        return this.y;
    }

    boolean isDirty() {
        return this.dirty;
    }

    void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    boolean isLocked() {
        return this.locked;
    }

    /**
     * Locking gives sprites 0 and 1 the frames from updateFrames, raises priority to 6 and clears
     * dirty. Unlocking rebuilds all three sprites at frame 0 as the constructor does, without
     * reapplying the mode's frames.
     */
    void setLocked(final boolean locked) {
        this.locked = locked;
        if (locked) {
            this.updateFrames();
            this.setPriority(6);
            this.dirty = false;
        } else {
            this.setAnimatedSprite(0, 10263, 10246, 0, this.x, this.y);
            this.setAnimatedSprite(1, 10266, 10249, 0, this.x, this.y);
            this.setTileSprite(2, 10267, 10250, 0, this.x, this.y);
            this.setPriority(0);
        }
    }

    /**
     * Sprite 0 takes a frame from a block of six per colour: categories 0 to 4 use the first three
     * and 5 to 9 the last three, offset by GameEngine.nextRandom() % 3. For colour 2 and category
     * 6 that is 6 + 3 plus the remainder. Categories above 9 leave sprite 0 unchanged. Bonus
     * pieces instead use frame 13 plus nextRandom() % 3, and frame 12, from their own set.
     */
    void updateFrames() {
        if (!this.bonus) {
            switch (this.getCategory()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4: {
                    this.setAnimatedSprite(0, 10270, 10253, (this.getColor() - 1) * 6 + GameEngine.nextRandom() % 3, this.x, this.y);
                    break;
                }
                case 5:
                case 6:
                case 7:
                case 8:
                case 9: {
                    this.setAnimatedSprite(0, 10270, 10253, (this.getColor() - 1) * 6 + 3 + GameEngine.nextRandom() % 3, this.x, this.y);
                    break;
                }
            }
            // Sprite 1 gets fixed frame 2 for categories 0 and 5 and otherwise nextRandom() % 2.
            switch (this.getCategory()) {
                case 0:
                case 5: {
                    this.setAnimatedSprite(1, 10258, 10241, 2, this.x, this.y);
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9: {
                    this.setAnimatedSprite(1, 10258, 10241, GameEngine.nextRandom() % 2, this.x, this.y);
                    break;
                }
            }
        } else {
            this.setAnimatedSprite(0, 10269, 10252, 13 + GameEngine.nextRandom() % 3, this.x, this.y);
            this.setAnimatedSprite(1, 10269, 10252, 12, this.x, this.y);
        }
    }

    /**
     * True when sprite 0's animation has no repeats left.
     */
    boolean isFinished() {
        return this.animations[0].getRepeatCount() == 0;
    }

    void setPaused(final boolean paused) {
        // Acts only on a change; resuming puts sprite 2 back at frame 0, while pausing leaves its
        // frame for updateState to set.
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        if (!paused) {
            this.setFrame(2, 0);
        }
    }

    /**
     * When paused, firstSet wins over secondSet. Categories c and c + 5 share a frame, with
     * firstSet picking 1 to 3 and secondSet 4 to 6, while 2, 4, 7 and 9 show frame 0. With neither
     * flag the frame stays as it was; unpaused always resets it to 0.
     */
    void updateState(final boolean paused, final boolean firstSet, final boolean secondSet) {
        this.paused = paused;
        if (this.paused) {
            if (firstSet) {
                switch (this.getCategory()) {
                    case 0:
                    case 5: {
                        this.setFrame(2, 1);
                        break;
                    }
                    case 1:
                    case 6: {
                        this.setFrame(2, 2);
                        break;
                    }
                    case 3:
                    case 8: {
                        this.setFrame(2, 3);
                        break;
                    }
                    case 2:
                    case 4:
                    case 7:
                    case 9: {
                        this.setFrame(2, 0);
                        break;
                    }
                }
            } else if (secondSet) {
                switch (this.getCategory()) {
                    case 0:
                    case 5: {
                        this.setFrame(2, 4);
                        break;
                    }
                    case 1:
                    case 6: {
                        this.setFrame(2, 5);
                        break;
                    }
                    case 3:
                    case 8: {
                        this.setFrame(2, 6);
                        break;
                    }
                    case 2:
                    case 4:
                    case 7:
                    case 9: {
                        this.setFrame(2, 0);
                        break;
                    }
                }
            }
        } else {
            this.setFrame(2, 0);
        }
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void updateSprites() {
        // Idle layers skip the whole update.
        if (this.isIdle()) {
            return;
        }
        // step each sprite through its frame sequence
        for (int i = 0; i < this.spriteCount; ++i) {
            if (this.sprites[i] != null) {
                // Without a sequence, or with a step past its end, only two-frame sprites keep
                // animating freely.
                if (this.sequences[i] == null || this.sequenceStep[i] < 0 || this.sequenceStep[i] >= this.sequences[i].length) {
                    if (this.sprites[i].getFrameCount() == 2) {
                        this.animations[i].advance(BaseScreen.frameDelta);
                    }
                } else if (this.frames[i] != this.sequences[i][this.sequenceStep[i]]) {
                    this.setFrame(i, this.sequences[i][this.sequenceStep[i]]);
                } else {
                    // Two-frame sprites leave the step once their animation has no repeats left,
                    // and the continue skips the duration check for that tick.
                    if (this.sprites[i].getFrameCount() == 2) {
                        this.animations[i].advance(BaseScreen.frameDelta);
                        if (this.animations[i].getRepeatCount() == 0) {
                            ++this.sequenceStep[i];
                            continue;
                        }
                    }
                    // The stored duration is counted down in place; a step of 100 with a delta of
                    // 40 goes 60, 20, -20 and advances on the third counting tick.
                    this.durations[i][this.sequenceStep[i]] -= BaseScreen.frameDelta;
                    if (this.durations[i][this.sequenceStep[i]] < 0) {
                        ++this.sequenceStep[i];
                    }
                }
            }
        }
    }
}
