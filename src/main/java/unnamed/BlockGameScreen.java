/*
 * Runs one play session of a column-based block game. New rows enter at row 0, and the player
 * picks up the occupied cell nearest the bottom of a column and throws it into another column.
 * tick() drives a state machine in playState: 0 resets and seeds the board, 1 plays, 2 shows the
 * pause menu, 3 and 4 show and wait on the game-over panel, and 5 waits on the restart dialog. A
 * throw runs dropBlock, which uses mergeGroup and mergeNeighbor to lock and score matching cells;
 * later ticks clear them, close the gaps and re-check moved cells as chains. loadStage0 must run
 * before tick, since it builds the board and every layer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BlockGameScreen extends Scene {

	/**
	 * Selects the branch tick() runs: 0 reset and seed, 1 play, 2 pause menu, 3 enter game over, 4
	 * wait on game over, 5 wait on the restart dialog.
	 */
	int playState = 0;
	int pendingCount = 0;

	final int dirNone = 0;
	final int dirLeft = 1;
	final int dirRight = 2;
	final int dirUp = 3;
	final int dirDown = 4;
	final int dirFall = 5;
	
	/**
	 * Picks the overlay tile in loadStage0 and which best score showGameOver updates; only values
	 * 0 to 3 have a case in either switch.
	 */
	int variant = 0;
	
	protected InputMapper keys;
	
	/**
	 * Starting sizes only; buildBoard recomputes boardCols and boardRows from the block size and
	 * replaces both cell arrays.
	 */
	int boardCols = 6;
	int boardRows = 12;

	/**
	 * Bottom rows kept clear for the held blocks: pick-up scans, specials and highlights stop
	 * above them, and any occupied cell in row boardRows - reservedRows ends the game through
	 * isOverflowing.
	 */
	int reservedRows = 2;
	
	int blockWidth = 0;
	int blockHeight = 0;
	
	/**
	 * Indexed [row][col] with row 0 at the top of the board; new rows enter at row 0 and push the
	 * stack toward the player. Mode 0 means an empty cell.
	 */
	LevelPiece[][] cells = new LevelPiece[boardRows][boardCols];
	AnimatedSprite[][] cellOverlays = new AnimatedSprite[boardRows][boardCols];
	/**
	 * Blocks the player holds: index 0 is filled whenever something is held, index 1 only when a
	 * vertical pair was taken, so activeBlocks[1].getMode() == 0 means a single block.
	 */
	LevelPiece[] activeBlocks = new LevelPiece[2];
	/**
	 * Four sprites that play the pick-up and throw animations; sprite 3 is moved and drags the
	 * others, and tick treats its frame 94 as the landing signal.
	 */
	private LinkedSpriteLayer guide;
	
	/**
	 * Set by onDropPressed when a cell has been picked up; tick clears it once guide sprite 3
	 * reaches frame 94.
	 */
	boolean dropping = false;
	/**
	 * Set when a throw animation starts; tick calls dropBlock and clears it when guide sprite 3
	 * reaches frame 94.
	 */
	boolean placing = false;
	
	int cursorCol = 0;
	/**
	 * True while the player holds blocks, so the next drop press throws instead of picking up.
	 */
	boolean pendingDrop = false;
	
	/**
	 * Cell whose animation tick waits on before resolving; mergeGroup, dropBlock and
	 * resolveExplosions point it at the last cell they lock.
	 */
	int lastCol = 0;
	int lastRow = 0;
	/**
	 * Set while locked cells await clearing; it blocks drop presses and the timed new row.
	 */
	boolean needsResolve = false;
	
	/**
	 * Flat list of (col, row) Integer pairs pushed by collapseMarked and popped from the end in
	 * tick, so row comes off first.
	 */
	private ObjectList clearQueue = new ObjectList();
	/**
	 * Flat list of (col, row, colour) triples for chains that locked more than two extra cells;
	 * tick pops them in reverse and refills those cells with setCellValue.
	 */
	private ObjectList chainQueue = new ObjectList();
	
	/**
	 * Offset of cursor sprite 2, read from cursor sprite 1's rect in loadStage0 and added in
	 * moveCursor.
	 */
	private int nextOffsetX = 0;
	private int nextOffsetY = 0;
	
	private int stage = 1;
	
	private TextPanel stageLabel;
	private SpriteLayer cursorLayer;
	private LinkedSpriteLayer progressBar;
	private SpriteLayer gauge, frameLayer, menuLayer;
	private TextPanel menuText;
	private int menuIndex = 0;
	
	private SpriteLayer gameOverLayer;
	private TextPanel gameOverText;
	
	/**
	 * Accumulates frameTime during play; when it passes dropInterval and nothing is moving or
	 * resolving, a new row is added and it restarts at 0.
	 */
	private int idleTicks = 0;

	/**
	 * When true, tick counts timeLeft down by frameTime and shrinks the gauge bar; dropping below
	 * 1 ends the game.
	 */
	protected boolean timedMode = true;

	protected int maxTime = 30000;
	protected int timeLeft = maxTime;
	
	/**
	 * When true, awardChain adds timeBonus to timeLeft, capped at maxTime.
	 */
	protected boolean bonusOnClear = false;

	protected int timeBonus = 0;
	
	/**
	 * Clip rect of gauge sprite 1 as loaded; gaugeValues is the copy tick changes, with entry 2
	 * scaled by timeLeft / maxTime.
	 */
	private int[] gaugeMax;
	private int[] gaugeValues = new int[5];
	
	private int score = 0;
	private TextPanel scoreLabel;
	
	/**
	 * Points gathered by addBonus while cells are locked; awardChain adds them to the chain
	 * points, multiplies by the chain level and resets them.
	 */
	private int pendingBonus = 0;
	/**
	 * Multiplier for chain scoring: 1 for a throw, raised by one for each follow-up chain found
	 * after a collapse, and back to 1 when a resolve pass finds none.
	 */
	private int chainLevel = 1;

	/**
	 * When true, chains that lock more than two extra cells leave their origin cell refilled
	 * instead of cleared; see chainQueue.
	 */
	protected boolean logChains = true;
	/**
	 * Enables the mode-100 cell in fillRow, with spawnChance as the percent threshold per new row
	 * and at most one present while specialSpawned is set.
	 */
	protected boolean randomSpawn = false;
	protected int spawnChance = 1;
	
	/**
	 * True while the mode-100 cell from fillRow is on the board; clearMarks resets it when a
	 * locked bonus cell is cleared.
	 */
	private boolean specialSpawned = false;
	
	private MenuPanel menuPanel;
	private TextPanel hintText;

	/**
	 * Number of colours randomColor draws from; updateStage raises it and resetGame restores it to
	 * colorCountMax.
	 */
	private int colorCount = 4;
	private int colorCountMax = 4;
	
	protected int scorePerLevel = 3000;

	/**
	 * Stages at which updateStage adds a colour. The entry at colorCount - 4 is compared, so with
	 * 4 colours stage 3 adds a fifth, and no colour is added past stage 25.
	 */
	private int[] levelThresholds = {3, 7, 12, 18, 25};
	
	private int initialRows = 3;
	
	/**
	 * Recomputed in buildBoard to centre the columns; boardOffsetY is set in loadStage0 from the
	 * score rect before buildBoard reads it.
	 */
	private int boardOffsetX = 20;
	private int boardOffsetY = 20;
		
	/**
	 * Idle time, in frameTime units, before tick adds a new row.
	 */
	private int dropInterval = 5000;
	private int spawnColumn = 2;
	
	/**
	 * Added to pendingBonus per locked cell: the small value for unpaired cells, the large one for
	 * paired (dirty) cells.
	 */
	private int linkBonusSmall = 30;
	private int linkBonusLarge = 50;
	
	private int clearBonus = 20;
	
	/**
	 * Base chain points that awardChain picks by chain size: above 4, above 3, or otherwise.
	 */
	private int pointsSmall = 30;
	private int pointsMedium = 80;
	private int pointsLarge = 200;
	
	/**
	 * Takes the shared input mapper and sets the load timer to three steps; loadStage0, loadStage1
	 * and loadStage2 each call timer.advance() once.
	 */
	public BlockGameScreen() {
		keys = InputMapper.getInstance();
		timer.setTotal(3);
	}

protected void paint(Graphics graphics) {
}


	/**
	 * Builds every layer and registers it with addEntity. Order matters because later steps read
	 * rects of earlier sprites, and buildBoard needs boardOffsetY taken from the score rect. Rects
	 * from getSpriteRects are read in groups of five ints, at offsets 0, 5, 10, 15 and 20.
	 */
	protected void loadStage0() {
		overlay = new SpriteLayer();
		overlay.setCapacity(1);
		switch (variant) {
			case 0:
					overlay.addTileSprite(10259, 10242, 0, 88, 110);
				break;
			case 1:
					overlay.addTileSprite(10260, 10243, 0, 88, 110);
				break;
			case 2:
					overlay.addTileSprite(10261, 10244, 0, 88, 110);
				break;
			case 3:
					overlay.addTileSprite(10262, 10245, 0, 88, 110);
				break;
		}
		addEntity(overlay);
		
		// The tile is acquired first so its bounds can be read through getLastTileIndex on the
		// next line.
		ResourceCache.acquire(10268, 10251);
		
		scratch = ResourceCache.getTileBounds(ResourceCache.getLastTileIndex(), 0);
		progressBar = new LinkedSpriteLayer();
		
		// Stacks enough tiles vertically to cover 220 units: with a tile height of 20, 220 / 20 +
		// 1 = 11 tiles reach 220, and a height of 21 gives 10 + 1 = 11 tiles covering 231.
		progressBar.setCapacity(220 / scratch[3] + 1);
		for (int ri = 0; ri < progressBar.getCapacity(); ri++) {
			progressBar.addTileSprite(10268, 10251, 0, 0, scratch[3] * ri);
		}
		addEntity(progressBar);
		
		gauge = new SpriteLayer();
		gauge.setCapacity(5);
		gauge.addTileSprite(10271, 10254, 3, 88, 0);
		gauge.addTileSprite(10272, 10255, 0, 88, 0);
		if (this.timedMode)
			gauge.addTileSprite(10271, 10254, 0, 88, 0);
		else
			gauge.addTileSprite(10271, 10254, 2, 88, 0);
		gauge.addTileSprite(10271, 10254, 1, 88, 220);
		gauge.addAnimatedSprite(10271, 10254, 0, 0, 0);

		// Sprite 1 is the time bar; its full rect is kept in gaugeMax and clipped through
		// gaugeValues so tick can shorten it.
		gaugeMax = gauge.getSpriteRects(1);
		gaugeValues[0] = gaugeMax[0];
		gaugeValues[1] = gaugeMax[1];
		gaugeValues[2] = gaugeMax[2];
		gaugeValues[3] = gaugeMax[3];
		gaugeValues[4] = gaugeMax[4];
		gauge.setClipBounds(1, gaugeMax);
		addEntity(gauge);
	
		scratch = gauge.getSpriteRects(4);
	
		stageLabel = new TextPanel();
		stageLabel.setCapacity(1);
		
		stageLabel.addTextAligned("" + stage, scratch[5], scratch[6],
				scratch[7], scratch[8]);
		addEntity(stageLabel);

		scratch = gauge.getSpriteRects(2);
		scoreLabel = new TextPanel();
		scoreLabel.setCapacity(1);
		scoreLabel.addTextAligned("" + score, scratch[0], scratch[1],
				scratch[2], scratch[3]);
		scoreLabel.setEntryRightAligned(0, true);
		addEntity(scoreLabel);
		
		// The board starts at the value at offset 8 of the score rect, which buildBoard below
		// needs to compute boardRows.
		boardOffsetY = scratch[8];
	
		// Untimed modes show other frames on gauge sprites 0 and 1.
		if (!this.timedMode) {
			gauge.setFrame(0, 4);
			gauge.setFrame(1, 1);
		}
		
		buildBoard();

		cursorLayer = new SpriteLayer();
		cursorLayer.setCapacity(3);
		cursorLayer.addTileSprite(10265, 10248, 10, 0, 220);
		cursorLayer.addAnimatedSprite(10265, 10248, 0,
						  0, 220);
		scratch = cursorLayer.getSpriteRects(1);
		nextOffsetX = scratch[0];
		nextOffsetY = scratch[1];
		cursorLayer.addAnimatedSprite(10266, 10249, 3,
						  nextOffsetX, nextOffsetY);
		// Places all three cursor sprites over the spawn column, and cursorCol is set to match.
		moveCursor(this.spawnColumn);
		cursorCol = this.spawnColumn;
		addEntity(cursorLayer);

		frameLayer = new SpriteLayer();
		frameLayer.setCapacity(1);
		
		frameLayer.addAnimatedSprite(10271, 10254,
						4,
						176, 220);
		
		addEntity(frameLayer);
		
		ResourceCache.acquire(10270, 10253);
		ResourceCache.acquire(10258, 10241);
		
		// Pause menu: sprite 0 is the panel and sprites 1 to 3 are the three items, placed at the
		// panel's first three rects; frame 0 marks the selected item and frame 2 the others.
		menuLayer = new SpriteLayer();
		menuLayer.setCapacity(4);
		menuLayer.addTileSprite(5129, 5125, 0, 88, 110);
		scratch = menuLayer.getSpriteRects(0);
		menuLayer.addAnimatedSprite(10257, 10240,
						0,
						scratch[0], scratch[1]);
		menuLayer.addAnimatedSprite(10257, 10240,
						2,
						scratch[5], scratch[6]);
		menuLayer.addAnimatedSprite(10257, 10240,
						2,
						scratch[10], scratch[11]);
		
		menuLayer.setVisible(false);
		menuLayer.setPriority(10);
		addEntity(menuLayer);
		
		menuText = new TextPanel();
		menuText.setCapacity(3);
		menuText.addTextAligned(resources.getString(11), scratch[0], scratch[1],
				scratch[2], scratch[3]);
		menuText.setRowStyle(0, 0);
		menuText.addTextAligned(resources.getString(43), scratch[5], scratch[6],
				scratch[7], scratch[8]);
		menuText.setRowStyle(1, 0);
		menuText.addTextAligned(resources.getString(37), scratch[10], scratch[11],
				scratch[12], scratch[13]);
		menuText.setRowStyle(2, 0);
		menuText.setVisible(false);
		menuText.setPriority(10);
		addEntity(menuText);
		
		// Restart dialog opened from pause item 1; updateResultWait hides it again.
		menuPanel = new MenuPanel(true, false, true, true, false);
		menuPanel.setCapacity(10);
		menuPanel.setPriority(56);
		menuPanel.setSelectable(false);
		menuPanel.setVisible(false);
		menuPanel.addLabel(5129, 5125, 5, resources.getString(8), "");
		menuPanel.addOption(true, 5127, 5121, 1, 1, 1, resources.getString(15));
		menuPanel.addOption(false, 5127, 5121, 3, 3, 3, resources.getString(16));
		addEntity(menuPanel);

		hintText = new TextPanel();
		menuPanel.attachPanel(hintText);
		addEntity(hintText);
		
		gameOverLayer = new SpriteLayer();
		gameOverLayer.setCapacity(1);
		gameOverLayer.addTileSprite(5129, 5125, 6, 88, 110);

		gameOverLayer.setVisible(false);
		gameOverLayer.setPriority(10);
		addEntity(gameOverLayer);

		scratch = gameOverLayer.getSpriteRects(0);
		
		// Five rows: rows 0, 1 and 3 are fixed strings, while row 2 holds the score and row 4 the
		// best score, both rewritten by showGameOver.
		gameOverText = new TextPanel();
		gameOverText.setCapacity(5);
		gameOverText.addTextAligned(resources.getString(7), scratch[0], scratch[1],
				scratch[2], scratch[3]);
		gameOverText.setRowStyle(0, 0);
		
		gameOverText.addTextAligned(resources.getString(51), scratch[5], scratch[6],
				scratch[7], scratch[8]);
		gameOverText.setRowStyle(1, 1);
		
		gameOverText.addText(score + "", scratch[10], scratch[11]);
		gameOverText.setRowStyle(2, 0);
		
		gameOverText.addTextAligned(resources.getString(52), scratch[15], scratch[16],
				scratch[17], scratch[18]);
		gameOverText.setRowStyle(3, 1);

		gameOverText.addText("", scratch[20], scratch[21]);
		gameOverText.setRowStyle(4, 0);
		
		gameOverText.setVisible(false);
		gameOverText.setPriority(10);
		addEntity(gameOverText);
		// Reset to 0 so the first tick resets and seeds the board.
		playState = 0;
		System.out.println("loadScreen finish");
		timer.advance();
	}
	
	protected void loadStage1() {
		timer.advance();
	}
	
	protected void loadStage2() {
		timer.advance();
	}
	
	/**
	 * Opens the pause menu only during play (state 1); in any other state the call does nothing.
	 */
	public void onEnter() {
		if (playState == 1) {
			showPauseMenu();
			playState = 2;
		}
	}
	
	/**
	 * Sizes the board from the block size: a block 24 wide gives boardCols = 176 / 24 = 7 and
	 * boardOffsetX = (176 - 168) / 2 = 4, and rows fill the space from boardOffsetY down to 220.
	 * Both arrays are replaced, so nothing may hold the default-sized ones.
	 */
	private void buildBoard() {
		// The held blocks are LevelPiece(0) and supply the block size; board cells below are
		// LevelPiece(1).
		activeBlocks[0] = new LevelPiece(0);
		activeBlocks[1] = new LevelPiece(0);
		blockWidth = activeBlocks[0].getWidth();
		blockHeight = activeBlocks[0].getHeight();
		System.out.println("block size: " + blockWidth + " , " + blockHeight);
		boardCols = 176 / blockWidth;
		boardOffsetX = (176 - boardCols * blockWidth) / 2;
		boardRows = (220 - boardOffsetY) / blockHeight;
		System.out.println("board size: " + boardCols + " , " + boardRows);
		System.out.println("board offset: " + boardOffsetX + " , "
				+ boardOffsetY);
		cells = new LevelPiece[boardRows][boardCols];
		cellOverlays = new AnimatedSprite[boardRows][boardCols];
		for (int ri = 0; ri < boardRows; ri++) {
			for (int rj = 0; rj < boardCols; rj++) {
				// Every cell exists for the whole session and is emptied through mode 0 rather
				// than removed.
				cells[ri][rj] = new LevelPiece(1);
				cells[ri][rj].setPosition(boardOffsetX + blockWidth * rj,
						boardOffsetY + blockHeight * ri);
				addEntity(cells[ri][rj]);
				cellOverlays[ri][rj] = new AnimatedSprite();
				cellOverlays[ri][rj].setPosition(boardOffsetX + blockWidth * rj,
						boardOffsetY + blockHeight * ri);
				addEntity(cellOverlays[ri][rj]);
			}
		}
		// The held pair sits in the last two block rows above 220, with activeBlocks[0] on top and
		// activeBlocks[1] below it.
		activeBlocks[0].setPosition(boardOffsetX + blockWidth * this.spawnColumn,
					220 - blockHeight * 2);
		activeBlocks[1].setPosition(boardOffsetX + blockWidth * this.spawnColumn,
				 	220 - blockHeight);

		// Sprites 0 and 1 sit blockHeight apart for the two blocks; sprite 3 is the one moved by
		// the animate methods.
		guide = new LinkedSpriteLayer();
		guide.setCapacity(4);
		guide.addAnimatedSprite(10263, 10246, 94,
					0, 0);
		guide.addAnimatedSprite(10263, 10246, 94,
				0, blockHeight);
		guide.addAnimatedSprite(10266, 10249, 3,
				0, 0);
		guide.addAnimatedSprite(10263, 10246, 94,
				0, 0);
		addEntity(guide);
	}

	/**
	 * Empties every cell and the held blocks and restores counters, labels, cursor and the first
	 * four gauge values. tick state 0 calls it before spawnInitialRows, both on the first start
	 * and on restart.
	 */
	private void resetGame() {
		for (int ri = 0; ri < boardRows; ri++) {
			for (int rj = 0; rj < boardCols; rj++) {
				cells[ri][rj].setMode(0);
			}
		}
		
		activeBlocks[0].setMode(0);
		activeBlocks[1].setMode(0);
		
		updateGuide(false);
		dropping = false;
		placing = false;
		cursorCol = this.spawnColumn;
		pendingDrop = false;
		stage = 1;
		lastCol = 0;
		lastRow = 0;
		needsResolve = false;
		
		clearQueue.clear();
		chainQueue.clear();
		
		stageLabel.setEntry(0, "" + stage);
		moveCursor(cursorCol);
		resetCursorSprite();
		idleTicks = 0;
		
		timeLeft = this.maxTime;
		this.colorCount = this.colorCountMax;
		score = 0;
		scoreLabel.setEntry(0, "" + score);
		pendingBonus = 0;
		chainLevel = 1;
		specialSpawned = false;

		gaugeValues[0] = gaugeMax[0];
		gaugeValues[1] = gaugeMax[1];
		gaugeValues[2] = gaugeMax[2];
		gaugeValues[3] = gaugeMax[3];
	}

	/**
	 * Reloads all four guide sprites: true selects the images for a held bonus block, false the
	 * normal ones; the animate methods call it first and resetGame calls it with false.
	 */
	private void updateGuide(boolean mode) {
		if (!mode) {
			guide.setAnimatedSprite(0, 10263, 10246, 94,
					0, 0);
			
			guide.setAnimatedSprite(1, 10263, 10246, 94,
					0, blockHeight);
			
			guide.setAnimatedSprite(2, 10266, 10249, 3,
					0, 0);
			
			guide.setAnimatedSprite(3, 10263, 10246, 94,
					0, 0);
		}
		else {
			guide.setAnimatedSprite(0, 10269, 10252, 0,
					0, 0);
			
			guide.setAnimatedSprite(1, 10269, 10252, 12,
					0, blockHeight);
			
			guide.setAnimatedSprite(2, 10266, 10249, 3,
					0, 0);
			
			guide.setAnimatedSprite(3, 10263, 10246, 94,
					0, 0);
		}
	}

	/**
	 * Moves the progress column, the two cursor sprites at y 220 and cursor sprite 2 to column col
	 * using x = boardOffsetX + blockWidth * col; with offset 4 and width 24, column 2 is at 52.
	 */
	private void moveCursor(int col) {
		progressBar.setX(0, boardOffsetX + blockWidth * col);
		cursorLayer.setPosition(0, boardOffsetX + blockWidth * col, 220);

		cursorLayer.setPosition(1, boardOffsetX + blockWidth * col, 220);

		cursorLayer.setPosition(2,
				boardOffsetX + blockWidth * col + nextOffsetX,
				nextOffsetY);
	}

	/**
	 * A held pair uses cursor frame 10 + 2 * colour and a single uses 9 + 2 * colour, so colour 3
	 * gives 16 or 15. Sprite 2 shows frame 5 when a held block is high and 1 otherwise, while a
	 * bonus single uses frames 29 and 54. The progress column takes the colour of activeBlocks[0].
	 */
	private void updateCursorSprite() {
		if (activeBlocks[1].getMode() > 0) {
			cursorLayer.setFrame(0, 10 + activeBlocks[0].getColor() * 2);
			if (!activeBlocks[0].isHigh() && !activeBlocks[1].isHigh()) {
				cursorLayer.setFrame(2, 1);
			}
			else {
				cursorLayer.setFrame(2, 5);
			}
		}
		else {
			if (!activeBlocks[0].isBonus()) {
				cursorLayer.setFrame(0, 9 + activeBlocks[0].getColor() * 2);
				if (activeBlocks[0].isHigh()) {
					cursorLayer.setFrame(2, 5);
				}
				else {
					cursorLayer.setFrame(2, 1);
				}
			}
			else {
				cursorLayer.setFrame(0, 29);
				cursorLayer.setFrame(2, 54);
			}
		}
		cursorLayer.setFrame(1, 1);
		progressBar.setFrameAll(activeBlocks[0].getColor());
	}
	
	/**
	 * Empty-hand frames, used on reset and when a throw starts.
	 */
	private void resetCursorSprite() {
		cursorLayer.setFrame(0, 10);
		cursorLayer.setFrame(1, 1);
		cursorLayer.setFrame(2, 3);
		progressBar.setFrameAll(0);
	}

	private void spawnInitialRows() {
		for (int ri = 0; ri < this.initialRows; ri++) {
			addNewRow();
		}
	}

	/**
	 * Closes the gap at (col, row) by copying every cell with a higher row index one row toward
	 * row 0, then empties the last row. Mode, paused state and paused frame move, but the locked
	 * flag stays in its slot, which collapseMarked relies on.
	 */
	private void dropColumnAbove(int col, int row) {
		for (int ri = row + 1; ri < this.boardRows; ri++) {
			// A paired cell that moves loses its link. For a horizontal pair, the partner in the
			// neighbouring column does not move and is unlinked as well.
			if (cells[ri][col].isDirty()) {
				// Unlink the other half of a horizontal pair
				switch (cells[ri][col].getCategory()) {
					case 3:
						clearCellFlag(col + 1, ri);
						break;
					case 4:
						clearCellFlag(col - 1, ri);
						break;
					case 8:
						clearCellFlag(col + 1, ri);
						break;
					case 9:
						clearCellFlag(col - 1, ri);
						break;
					default:
						break;
				}
				clearCellFlag(col, ri);
			}
			cells[ri - 1][col].setMode(cells[ri][col].getMode());
			cells[ri - 1][col].setPaused(cells[ri][col].isPaused());
			if (cells[ri - 1][col].isPaused()) {
				cells[ri - 1][col].setFrame(2, cells[ri][col].getFrame(2));
			}
		}
		// The last row has nothing below it to copy from, so it is emptied.
		cells[boardRows - 1][col].setMode(0);
		cells[boardRows - 1][col].setDirty(false);
		cells[boardRows - 1][col].setPaused(false);
	}
	
	/**
	 * Returns the highest row index holding an occupied cell in col, which is the cell nearest the
	 * player, or -1 for an empty column.
	 */
	private int findTopRow(int col) {
		for (int ri = boardRows - 1; ri > -1; ri--) {
			if (cells[ri][col].getMode() > 0) {
				return ri;
			}
		}
		return -1;
	}
	
	/**
	 * Shifts every column one row toward the player below startRow. It works from the bottom up so
	 * that no cell is copied twice, and the bottom row is overwritten. Only occupied cells are
	 * copied, which relies on columns staying packed toward row 0, as dropColumnAbove and
	 * stackInColumn keep them.
	 */
	private void pushRowsDown(int startRow) {
		for (int rj = 0; rj < boardCols; rj++) {
			for (int ri = boardRows - 1; ri > startRow; ri--) {
				if (cells[ri - 1][rj].getMode() > 0) {
					cells[ri][rj].setMode(cells[ri - 1][rj].getMode());
					cells[ri][rj].setFrame(1, cells[ri - 1][rj].getFrame(1));
					cells[ri][rj].setDirty(cells[ri - 1][rj].isDirty());
					cells[ri][rj].setPaused(cells[ri - 1][rj].isPaused());
					
					if (cells[ri][rj].isPaused()) {
						cells[ri][rj].setFrame(2, cells[ri - 1][rj].getFrame(2));
					}
				}
			}
		}
		sortEntities();
	}

	/**
	 * All columns move one row toward the player first, so row 0 is free to be refilled.
	 */
	private void addNewRow() {
		pushRowsDown(0);
		fillRow(0);
	}

	/**
	 * At most one mode-100 cell is placed per row, and none while specialSpawned is set. With
	 * spawnChance 1, only a roll remainder of 0 qualifies, and its column is random. Every other
	 * cell gets a colour from randomColor.
	 */
	private void fillRow(int row) {
		int prob = 0;
		int hcol = 0;
		if ((!this.specialSpawned) && this.randomSpawn) {
			prob = GameEngine.nextRandom();
			prob = (prob % 100 < this.spawnChance) ? 1 : 0;
			if (prob != 0) {
				hcol = GameEngine.nextRandom() % boardCols;
				this.specialSpawned = true;
			}
		}
		for (int ri = 0; ri < boardCols; ri++) {
			if (prob != 0 && ri == hcol) {
				cells[row][ri].setMode(100);
			}
			else {
				cells[row][ri].setMode(this.randomColor());
			}
		}
	}

	/**
	 * Colours run from 1 to colorCount, leaving 0 for empty; with 4 colours the result is 1 to 4.
	 */
	private int randomColor() {
		return (GameEngine.nextRandom() % (this.colorCount)) + 1;
	}

	/**
	 * Unlinks a cell from its pair: category 5 if the cell is high, 0 otherwise, and dirty
	 * cleared.
	 */
	private void clearCellFlag(int col, int row) {
		if (cells[row][col].isHigh()) {
			cells[row][col].setCategory(5);
		}
		else {
			cells[row][col].setCategory(0);
		}
		cells[row][col].setDirty(false);
	}

	/**
	 * Picks up the occupied cell nearest the player in col, scanning up from the last non-reserved
	 * row. It moves the cell into activeBlocks, empties it on the board and starts the pick-up
	 * animation. For an empty column it returns false and changes nothing.
	 */
	private boolean tryPlaceColumn(int col) {
		for (int ri = boardRows - this.reservedRows - 1; ri > -1; ri--) {
			if (cells[ri][col].getMode() > 0) {
				// A cell reporting isBonus(), below row 0, is taken as a mode-100 held block.
				if ((ri > 0) && cells[ri][col].isBonus()) {
					activeBlocks[0].setMode(100);
					animateFall(true, col, ri);
			    	cells[ri][col].setMode(0);
				}
				else if (ri > 0 && (cells[ri][col].getCategory() == 2 ||
									cells[ri][col].getCategory() == 7)) {
					// Lower half of a vertical pair: take both halves
					activeBlocks[0].setMode(cells[ri - 1][col].getMode());
					activeBlocks[1].setMode(cells[ri][col].getMode());
					animateFall(false, col, ri);
				 	cells[ri - 1][col].setMode(0);
					cells[ri][col].setMode(0);
				}
				else if (cells[ri][col].isDirty()) {
					switch (cells[ri][col].getCategory()) {
						case 3:
							activeBlocks[0].setMode(cells[ri][col].getMode());
							activeBlocks[0].setCategory(0);
							clearCellFlag(col + 1, ri);
							break;
						case 4:
							activeBlocks[0].setMode(cells[ri][col].getMode());
							activeBlocks[0].setCategory(0);
							clearCellFlag(col - 1, ri);
							break;
						case 8:
							activeBlocks[0].setMode(cells[ri][col].getMode());
							activeBlocks[0].setCategory(5);
							clearCellFlag(col + 1, ri);
							break;
						case 9:
							activeBlocks[0].setMode(cells[ri][col].getMode());
							activeBlocks[0].setCategory(5);
							clearCellFlag(col - 1, ri);
							break;
						// Any other category on a dirty cell is logged, and the cell is taken
						// alone with category 0.
						default:
							System.out.println("Error case hard fix");
							System.out.println("j:" + ri + ", posX:" + col);
							System.out.println("00:" + cells[ri][col]
							                                    .getMode());
							System.out.println("01:" + cells[ri][col]
							                                    .getCategory());
							System.out.println("02:" + cells[ri][col]
							                                    .isDirty());
							activeBlocks[0].setMode(cells[ri][col].getMode());
							activeBlocks[0]
									.setCategory(0);
							break;
					}
					animateFall(true, col, ri);
					cells[ri][col].setMode(0);
				}
				else {
					activeBlocks[0].setMode(cells[ri][col].getMode());
					animateFall(true, col, ri);
					cells[ri][col].setMode(0);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Refills a cell that clearMarks emptied, giving it the chain's colour and category 5 and
	 * releasing the lock; the release keeps collapseMarked from removing it.
	 */
	private void setCellValue(int col, int row, int val) {
		cells[row][col].setLocked(false);
		cells[row][col].setColor(val);
		cells[row][col].setCategory(5);
	}

	/**
	 * Animates the pick-up from (col, row) to the held position, with all four sprites sharing the
	 * durations. The first step lasts fallTime * (boardRows - reservedRows - row - 1) / 2, so a
	 * farther cell falls longer: 10 rows, 2 reserved and row 3 give 2 * fallTime. The second step
	 * lasts 50, and sprite 3 ends on frame 94, which tick waits for.
	 */
	private void animateFall(boolean single, int col, int row) {
		boolean bonus = activeBlocks[0].isBonus();
		int fallFrame = 90;
		if (!single)
			fallFrame = 91;
		int landFrame = 94;
		updateGuide(bonus);
		guide.moveAndDragOthers(3, cells[row][col].getX(),
			cells[row][col].getY());
		guide.setFrame(3, fallFrame);
		int fallTime = guide.getSequenceLength(3);
		int[] frames = {fallFrame, landFrame};
		int[] durations = {fallTime * (this.boardRows - this.reservedRows - row - 1) / 2, 50};
		guide.setSequence(3, frames, durations);
		frames[0] = activeBlocks[0].getFrame(0);
		// A held bonus shows frame 0, then 12, instead of its own image.
		if (bonus) {
			frames[0] = 0;
			landFrame = 12;
		}
			frames[1] = landFrame;
			guide.setSequence(0, frames, durations);
		// A single block gives sprite 1 the landing frame for both steps; a pair gives it
		// activeBlocks[1]'s image first.
		if (single) {
			frames[0] = landFrame;
			frames[1] = landFrame;
			guide.setSequence(1, frames, durations);
		}
		else {
			frames[0] = activeBlocks[1].getFrame(0);
			frames[1] = landFrame;

			guide.setSequence(1, frames, durations);
		}
		if (!bonus) {
			frames[0] = activeBlocks[0].getFrame(1);
			frames[1] = 3;
		}
		else {
			frames[0] = 54;
			frames[1] = 3;
		}

		guide.setSequence(2, frames, durations);
	}

	/**
	 * Animates the throw into col. The row argument is replaced by findTopRow(col), and sprite 3
	 * is placed (10 + row + 1) block heights below row 0's y. The fall step lasts 5 * fallTime and
	 * the next step 5000; sprite 3 reaches frame 94 when the fall step ends, which is what tick
	 * waits for.
	 */
	private void animateDrop(boolean single, int col, int row) {
		boolean bonus = activeBlocks[0].isBonus();
		row = findTopRow(col);
		int fallFrame = 92;
		if (!single)
			fallFrame = 93;
		int landFrame = 94;
		updateGuide(bonus);
		guide.moveAndDragOthers(3, cells[0][col].getX(),
					cells[0][col].getY() + blockHeight * (10 + row + 1));
		
		guide.setFrame(3, fallFrame);
		int fallTime = guide.getSequenceLength(3);
		int[] frames = {fallFrame, landFrame};
		int[] durations = {fallTime * 5, 5000};
		guide.setSequence(3, frames, durations);
		frames[0] = activeBlocks[0].getFrame(0);
		if (bonus) {
			frames[0] = 0;
			landFrame = 12;
		}
			frames[1] = landFrame;
			guide.setSequence(0, frames, durations);
		if (single) {
			frames[0] = landFrame;
			frames[1] = landFrame;
			guide.setSequence(1, frames, durations);
		}
		else {
			frames[0] = activeBlocks[1].getFrame(0);
			frames[1] = landFrame;

			guide.setSequence(1, frames, durations);
		}
		if (!bonus) {
			frames[0] = activeBlocks[0].getFrame(1);
			frames[1] = 3;
		}
		else {
			frames[0] = 54;
			frames[1] = 3;
		}

		guide.setSequence(2, frames, durations);
	}

	/**
	 * Places the held blocks in col just past the occupied cell nearest the player, or in rows 0
	 * and 1 of an empty column, and returns the row given activeBlocks[0]. A held pair marks both
	 * cells dirty, each set active from the other's isHigh(). Example: if row 4 is the lowest
	 * occupied, the blocks go to rows 5 and 6 and 5 is returned.
	 */
	private int stackInColumn(int col) {
		int rj = 0;
		if (cells[0][col].getMode() == 0) {
			cells[0][col].setMode(activeBlocks[0].getMode());
			cells[1][col].setMode(activeBlocks[1].getMode());
			if (activeBlocks[1].getMode() > 0) {
				cells[0][col].setDirty(true);
				cells[1][col].setDirty(true);
				cells[0][col].setActive(cells[1][col].isHigh());
				cells[1][col].setActive(cells[0][col].isHigh());
			}
			activeBlocks[0].setMode(0);
			activeBlocks[1].setMode(0);
			return 0;
		}
		for (rj = boardRows - this.reservedRows - 1; rj > -1; rj--) {
			if (cells[rj][col].getMode() > 0) {
				cells[rj + 1][col].setMode(activeBlocks[0].getMode());
				cells[rj + 2][col].setMode(activeBlocks[1].getMode());
				if (activeBlocks[1].getMode() > 0) {
					cells[rj + 1][col].setDirty(true);
					cells[rj + 2][col].setDirty(true);
					cells[rj + 1][col].setActive(cells[rj + 2][col].isHigh());
					cells[rj + 2][col].setActive(cells[rj + 1][col].isHigh());
				}
				activeBlocks[0].setMode(0);
				activeBlocks[1].setMode(0);
				break;
			}
		}
		// After the break rj is the occupied row, so rj + 1 is the row that received
		// activeBlocks[0].
		rj++;
		return rj;
	}
	
	/**
	 * A normal throw checks the landing row with mergeGroup; a result above 1 scores a chain of
	 * num + 1 at the current chainLevel and sets needsResolve so tick clears it. A bonus that
	 * lands below row 0 locks itself and highlights every cell with the colour of the cell it
	 * landed against. Either way, an occupied overflow row ends the game.
	 */
	private void dropBlock(int col) {
		int row = 0;
		if (!activeBlocks[0].isBonus()) {
			row = stackInColumn(col);
			int num = mergeGroup(col, row);
			if (num > 1) {
				if (this.logChains && num > 2) {
					chainQueue.add(new Integer(col));
					chainQueue.add(new Integer(row));
					chainQueue.add(new Integer(cells[row][col].getColor()));
				}
				needsResolve = true;
				awardChain(num + 1, this.chainLevel);
			}
		}
		else {
			row = stackInColumn(col);
			if (row > 0) {
				cells[row][col].setLocked(true);
				lastCol = col;
				lastRow = row;
				sortEntities();
				highlightColor(cells[row - 1][col].getColor());
				needsResolve = true;
			}
	}
		if (isOverflowing()) {
			playState = 3;
		}
	}

	/**
	 * Returns how many cells besides (col0, row0) were locked as a match; for the upper half of a
	 * vertical pair the count includes the partner. Empty and locked cells return 0, as do bonus
	 * cells outside a pair. A cell with exactly one matching neighbour is instead linked into a
	 * pair and returns 1, which dropBlock does not score.
	 */
	private int mergeGroup(int col0, int row0) {
		int num = 0;
		if (cells[row0][col0].getMode() == 0) {
			return 0;
		}
		else if (cells[row0][col0].isLocked()) {
			return 0;
		}
		
		int match = cells[row0][col0].getColor();
		int tmp = 0;
		// Every cell except the upper half of a vertical pair (dirty, category 1 or 6) takes this
		// branch; the pair branch below treats both halves as one.
		if (!cells[row0][col0].isDirty() ||
				(cells[row0][col0].getCategory() != 1
				 && cells[row0][col0].getCategory() != 6)) {
			if (cells[row0][col0].isBonus()) {
				return 0;
			}
			// marks: 1 above, 2 left, 4 right, 8 below
			int marks = 0;
			num = 0;
			
			// First pass: Check for enough matches to merge
			
			if (row0 > 0) {
				if (cells[row0 - 1][col0].getColor() == match) {
					num++;
					if ((row0 - 1 > 0) &&
							cells[row0 - 2][col0].getColor() == match) {
						num++;
					}
					else if (col0 > 0 &&
								cells[row0 - 1][col0 - 1].getColor()
								== match) {
						num++;
					}
					else if (col0 < (boardCols - 1) &&
								cells[row0 - 1][col0 + 1].getColor()
								== match) {
						num++;
					}
					marks += 1;
				}
			}
			if (col0 > 0) {
				if (cells[row0][col0 - 1].getColor() == match) {
					num++;
					if ((col0 - 1 > 0) &&
							cells[row0][col0 - 2].getColor() == match) {
						num++;
					}
					else if (row0 > 0 && cells[row0 - 1][col0 - 1].getColor()
							== match) {
						num++;
					}
					else if (cells[row0 + 1][col0 - 1].getColor() == match) {
						num++; 
					}
					marks += 2;
				}
			}	
			if (col0 + 1 < boardCols) {
				if (cells[row0][col0 + 1].getColor() == match) {
					num++;
					if ((col0 + 1 < boardCols - 1) &&
							cells[row0][col0 + 2].getColor() == match) {
						num++;
					}
					else if (row0 > 0 && cells[row0 - 1][col0 + 1].getColor()
							== match) {
						num++;
					}
					else if (cells[row0 + 1][col0 + 1].getColor() == match) {
						num++;
					}
					marks += 4;
				}
			}
			if (row0 + 1 < boardRows) {
				if (cells[row0 + 1][col0].getColor() == match) {
					num++;
					if ((row0 + 1 < boardRows - 1) &&
							cells[row0 + 2][col0].getColor() == match) {
						num++;
					}
					else if (col0 > 0 &&
								cells[row0 + 1][col0 - 1].getColor()
								== match) {
						num++;
					}
					else if (col0 + 1 < boardCols &&
							cells[row0 + 1][col0 + 1].getColor()
							== match) {
						num++;
					}
					marks += 8;
				}
			}
			
			// num is reset so it counts only the cells mergeNeighbor locks; the origin is locked
			// first so the recursion can't count it again.
			if (num > 1) {
				num = 0;
				cells[row0][col0].setLocked(true);
				this.addBonus(0);
				if (cells[row0][col0].isHigh())
					triggerSpecial(col0, row0, cells[row0][col0].getColor());
				
				// Second pass: Recurse out from each match from given core
				lastCol = col0;
				lastRow = row0;
				if (row0 > 0)
					num += mergeNeighbor(col0, row0 - 1, match, 1);
				if (col0 > 0)
					num += mergeNeighbor(col0 - 1, row0, match, 3);
				if (col0 + 1 < boardCols)
					num += mergeNeighbor(col0 + 1, row0, match, 2);
				if (row0 + 1 < boardRows)
					num += mergeNeighbor(col0, row0 + 1, match, 0);
				sortEntities();
			}
			else if (num == 1) {
				// A single matching neighbour: link the two cells into a pair
				if (marks >> 3 == 1) {
					if (cells[row0][col0].isHigh())
						cells[row0][col0].setCategory(6);
					else
						cells[row0][col0].setCategory(1);
					cells[row0][col0].setDirty(true);
					cells[row0][col0].setActive(cells[row0 + 1][col0].isHigh());

					if (cells[row0 + 1][col0].isHigh())
						cells[row0 + 1][col0].setCategory(7);
					else
						cells[row0 + 1][col0].setCategory(2);
					cells[row0 + 1][col0].setDirty(true);
					cells[row0 + 1][col0].setActive(cells[row0][col0].isHigh());
					// If either half is paused, updateState is applied to both so the pair shares
					// that state.
					if (cells[row0][col0].isPaused() ||
							cells[row0 + 1][col0].isPaused()) {
						cells[row0][col0].updateState(true, true, false);
						cells[row0 + 1][col0].updateState(true, true, false);
					}
				}
				else if (marks >> 2 == 1) {
					if (cells[row0][col0].isHigh())
						cells[row0][col0].setCategory(8);
					else
						cells[row0][col0].setCategory(3);
					cells[row0][col0].setDirty(true);
					cells[row0][col0].setActive(cells[row0][col0 + 1].isHigh());

					if (cells[row0][col0 + 1].isHigh())
						cells[row0][col0 + 1].setCategory(9);
					else
						cells[row0][col0 + 1].setCategory(4);
					cells[row0][col0 + 1].setDirty(true);
					cells[row0][col0 + 1].setActive(cells[row0][col0].isHigh());
					if (cells[row0][col0].isPaused() ||
							cells[row0][col0 + 1].isPaused()) {
						cells[row0][col0].updateState(true, true, false);
						cells[row0][col0 + 1].updateState(true, true, false);
					}
				}
				else if (marks >> 1 == 1) {
					if (cells[row0][col0 - 1].isHigh())
						cells[row0][col0 - 1].setCategory(8);
					else
						cells[row0][col0 - 1].setCategory(3);
					cells[row0][col0 - 1].setDirty(true);
					cells[row0][col0 - 1].setActive(cells[row0][col0].isHigh());

					if (cells[row0][col0].isHigh())
						cells[row0][col0].setCategory(9);
					else
						cells[row0][col0].setCategory(4);
					cells[row0][col0].setDirty(true);
					cells[row0][col0].setActive(cells[row0][col0 - 1].isHigh());
					if (cells[row0][col0].isPaused() ||
							cells[row0][col0 - 1].isPaused()) {
						cells[row0][col0].updateState(true, true, false);
						cells[row0][col0 - 1].updateState(true, true, false);
					}
				}
				else {
					if (cells[row0 - 1][col0].isHigh())
						cells[row0 - 1][col0].setCategory(6);
					else
						cells[row0 - 1][col0].setCategory(1);
					cells[row0 - 1][col0].setDirty(true);
					cells[row0 - 1][col0].setActive(cells[row0][col0].isHigh());

					if (cells[row0][col0].isHigh())
						cells[row0][col0].setCategory(7);
					else
						cells[row0][col0].setCategory(2);
					cells[row0][col0].setDirty(true);
					cells[row0][col0].setActive(cells[row0 - 1][col0].isHigh());
					if (cells[row0][col0].isPaused() ||
							cells[row0 - 1][col0].isPaused()) {
						cells[row0][col0].updateState(true, true, false);
						cells[row0 - 1][col0].updateState(true, true, false);
					}
				}
				sortEntities();
			}
		} else {
			// Upper half of a vertical pair: one matching neighbour is enough
			num = 0;
			if (row0 > 0 && cells[row0 - 1][col0].getColor() == match) {
				num++;
			}
			if (num == 0 && col0 > 0
					&& cells[row0][col0 - 1].getColor() == match) {
				num++;
			}
			if (num == 0 && col0 < boardCols - 1
					&& cells[row0][col0 + 1].getColor() == match) {
				num++;
			}
			if (num == 0 && col0 > 0
					&& cells[row0 + 1][col0 - 1].getColor() == match) {
				num++;
			}
			if (num == 0 && col0 < boardCols - 1
					&& cells[row0 + 1][col0 + 1].getColor() == match) {
				num++;
			}
			if (num == 0 && row0 + 1 < boardRows - 1
					&& cells[row0 + 2][col0].getColor() == match) {
				num++;
			}
			if (num > 0) {
				num = 1;
				cells[row0][col0].setLocked(true);
				if (cells[row0][col0].isHigh())
					triggerSpecial(col0, row0, cells[row0][col0].getColor());
				cells[row0 + 1][col0].setLocked(true);
				if (cells[row0 + 1][col0].isHigh())
					triggerSpecial(col0, row0 + 1, cells[row0 + 1][col0].getColor());
				// Each locked half of the pair adds the larger link bonus.
				this.addBonus(1);
				this.addBonus(1);
				lastCol = col0;
				lastRow = row0;
				if (row0 > 0)
					num += mergeNeighbor(col0, row0 - 1, match, 1);
				if (col0 > 0)
					num += mergeNeighbor(col0 - 1, row0, match, 3);
				if (col0 < boardCols - 1)
					num += mergeNeighbor(col0 + 1, row0, match, 2);
				if (col0 > 0)
					num += mergeNeighbor(col0 - 1, row0 + 1, match, 3);
				if (col0 < boardCols - 1)
					num += mergeNeighbor(col0 + 1, row0 + 1, match, 2);
				if (row0 + 1 < boardRows - 1)
					num += mergeNeighbor(col0, row0 + 2, match, 0);
				sortEntities();
			}
		}

		return num;
	}
	
	/**
	 * Flood fill that returns how many same-colour, unlocked cells it locks. prev is the direction
	 * that led here (0 down, 1 up, 2 right, 3 left), and the step back is skipped; locking also
	 * stops revisits. Out-of-range coordinates return 0.
	 */
	private int mergeNeighbor(int col, int row, int match, int prev) {
		if (col < 0 || row < 0 || col >= boardCols || row >= boardRows)
			return 0;
		if (cells[row][col].isLocked()) {
			return 0;
		}
		int num = 0;
		if (cells[row][col].getColor() == match) {
			num++;
			cells[row][col].setLocked(true);
			// Paired cells earn the larger link bonus and others the smaller one.
			if (cells[row][col].isDirty())
				this.addBonus(1);
			else
				this.addBonus(0);
			if (cells[row][col].isHigh())
				triggerSpecial(col, row, cells[row][col].getColor());
			if (prev != 0)
				num += mergeNeighbor(col, row - 1, match, 1);
			if (prev != 1)
				num += mergeNeighbor(col, row + 1, match, 0);
			if (prev != 2)
				num += mergeNeighbor(col - 1, row, match, 3);
			if (prev != 3)
				num += mergeNeighbor(col + 1, row, match, 2);
		}
		return num;
	}
	
	/**
	 * Empties every locked cell but leaves it locked for collapseMarked; clearing a bonus cell
	 * while specialSpawned is set lets fillRow place another.
	 */
	private void clearMarks() {
		for (int ri = 0; ri < boardRows; ri++) {
			for (int rj = 0; rj < boardCols; rj++) {
				if (cells[ri][rj].isLocked()) {
					if ((this.specialSpawned) && cells[ri][rj].isBonus()) {
						this.specialSpawned = false;
					}
					cells[ri][rj].setMode(0);
				}
			}
		}
	}

	/**
	 * Scans from the highest row index down so that each gap is closed before the gaps nearer row
	 * 0. dropColumnAbove moves contents but not the locked flag, so working the other way would
	 * shift cells onto still-locked slots that are then removed.
	 */
	private void collapseMarked() { // Close the gaps and queue the cells for re-checking
		for (int ri = boardRows - 1; ri > -1; ri--) {
			for (int rj = boardCols - 1; rj > -1; rj--) {
				if (cells[ri][rj].isLocked()) {
					cells[ri][rj].setLocked(false);
					dropColumnAbove(rj, ri);
					clearQueue.add(new Integer(rj));
					clearQueue.add(new Integer(ri));
				}
			}
		}
	}
	
	/**
	 * Plays the overlay effect on (col, row) and, for an occupied unlocked cell, calls
	 * updateState(true, true, false) on it and on its pair partner. The category locates the
	 * partner: 1/6 below, 2/7 above, 3/8 right, 4/9 left.
	 */
	private void activateCell(int col, int row) {
		cellOverlays[row][col].pickFrameA();
		if (cells[row][col].getMode() > 0 && !cells[row][col].isLocked()) {
			cells[row][col].updateState(true, true, false);
			if (cells[row][col].isDirty()) {
				switch(cells[row][col].getCategory()) {
					case 1:
					case 6:
						cells[row + 1][col].updateState(true, true, false);
						break;
					case 2:
					case 7:
						cells[row - 1][col].updateState(true, true, false);
						break;
					case 3:
					case 8:
						cells[row][col + 1].updateState(true, true, false);
						break;
					case 4:
					case 9:
						cells[row][col - 1].updateState(true, true, false);
						break;
				}
			}
		}
	}
	
	private void resetAnimations() {
		for (int ri = boardRows - 1; ri > -1; ri--) {
			for (int rj = boardCols - 1; rj > -1; rj--) {
				cellOverlays[ri][rj].resetFrame();
			}
		}
	}

	/**
	 * Runs a high cell's effect, chosen by its colour flag (1 to 9), by calling activateCell on
	 * other cells; the cell itself is skipped. Column and area shapes stop above the reserved
	 * rows.
	 */
	private void triggerSpecial(int col, int row, int flag) {
		switch (flag) {
			case 1:
			// whole column
				for (int ri = 0; ri < boardRows - this.reservedRows; ri++) {
					if (ri != row)
						activateCell(col, ri);
				}
				break;
			case 2:
			// whole row
				for (int ri = 0; ri < boardCols; ri++) {
					if (ri != col)
						activateCell(ri, row);
				}
				break;
			case 3:
			// row and column
				for (int ri = 0; ri < boardRows - this.reservedRows; ri++) {
					if (ri != row)
						activateCell(col, ri);
				}
				for (int ri = 0; ri < boardCols; ri++) {
					if (ri != col)
						activateCell(ri, row);
				}
				break;
			case 4:
			// surrounding 3x3 area
				for (int ri = row - 1; ri < boardRows - this.reservedRows
						&& ri < row + 2; ri++) {
					// Loops stop at the reserved rows and the board edge; the check below drops
					// negative indices and the centre.
					for (int rj = col - 1; rj < boardCols && rj < col + 2;
							  rj++) {
						if (ri > -1 && rj > -1 && (ri != row || rj != col))
							activateCell(rj, ri);
					}
				}
				break;
			case 5:
			// diagonal, row and column rising together
				for (int ri = -6; ri < 6; ri++) {
					if (ri != 0 && row + ri > -1 && row + ri < boardRows
							- this.reservedRows) {
						if (col + ri > -1 && col + ri < boardCols) {
							activateCell(col + ri, row + ri);
						}
					}
				}
				break;
			case 6:
			// opposite diagonal
				for (int ri = -6; ri < 6; ri++) {
					if (ri != 0 && row - ri > -1 && row - ri < boardRows
							- this.reservedRows) {
						if (col + ri > -1 && col + ri < boardCols) {
							activateCell(col + ri, row - ri);
						}
					}
				}
				break;
			case 7:
			// one arm of each diagonal
				for (int ri = -6; ri < 6; ri++) {
					if (ri < 0) {
						if (row + ri > -1 && row + ri < boardRows
								- this.reservedRows) {
							if (col + ri > -1 && col + ri < boardCols) {
								activateCell(col + ri, row + ri);
							}
						}
					}
					else if (ri > 0) {
						if (row - ri > -1 && row - ri < boardRows
								- this.reservedRows) {
							if (col + ri > -1 && col + ri < boardCols) {
								activateCell(col + ri, row - ri);
							}
						}
					}
				}
				break;
			case 8:
			// random cells
				int hits = 0;
				int target = GameEngine.nextRandom() % 4 + 4;
				
				int left = boardCols - 1;
				int right = 0;
				int top = boardRows - 1;
				int bottom = 0;
					
				for (int ri = boardRows - this.reservedRows - 1; ri > -1; ri--) {
					for (int rj = boardCols - 1; rj > -1; rj--) {
						if (cells[ri][rj].getMode() > 0 &&
								!(cells[ri][rj].isLocked()) &&
								!(cells[ri][rj].isPaused()))	{
							if ((GameEngine.nextRandom() % 5) == 0) {
								hits++;
								activateCell(rj, ri);
							}	
							if (rj > right) right = rj;
							if (rj < left) left = rj;
							if (ri > bottom) bottom = ri;
							if (ri < top) top = ri;
							if (hits == target) break;
						}
					}
					if (hits == target) break;
				}
				if (hits < target) {
					for (int rk = 0; rk < 3; rk++) {
						for (int ri = bottom; ri > top - 1; ri--) {
							for (int rj = right; rj > left - 1; rj--) {
								if (cells[ri][rj].getMode() > 0 &&
										!(cells[ri][rj].isLocked()) &&
										!(cells[ri][rj].isPaused()))	{
									if ((GameEngine.nextRandom() % 5) == 0) {
										hits++;
										activateCell(rj, ri);
									}	
									if (rj > right) right = rj;
									if (rj < left) left = rj;
									if (ri > bottom) bottom = ri;
									if (ri < top) top = ri;
									if (hits == target) break;
								}
							}
							if (hits == target) break;
						}
						if (hits == target) break;
					}
				}
				if (hits < target) {
					for (int ri = bottom; ri > top - 1; ri--) {
						for (int rj = right; rj > left - 1; rj--) {
							if (cells[ri][rj].getMode() > 0 &&
									!(cells[ri][rj].isLocked()) &&
									!(cells[ri][rj].isPaused()))	{
								hits++;
								activateCell(rj, ri);
							}	
							if (hits == target) break;
						}
						if (hits == target) break;
					}
				}
				break;
			case 9:
			// top row
				for (int ri = 0; ri < boardCols; ri++) {
					if (row != 0 || col != ri)
						activateCell(ri, 0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Marks every cell of colour match above the reserved rows with the other overlay frame and
	 * updateState(true, false, true); dropBlock calls it when a bonus lands.
	 */
	private void highlightColor(int match) {
		for (int ri = 0; ri < boardRows - this.reservedRows; ri++) {
			for (int rj = 0; rj < boardCols; rj++) {
				if (cells[ri][rj].getColor() == match) {
					cellOverlays[ri][rj].pickFrameB();
					cells[ri][rj].updateState(true, false, true);
				}
			}
		}
	}
	
	/**
	 * Locks every cell reporting isPaused() and scores awardClear for each. It points lastRow and
	 * lastCol at the last one found so tick waits on its animation, and returns whether any were
	 * found, which tick stores in needsResolve.
	 */
	private boolean resolveExplosions() {
		boolean remains = false;
		for (int ri = boardRows - 1; ri > -1; ri--) {
			for (int rj = boardCols - 1; rj > -1; rj--) {
				if (cells[ri][rj].isPaused()) {
					cells[ri][rj].setLocked(true);
					awardClear();
					remains = true;
					lastRow = ri;
					lastCol = rj;
				}
			}
		}
		sortEntities();
		return remains;
	}

	/**
	 * True when any cell of the first reserved row is occupied; with 10 rows and 2 reserved that
	 * is row 8.
	 */
	private boolean isOverflowing() {
		for (int i = boardCols - 1; i > -1; i--) {
			if (cells[boardRows - this.reservedRows][i].getMode() > 0) {
				return true;
			}
		}
		return false;
	}
	
	private void addBonus(int type) {
		switch (type) {
			case 0:
				pendingBonus += linkBonusSmall;
				break;
			case 1:
				pendingBonus += linkBonusLarge;
				break;
		}
	}

	/**
	 * Base points are 200 above 4 cells, 80 above 3, else 30; pendingBonus is added and the sum
	 * multiplied by level. Example: chain 5 at level 2 with 150 pending gives (200 + 150) * 2 =
	 * 700. Zeroing pendingBonus afterwards makes each link bonus count once.
	 */
	private void awardChain(int chain, int level) {
		int bonus = 0;
		if (chain > 4) {
			bonus = pointsLarge;
		}
		else if (chain > 3) {
			bonus = pointsMedium;
		}
		else {
			bonus = pointsSmall;
		}
		score += (bonus + pendingBonus) * level;
		pendingBonus = 0;	
		if (this.bonusOnClear) {
			timeLeft += this.timeBonus;
			if (timeLeft > maxTime) {
				timeLeft = maxTime;
			}
		}
		scoreLabel.setEntry(0, "" + score);
		updateStage();
	}
	
	/**
	 * Each cell cleared by resolveExplosions is worth clearBonus points.
	 */
	private void awardClear() {
		score += this.clearBonus;
		scoreLabel.setEntry(0, "" + score);
		updateStage();
	}
	
	/**
	 * Stage is score / scorePerLevel + 1 and only rises: score 6500 at 3000 per level gives stage
	 * 3. Each call adds at most one colour, when the new stage has reached the threshold for the
	 * current count and is still 25 or less.
	 */
	private void updateStage() {
		if (score / scorePerLevel > stage - 1) {
			stage = (score / scorePerLevel) + 1;
			stageLabel.setEntry(0, "" + stage);
			if (stage <= levelThresholds[levelThresholds.length - 1]) {
		if (stage >= levelThresholds[colorCount - 4])
			colorCount++;
	}
		}	
	}

/**
 * Advances the session one frame after the scene's own tick and does nothing while paused. The
 * play branch first resolves pending clears, then finishes landed animations, reads input, adds
 * idle rows and counts down the clock.
 */
public void tick() {
	super.tick();

	if (this.paused)
		return;
	
	switch (playState) {
		case 0:
			// Restart and first start both pass here; the reset must come before the initial rows
			// are seeded.
			resetGame();
			spawnInitialRows();
			if (SettingsScreen.soundOn || GameScreen.soundOn) {
				ScriptPlayer.getInstance().resume();
			}
			playState = 1;
			System.out.println("Finish init");
			break;
		case 1:
			// Resolution waits until the last locked cell's animation has finished, then clears
			// locked cells, refills logged chain origins, collapses gaps and re-checks moved
			// cells.
			if (this.needsResolve
					&& cells[lastRow][lastCol].isFinished()) {
				this.resetAnimations();
				this.clearMarks();
				if (this.logChains) {
					// Popping from the end returns each triple in reverse, so co holds the colour,
					// ri the row and co2 the column.
					while (!(this.chainQueue.isEmpty())) {
						Integer co, ri, co2;
						co = (Integer) chainQueue
								.removeAt(chainQueue.size() - 1);
						ri = (Integer) chainQueue
								.removeAt(chainQueue.size() - 1);
						co2 = (Integer) chainQueue
								.removeAt(chainQueue.size() - 1);
						// Runs before collapseMarked, because the unlock in setCellValue keeps the
						// refilled cell from being collapsed away.
						setCellValue(co2.intValue(), ri.intValue(), co.intValue());
					}
				}
				this.collapseMarked();
				needsResolve = false;
				int tmp = 0;
				// Each moved position is checked again; a new chain raises chainLevel before
				// scoring, so the first follow-up scores at level 2 and needsResolve loops the
				// process.
				while (!clearQueue.isEmpty()) {
					Integer co, ri;
					ri = (Integer) clearQueue.removeAt(clearQueue.size() - 1);
					co = (Integer) clearQueue.removeAt(clearQueue.size() - 1);
					tmp = mergeGroup(co.intValue(), ri.intValue());
					if (tmp > 1) {
						if (this.logChains && tmp > 2) {
							chainQueue.add(co);
							chainQueue.add(ri);
							chainQueue.add(new Integer(cells
									[ri.intValue()][co.intValue()].getColor()));
						}
						needsResolve = true;
						awardChain(tmp + 1, ++chainLevel);
					}
				}
				// With no follow-up chain, cells reporting isPaused() are taken next by
				// resolveExplosions, and the chain multiplier restarts at 1.
				if (!needsResolve) {
					needsResolve = resolveExplosions();
					chainLevel = 1;
				}
			}
			
			// Frame 94 on guide sprite 3 marks the end of the pick-up or throw animation.
			if (this.dropping) {
				if (guide.getFrame(3) == 94) {
					updateCursorSprite();
					dropping = false;
				}
			}
			
			if (this.placing) {
				if (guide.getFrame(3) == 94) {
					dropBlock(cursorCol);
					pendingDrop = false;
					placing = false;
					sortEntities();
				}
			}
						
			handleMovementInput();
			// New rows wait while anything moves or resolves, but idleTicks keeps growing
			// meanwhile, so a row can come right after.
			idleTicks += frameTime;
			if (!(this.dropping) && !(this.placing) && !(this.needsResolve)
					&& idleTicks > dropInterval) {
				idleTicks = 0;
				addNewRow();
				if (isOverflowing()) {
					playState = 3;
				}
			}
			if (this.timedMode) {
				timeLeft -= frameTime;
				// Shrinks the bar in proportion: with gaugeMax[2] at 100 and 15000 of 30000 left,
				// it becomes 50.
				gaugeValues[2] = gaugeMax[2] * timeLeft / maxTime;
				gauge.setClipBounds(1, gaugeValues);
				if (timeLeft < 1) {
					playState = 3;							
				}
			}
			break;
		case 2:
			updatePauseMenu();
			break;
		// Sets the cursor frames, shows the final panel and moves straight to state 4, so this
		// runs once.
		case 3:
			cursorLayer.setFrame(0, 30);
			cursorLayer.setFrame(1, 3);
			cursorLayer.setFrame(2, 3);
			showGameOver();
			playState = 4;
			break;
		case 4:
			updateGameOver();
			break;
		case 5:
			updateResultWait();
			break;
	}
}

	/**
	 * A move takes two presses: the first picks up from cursorCol via tryPlaceColumn, and the
	 * second, once dropping has ended, starts the throw, with dropBlock running in tick when it
	 * lands. Presses are ignored while anything animates or resolves.
	 */
	private void onDropPressed() {
		if ((!this.needsResolve) && (!this.dropping) &&
				(!this.placing)) {
			if (pendingDrop) {
				resetCursorSprite();
				animateDrop((activeBlocks[1].getMode() == 0),
							cursorCol, 0);
				placing = true;
			}
			else {
				if (tryPlaceColumn(cursorCol)) {
					pendingDrop = true;
					dropping = true;
				}
			}
		}
	}

	/**
	 * Selects item 0, pauses the music if sound is on, and shows the menu; hidePauseMenu resumes
	 * the music.
	 */
	private void showPauseMenu() {
		menuIndex = 0;
		menuLayer.setFrame(1, 0);
		menuLayer.setFrame(2, 2);
		menuLayer.setFrame(3, 2);
		
		if ( SettingsScreen.soundOn || GameScreen.soundOn ) {
			ScriptPlayer.getInstance().pause();
		}
		menuLayer.setVisible(true);
		menuText.setVisible(true);
	}
	
	private void hidePauseMenu() {
		menuLayer.setVisible(false);
		menuText.setVisible(false);
		
	if ( SettingsScreen.soundOn || GameScreen.soundOn )
		ScriptPlayer.getInstance().resume();
	}
	
	/**
	 * Writes the final score, updates and saves the current variant's best score when it is
	 * beaten, and shows the panel; for variants outside 0 to 3, row 4 is left unchanged.
	 */
	private void showGameOver() {
		gameOverText.setEntry(2, "" + score);
		switch (variant) {
			case 0:
				if (score > SaveData.bestEasy) {
					SaveData.bestEasy = score;
					GameEngine.saveData.saveSlot(0);
				}
				gameOverText.setEntry(4, SaveData.bestEasy + "");
				break;
			case 1:
				if (score > SaveData.bestNormal) {
					SaveData.bestNormal = score;
					GameEngine.saveData.saveSlot(0);
				}
				gameOverText.setEntry(4, SaveData.bestNormal + "");
				break;
			case 2:
				if (score > SaveData.bestTimed) {
					SaveData.bestTimed = score;
					GameEngine.saveData.saveSlot(0);
				}
				gameOverText.setEntry(4, SaveData.bestTimed + "");
				break;
			case 3:
				if (score > SaveData.bestClassic) {
					SaveData.bestClassic = score;
					GameEngine.saveData.saveSlot(0);
				}
				gameOverText.setEntry(4, SaveData.bestClassic + "");
				break;
		}
		gameOverLayer.setVisible(true);
		gameOverText.setVisible(true);
	}

	/**
	 * Handles one action per tick, in priority order: 18 drop, 15 left, 16 right, 13 pause. Left
	 * and right are blocked during animations and clamp to the board.
	 */
	private void handleMovementInput() {
		if (keys.isActionHeld(18)) {
			onDropPressed();
			return;
		}
		if (!dropping && !placing &&
				keys.isActionHeld(15)) {
			cursorCol--;
			if (cursorCol < 0) {
				cursorCol = 0;
			}
			moveCursor(cursorCol);
			return;
		}
		if (!dropping && !placing &&
				keys.isActionHeld(16)) {
			cursorCol++;
			if (cursorCol > boardCols - 1) {
				cursorCol = boardCols - 1;
			}
			moveCursor(cursorCol);
			return;
		}
		if (keys.isActionHeld(13)) {
			onEnter();
			return;
		}
	}
	
	/**
	 * Action 18 confirms the item: 0 resumes play, 1 opens the restart dialog (state 5), 2 resumes
	 * the music and switches to screen 1. Actions 14 and 17 move the selection within 0 to 2 and
	 * return early; the frames are redrawn on the next tick without those keys.
	 */
	private void updatePauseMenu() {
		if (keys.isActionHeld(18)) {
			switch (menuIndex) {
				case 0:
					hidePauseMenu();
					playState = 1;
					break;
				case 1:
					menuPanel.show();
					menuLayer.setVisible(false);
					menuText.setVisible(false);
					playState = 5;
					break;
				case 2:
	if (SettingsScreen.soundOn || GameScreen.soundOn) {
		ScriptPlayer.getInstance().resume();	
	}
					GameEngine.screen.switchTo(
							(short) 1);
					break;
			}
		}
		else if (keys.isActionHeld(14)) {
			menuIndex--;
			if (menuIndex < 0) {
				menuIndex = 0;
			}
			return;
		}
		else if (keys.isActionHeld(17)) {
			menuIndex++;
			if (menuIndex > 2) {
				menuIndex = 2;
			}
			return;
		}
		switch (menuIndex) {
			case 0:
				menuLayer.setFrame(1, 0);
				menuLayer.setFrame(2, 2);
				menuLayer.setFrame(3, 2);
				break;
			case 1:
				menuLayer.setFrame(1, 2);
				menuLayer.setFrame(2, 0);
				menuLayer.setFrame(3, 2);
				break;
			case 2:
				menuLayer.setFrame(1, 2);
				menuLayer.setFrame(2, 2);
				menuLayer.setFrame(3, 0);
				break;
		}
	}
	
	/**
	 * Action 18 leaves for screen 1, resuming the music if sound is on.
	 */
	private void updateGameOver() {
		if (keys.isActionHeld(18)) {
	if (SettingsScreen.soundOn || GameScreen.soundOn) {
		ScriptPlayer.getInstance().resume();
	}
			GameEngine.screen.switchTo(
					(short) 1);
		}
	}
	
	/**
	 * In the restart dialog, action 12 restarts through state 0 and action 13 returns to the pause
	 * menu.
	 */
	private void updateResultWait() {
		if (keys.isActionHeld(12)) {
			playState = 0;
			menuPanel.hide();
		} else if (keys.isActionHeld(13)) {
			menuPanel.hide();
			menuLayer.setVisible(true);
			menuText.setVisible(true);
			playState = 2;
		}
	}

}
