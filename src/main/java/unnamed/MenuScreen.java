/*
 * Base scene for a list menu. The menu layer holds background tiles plus one animated sprite whose
 * frame shows the selected item, and the option layer holds two option sprites and a cursor. Two
 * text panels show a fixed title and the selected item's text. Subclasses build it with
 * loadMenuBounds, initMenu, setupOptions and setupCursor once loadStage0 has created the layers.
 * setupOptions reads the positions loadMenuBounds fills, and refreshLabels in loadStage2 needs
 * items from initMenu. handleInput cycles the selection with wrap-around and leaves for screen 1
 * on confirm.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Scene {
    protected InputMapper input;
    protected SpriteLayer menuLayer;
    protected SpriteLayer optionLayer;
    protected String[] items;
    protected TextPanel titleLabel;
    protected TextPanel valueLabel;
    protected int[] titleBounds;
    protected int[] valueBounds;
    protected int[] cursorBounds;
    protected int[] leftBounds;
    protected int[] rightBounds;
    private int menuIndex;
    private int menuRow;
    private int optionRow;
    private int optionIndex;
    private int cursorIndex;
    private int optionTop;
    private int optionBottom;
    private int optionLeft;
    private int optionRight;
    private int cursorTarget;
    private int cursorRow;
    protected int itemCount;
    protected int selectedItem;
    private int firstItemRow;

    public MenuScreen() {
        this.input = InputMapper.getInstance();
        this.itemCount = 0;
        this.selectedItem = 0;
        this.firstItemRow = 0;
        // Zero-filled bounds keep refreshLabels and setupOptions from reading null before real hit
        // boxes replace them.
        this.cursorBounds = new int[4];
        this.leftBounds = new int[4];
        this.rightBounds = new int[4];
        this.titleBounds = new int[4];
        this.valueBounds = new int[4];
    }

    protected void paint(final Graphics graphics) {
    }

    protected void loadStage0() {
        this.menuLayer = new SpriteLayer();
        this.menuLayer.setCapacity(4);
        this.menuLayer.setPriority(1);
        this.menuLayer.setClearBackground(false);
        this.addEntity(this.menuLayer);
        this.optionLayer = new SpriteLayer();
        this.optionLayer.setCapacity(3);
        this.optionLayer.setPriority(2);
        this.optionLayer.setClearBackground(false);
        this.addEntity(this.optionLayer);
    }

    protected void loadStage1() {
    }

    protected void loadStage2() {
        this.titleLabel = new TextPanel();
        this.titleLabel.setCapacity(5);
        this.titleLabel.addText("", 0, 0);
        this.titleLabel.setRowStyle(0, 0);
        this.titleLabel.setVisible(true);
        this.titleLabel.setPriority(51);
        this.addEntity(this.titleLabel);
        this.valueLabel = new TextPanel();
        this.valueLabel.setCapacity(5);
        this.valueLabel.addText("", 0, 0);
        this.valueLabel.setRowStyle(0, 1);
        this.valueLabel.setVisible(true);
        this.valueLabel.setPriority(51);
        this.addEntity(this.valueLabel);
        this.refreshLabels();
    }

    protected void loadMenuBounds(final int tileId, final int frameSetId) {
        // menuIndex is the index the next tile takes, so all four hit boxes below come from that
        // first tile, even though two more tiles follow.
        this.menuIndex = this.menuLayer.getSpriteCount();
        this.menuLayer.addTileSprite(tileId, frameSetId, 2, 88, 110);
        this.valueBounds = this.menuLayer.getHitBox(this.menuIndex, 1);
        this.menuLayer.addTileSprite(tileId, frameSetId, 4, 88, 0);
        this.menuLayer.addTileSprite(tileId, frameSetId, 5, 88, 220);
        this.titleBounds = this.menuLayer.getHitBox(this.menuIndex, 0);
        this.leftBounds = this.menuLayer.getHitBox(this.menuIndex, 2);
        this.rightBounds = this.menuLayer.getHitBox(this.menuIndex, 3);
        // Pins the title to the top and places the value directly below it: if element 3 of the
        // title box is 20, the value's y becomes 20.
        this.titleBounds[1] = 0;
        this.valueBounds[1] = this.titleBounds[1] + this.titleBounds[3];
    }

    protected void initMenu(final int tileId, final int frameSetId, final int firstItemRow, final String[] items) {
        this.items = items;
        this.itemCount = items.length;
        // The sprite index is kept so handleInput can change its frame; frame firstItemRow + i
        // shows item i.
        this.menuRow = this.menuLayer.getSpriteCount();
        this.firstItemRow = firstItemRow;
        this.menuLayer.addAnimatedSprite(tileId, frameSetId, firstItemRow, 88, 110);
    }

    protected void setupOptions(final int[][] options) {
        // Each options row is read as tile id, frame set id, initial frame and one more value; row
        // 0 builds the sprite at leftBounds and row 1 the one at rightBounds.
        this.optionLeft = options[0][3];
        this.optionRight = options[0][2];
        this.optionTop = options[1][3];
        this.optionBottom = options[1][2];
        this.optionIndex = this.optionLayer.getSpriteCount();
        this.optionLayer.addAnimatedSprite(options[0][0], options[0][1], options[0][2], this.leftBounds[0], this.leftBounds[1]);
        this.optionRow = this.optionLayer.getSpriteCount();
        this.optionLayer.addAnimatedSprite(options[1][0], options[1][1], options[1][2], this.rightBounds[0], this.rightBounds[1]);
    }

    protected void setupCursor(final int tileId, final int frameSetId, final int cursorRow, final int cursorTarget) {
        this.cursorIndex = this.optionLayer.getSpriteCount();
        this.cursorTarget = cursorTarget;
        this.cursorRow = cursorRow;
        this.optionLayer.addAnimatedSprite(tileId, frameSetId, cursorRow, 0, 220);
        // The cursor's bounds come from its own hit box 0 after it is placed at (0, 220).
        this.cursorBounds = this.optionLayer.getHitBox(this.cursorIndex, 0);
    }

    protected void handleInput() {
        // Actions are checked in the order 15, 16, 12, and at most one is handled per call. With
        // three items, moving back from item 0 wraps to item 2 and shows frame firstItemRow + 2.
        if (this.input.isActionHeld(15)) {
            --this.selectedItem;
            if (this.selectedItem < 0) {
                this.selectedItem = this.itemCount - 1;
            }
            this.menuLayer.setFrame(this.menuRow, this.firstItemRow + this.selectedItem);
            this.refreshLabels();
        } else if (this.input.isActionHeld(16)) {
            ++this.selectedItem;
            if (this.selectedItem >= this.itemCount) {
                this.selectedItem = 0;
            }
            this.menuLayer.setFrame(this.menuRow, this.firstItemRow + this.selectedItem);
            this.refreshLabels();
        } else if (this.input.isActionHeld(12)) {
            // Sets the second option sprite to frame cursorTarget before switching to screen 1.
            this.optionLayer.setFrame(this.optionRow, this.cursorTarget);
            GameEngine.screen.switchTo((short) 1);
        }
    }

    protected void onSelectionChanged() {
    }

    protected void refreshLabels() {
        // The title always shows string 26 from the scene's resources; the value shows the
        // selected item's text in the value box.
        this.titleLabel.setEntryHeight(0, this.resources.getString(26), this.titleBounds[0], this.titleBounds[1], this.titleBounds[2], this.titleBounds[3]);
        this.valueLabel.setEntryHeight(0, this.items[this.selectedItem], this.valueBounds[0], this.valueBounds[1], this.valueBounds[2], this.valueBounds[3]);
    }

    public void tick() {
        super.tick();
    }
}
