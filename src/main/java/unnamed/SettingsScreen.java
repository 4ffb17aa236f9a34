/*
 * Settings scene with two adjustable rows and a confirm step. Row one steps xIndex through 0 to 4
 * with wrap-around, shown as the frame of board sprites 3 and 5. Row two flips the static soundOn
 * flag, tracked by yIndex and shown on board sprites 4 and 6. phase holds the focus: 1 for row
 * one, 2 for row two, 3 for confirm. Action 17 moves forward, 14 back, 15 and 16 adjust the
 * focused row, and 18 adjusts or confirms. confirmSelection starts or stops music through
 * ScriptPlayer, then switches to screen 1 or 8.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SettingsScreen extends Scene {
    InputMapper input;
    SpriteLayer boardLayer;
    SpriteLayer piecesLayer;
    int[] pieceBounds;
    int[] pieceBoundsB;
    int[] pieceBoundsC;
    int[] pieceBoundsD;
    int[] pieceBoundsE;
    int[] pieceBoundsF;
    TextPanel titleLabel;
    TextPanel labelX;
    TextPanel labelY;
    TextPanel labelZ;
    boolean fromMenu;
    boolean onFirstRow;
    int phase;
    int xIndex;
    int yIndex;
    /**
     * Static, so the choice outlives this scene and resetState reads it again the next time the
     * scene loads.
     */
    public static boolean soundOn;

    public SettingsScreen() {
        this.input = InputMapper.getInstance();
        // Decided once, from the screen shown before this one; confirmSelection returns to screen
        // 1 when it was 1 and otherwise goes to screen 8.
        if (GameEngine.screen.previousId == 1) {
            this.fromMenu = true;
        } else {
            this.fromMenu = false;
        }
        this.xIndex = 0;
        this.yIndex = 0;
        // The total of three matches the three load stages, each of which calls timer.advance
        // once.
        this.timer.setTotal(3);
    }

    public void loadStage0() {
        this.overlay = new SpriteLayer();
        this.overlay.setCapacity(3);
        this.overlay.setBgColor(0);
        this.overlay.setClearBackground(false);
        this.overlay.addTileSprite(21506, 5122, 0, 88, 110);
        this.overlay.addTileSprite(21506, 5122, 4, 88, 0);
        this.overlay.addTileSprite(21506, 5122, 5, 88, 220);
        this.boardLayer = new SpriteLayer();
        this.boardLayer.setCapacity(8);
        // Board sprite 0 is the panel. Sprites 1, 2 and 7 sit at its hit boxes, and sprites 3 to 6
        // at hit boxes of sprites 1 and 2, so those two must be added first.
        this.boardLayer.addTileSprite(5129, 5125, 7, 88, 110);
        final int[] hitBox = this.boardLayer.getHitBox(0, 1);
        this.boardLayer.addAnimatedSprite(10257, 10240, 0, hitBox[0], hitBox[1]);
        final int[] hitBox2 = this.boardLayer.getHitBox(0, 2);
        this.boardLayer.addAnimatedSprite(10257, 10240, 2, hitBox2[0], hitBox2[1]);
        final int[] hitBox3 = this.boardLayer.getHitBox(1, 6);
        this.boardLayer.addTileSprite(21509, 5124, 0, hitBox3[0], hitBox3[1]);
        final int[] hitBox4 = this.boardLayer.getHitBox(2, 6);
        this.boardLayer.addTileSprite(21509, 5124, 5, hitBox4[0], hitBox4[1]);
        final int[] hitBox5 = this.boardLayer.getHitBox(1, 5);
        this.boardLayer.addTileSprite(21509, 5124, 0, hitBox5[0], hitBox5[1]);
        final int[] hitBox6 = this.boardLayer.getHitBox(2, 5);
        this.boardLayer.addTileSprite(21509, 5124, 5, hitBox6[0], hitBox6[1]);
        final int[] hitBox7 = this.boardLayer.getHitBox(0, 3);
        this.boardLayer.addAnimatedSprite(10257, 10240, 2, hitBox7[0], hitBox7[1]);
        this.onFirstRow = true;
        this.piecesLayer = new SpriteLayer();
        this.piecesLayer.setCapacity(5);
        // Pieces take indices in add order: 0 at pieceBounds, 1 at pieceBoundsB, 2 at
        // pieceBoundsF, 3 at pieceBoundsC, 4 at pieceBoundsD. pieceBoundsE is used only as the
        // spot piece 2 moves to when row two gets focus.
        this.pieceBounds = this.boardLayer.getHitBox(1, 2);
        this.pieceBoundsB = this.boardLayer.getHitBox(1, 3);
        this.pieceBoundsC = this.boardLayer.getHitBox(2, 2);
        this.pieceBoundsD = this.boardLayer.getHitBox(2, 3);
        this.pieceBoundsF = this.boardLayer.getHitBox(1, 1);
        this.pieceBoundsE = this.boardLayer.getHitBox(2, 0);
        this.piecesLayer.addAnimatedSprite(5126, 5120, 5, this.pieceBounds[0], this.pieceBounds[1]);
        this.piecesLayer.addAnimatedSprite(5126, 5120, 7, this.pieceBoundsB[0], this.pieceBoundsB[1]);
        this.piecesLayer.addAnimatedSprite(5126, 5120, 8, this.pieceBoundsF[0], this.pieceBoundsF[1]);
        this.piecesLayer.addAnimatedSprite(5126, 5120, 8, this.pieceBoundsC[0], this.pieceBoundsC[1]);
        this.piecesLayer.addAnimatedSprite(5126, 5120, 8, this.pieceBoundsD[0], this.pieceBoundsD[1]);
        this.addEntity(this.overlay);
        this.addEntity(this.boardLayer);
        this.addEntity(this.piecesLayer);
        // Frame 0 on sprites 3 and 5 matches the initial xIndex of 0.
        this.boardLayer.setFrame(3, 0);
        this.boardLayer.setFrame(5, 0);
        this.timer.advance();
    }

    public void paint(final Graphics graphics) {
    }

    public void loadStage1() {
        this.timer.advance();
    }

    public void loadStage2() {
        this.titleLabel = new TextPanel();
        this.titleLabel.setCapacity(1);
        // Each label is placed in a board hit box: the title in panel box 0, two labels in box 4
        // of sprites 1 and 2, and the last in box 4 of sprite 7.
        final int[] hitBox = this.boardLayer.getHitBox(0, 0);
        this.titleLabel.addIndexedAligned(30, hitBox[0], hitBox[1], hitBox[2], hitBox[3]);
        this.addEntity(this.titleLabel);
        this.labelY = new TextPanel();
        this.labelY.setCapacity(1);
        this.labelY.setRowStyle(0, 1);
        final int[] hitBox2 = this.boardLayer.getHitBox(1, 4);
        this.labelY.addIndexedAligned(1, hitBox2[0], hitBox2[1], hitBox2[2], hitBox2[3]);
        this.addEntity(this.labelY);
        this.labelX = new TextPanel();
        this.labelX.setCapacity(1);
        this.labelX.setRowStyle(0, 1);
        final int[] hitBox3 = this.boardLayer.getHitBox(2, 4);
        this.labelX.addIndexedAligned(24, hitBox3[0], hitBox3[1], hitBox3[2], hitBox3[3]);
        this.addEntity(this.labelX);
        this.labelZ = new TextPanel();
        this.labelZ.setCapacity(1);
        this.labelZ.setRowStyle(0, 1);
        final int[] hitBox4 = this.boardLayer.getHitBox(7, 4);
        this.labelZ.addIndexedAligned(17, hitBox4[0], hitBox4[1], hitBox4[2], hitBox4[3]);
        this.addEntity(this.labelZ);
        // resetState runs after the board exists, since it sets frames on sprites 4 and 6.
        this.resetState();
        this.timer.advance();
    }

    /**
     * Gives ScriptPlayer a single track with one sequence and enables sound, puts focus on row
     * one, and syncs yIndex and sprites 4 and 6 with soundOn. On gives yIndex 0 and frame 5; off
     * gives yIndex 1 and frame 6.
     */
    public void resetState() {
        final int[] trackIds = { 30720 };
        final int[][] sequences = new int[1][4];
        sequences[0][0] = 0;
        ScriptPlayer.getInstance().setTrackIds(trackIds);
        ScriptPlayer.getInstance().setSequences(sequences);
        ScriptPlayer.getInstance().setSoundEnabled(true);
        this.phase = 1;
        if (SettingsScreen.soundOn) {
            this.boardLayer.setFrame(4, 5);
            this.boardLayer.setFrame(6, 5);
            this.yIndex = 0;
        } else {
            this.boardLayer.setFrame(4, 6);
            this.boardLayer.setFrame(6, 6);
            this.yIndex = 1;
        }
    }

    public void tick() {
        super.tick();
        // While the scene is paused, input is ignored for the tick.
        if (this.paused) {
            return;
        }
        this.handleInput();
        this.onTick();
    }

    public void handleInput() {
        // Actions are checked in the order 15, 16, 14, 17, 18, and at most one is handled per
        // tick; 15 and 16 do nothing on the confirm step.
        if (this.input.isActionHeld(15)) {
            if (this.phase == 3) {
                return;
            }
            // On row one the step goes to xIndex, and updateHorizontalHighlight wraps it; piece 0
            // (or piece 1 for action 16) changes frame.
            if (this.onFirstRow) {
                this.piecesLayer.setFrame(0, 4);
                --this.xIndex;
                this.updateHorizontalHighlight();
            } else {
                // On row two each step flips soundOn and moves yIndex, and the wrap keeps them in
                // step. From soundOn true and yIndex 0, action 15 gives false and -1, which
                // becomes 1 with frame 6.
                if (SettingsScreen.soundOn) {
                    SettingsScreen.soundOn = false;
                } else {
                    SettingsScreen.soundOn = true;
                }
                this.piecesLayer.setFrame(3, 4);
                --this.yIndex;
                this.updateVerticalHighlight();
            }
        } else if (this.input.isActionHeld(16)) {
            if (this.phase == 3) {
                return;
            }
            if (this.onFirstRow) {
                this.piecesLayer.setFrame(1, 6);
                ++this.xIndex;
                this.updateHorizontalHighlight();
            } else {
                if (SettingsScreen.soundOn) {
                    SettingsScreen.soundOn = false;
                } else {
                    SettingsScreen.soundOn = true;
                }
                this.piecesLayer.setFrame(4, 6);
                ++this.yIndex;
                this.updateVerticalHighlight();
            }
        } else if (this.input.isActionHeld(14)) {
            // Action 14 moves focus back one phase and does nothing in phase 1. The focused row
            // gets frames 5 and 7 on its pair of pieces while the other pair shows 8.
            switch (this.phase) {
                case 2: {
                    this.boardLayer.setFrame(1, 0);
                    this.boardLayer.setFrame(2, 2);
                    this.piecesLayer.setFrame(0, 5);
                    this.piecesLayer.setFrame(1, 7);
                    this.piecesLayer.setFrame(3, 8);
                    this.piecesLayer.setFrame(4, 8);
                    this.updateCursors();
                    // Piece 2 moves to the centre of pieceBoundsF: a box at x 40 with width 30
                    // gives 40 + 15 = 55.
                    this.piecesLayer.setPosition(2, this.pieceBoundsF[0] + this.pieceBoundsF[2] / 2, this.pieceBoundsF[1] + this.pieceBoundsF[3] / 2);
                    this.onFirstRow = true;
                    --this.phase;
                    break;
                }
                case 3: {
                    this.boardLayer.setFrame(1, 2);
                    this.boardLayer.setFrame(2, 0);
                    // Leaving the confirm step also returns sprite 7 to frame 2.
                    this.boardLayer.setFrame(7, 2);
                    this.piecesLayer.setFrame(0, 8);
                    this.piecesLayer.setFrame(1, 8);
                    this.piecesLayer.setFrame(3, 5);
                    this.piecesLayer.setFrame(4, 7);
                    this.updateCursors();
                    --this.phase;
                    break;
                }
            }
        } else if (this.input.isActionHeld(17)) {
            // Action 17 moves focus forward; phase 3 has no further step.
            switch (this.phase) {
                case 1: {
                    this.boardLayer.setFrame(1, 2);
                    this.boardLayer.setFrame(2, 0);
                    this.piecesLayer.setFrame(0, 8);
                    this.piecesLayer.setFrame(1, 8);
                    this.piecesLayer.setFrame(3, 5);
                    this.piecesLayer.setFrame(4, 7);
                    this.updateCursors();
                    this.piecesLayer.setPosition(2, this.pieceBoundsE[0] + this.pieceBoundsE[2] / 2, this.pieceBoundsE[1] + this.pieceBoundsE[3] / 2);
                    this.onFirstRow = false;
                    ++this.phase;
                    break;
                }
                case 2: {
                    // On the confirm step sprites 1 and 2 show frame 2, sprite 7 shows frame 0,
                    // and every piece except piece 2 shows frame 8.
                    this.boardLayer.setFrame(1, 2);
                    this.boardLayer.setFrame(2, 2);
                    this.boardLayer.setFrame(7, 0);
                    this.piecesLayer.setFrame(0, 8);
                    this.piecesLayer.setFrame(1, 8);
                    this.piecesLayer.setFrame(3, 8);
                    this.piecesLayer.setFrame(4, 8);
                    this.updateCursors();
                    ++this.phase;
                    break;
                }
            }
        } else if (this.input.isActionHeld(18)) {
            // Action 18 adjusts the focused row like action 16 but leaves the piece frames alone;
            // on the confirm step it applies the settings.
            switch (this.phase) {
                case 1: {
                    ++this.xIndex;
                    this.updateHorizontalHighlight();
                    break;
                }
                case 2: {
                    SettingsScreen.soundOn = !SettingsScreen.soundOn;
                    ++this.yIndex;
                    this.updateVerticalHighlight();
                    break;
                }
                case 3: {
                    this.confirmSelection();
                    break;
                }
            }
        }
    }

    public void onTick() {
    }

    /**
     * Re-reads the hit boxes of sprites 1 and 2 after each caller has changed their frames, and
     * moves sprites 3 to 6 back onto them.
     */
    public void updateCursors() {
        final int[] hitBox = this.boardLayer.getHitBox(1, 6);
        this.boardLayer.setPosition(3, hitBox[0], hitBox[1]);
        final int[] hitBox2 = this.boardLayer.getHitBox(2, 6);
        this.boardLayer.setPosition(4, hitBox2[0], hitBox2[1]);
        final int[] hitBox3 = this.boardLayer.getHitBox(1, 5);
        this.boardLayer.setPosition(5, hitBox3[0], hitBox3[1]);
        final int[] hitBox4 = this.boardLayer.getHitBox(2, 5);
        this.boardLayer.setPosition(6, hitBox4[0], hitBox4[1]);
    }

    /**
     * yIndex 0 shows frame 5 and 1 shows frame 6; -1 wraps to 1 and any other value to 0, so with
     * soundOn flipped on every step the frame follows soundOn.
     */
    public void updateVerticalHighlight() {
        switch (this.yIndex) {
            case -1: {
                this.boardLayer.setFrame(4, 6);
                this.boardLayer.setFrame(6, 6);
                this.yIndex = 1;
                break;
            }
            case 0: {
                this.boardLayer.setFrame(4, 5);
                this.boardLayer.setFrame(6, 5);
                break;
            }
            case 1: {
                this.boardLayer.setFrame(4, 6);
                this.boardLayer.setFrame(6, 6);
                break;
            }
            default: {
                this.boardLayer.setFrame(4, 5);
                this.boardLayer.setFrame(6, 5);
                this.yIndex = 0;
                break;
            }
        }
    }

    /**
     * Keeps xIndex in 0 to 4 and shows it as the frame of sprites 3 and 5: -1 wraps to 4, and 5 or
     * any other value out of range wraps to 0.
     */
    public void updateHorizontalHighlight() {
        switch (this.xIndex) {
            case -1: {
                this.xIndex = 4;
                this.boardLayer.setFrame(3, 4);
                this.boardLayer.setFrame(5, 4);
                break;
            }
            case 0: {
                this.boardLayer.setFrame(3, 0);
                this.boardLayer.setFrame(5, 0);
                break;
            }
            case 1: {
                this.boardLayer.setFrame(3, 1);
                this.boardLayer.setFrame(5, 1);
                break;
            }
            case 2: {
                this.boardLayer.setFrame(3, 2);
                this.boardLayer.setFrame(5, 2);
                break;
            }
            case 3: {
                this.boardLayer.setFrame(3, 3);
                this.boardLayer.setFrame(5, 3);
                break;
            }
            case 4: {
                this.boardLayer.setFrame(3, 4);
                this.boardLayer.setFrame(5, 4);
                break;
            }
            default: {
                this.xIndex = 0;
                this.boardLayer.setFrame(3, 0);
                this.boardLayer.setFrame(5, 0);
                break;
            }
        }
    }

    public void confirmSelection() {
        // Sound on restarts sequence 0 and resumes playback, while off stops it; the screen switch
        // follows either way.
        if (SettingsScreen.soundOn) {
            ScriptPlayer.getInstance().playSequence(0);
            ScriptPlayer.getInstance().resume();
        } else {
            ScriptPlayer.getInstance().stop();
        }
        if (this.fromMenu) {
            GameEngine.screen.switchTo((short) 1);
        } else {
            GameEngine.screen.switchTo((short) 8);
        }
    }
}
