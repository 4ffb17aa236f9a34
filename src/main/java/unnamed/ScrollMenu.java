/*
 * Drives an animated page carousel on a sprite layer. layoutItems adds all the sprites and records
 * each one's index. movePrevious and moveNext change the page and start a transition.
 * updateSprites, called once per tick, advances every sprite's animation. It ends the transition
 * once the selector sprite straddles y 110, or flags failure once upperItem has moved past the
 * left edge. active is false during a transition, which blocks page moves and activate. Page
 * frames are numbered from currentPage * 5, so page 2 uses frames 10 to 14.
 */
package unnamed;

public class ScrollMenu extends SpriteLayer {
	private int[] viewBounds;
	private int[] labelBounds;
	private int[] itemBounds;
	private int[] cursorBounds;
	private int[] slotBounds;
	private int[] upBounds;
	private int[] downBounds;

	private int selector;
	private int focusSprite;
	private int dividerSprite;
	private int selectorShadow;
	private int lowerItem;
	private int focusRing;
	private int upperItem;
	private int highlightSprite;
	private int arrowSprite;
	private int pageSprite;
	private int downSprite;
	private int upSprite;
	private int cursorSprite;
	private int pageStep;

	private int focusHeight;
	private int focusWidth;
	private int pageCount;
	private int currentPage;
	private int previousPage;

	private boolean forward = false;
	private boolean active = true;
	private boolean failed = false;

	public ScrollMenu(int pages) {
		pageCount = pages;
		currentPage = 0;
		previousPage = 0;
		// This evaluates to 220 / 20 = 11 pixels per scroll step.
		pageStep = Math.max(220, 176) / 20;
	}

	public int[] getCursorBounds() {return cursorBounds;}
	public boolean isActive() {return active;}
	public boolean isFailed() {return failed;}

	public void layoutItems() {
		addTileSprite(21506, 5122, 0, 88, 110);
		addTileSprite(21506, 5122, 4, 88, 0);
		addTileSprite(21506, 5122, 5, 88, 220);
		labelBounds = getHitBox(0, 0);
		// Moves x from the box's left edge to its centre and clamps y to 0.
		labelBounds[0] += labelBounds[2] / 2;
		if (labelBounds[1] < 0) labelBounds[1] = 0;
		cursorBounds = getHitBox(0, 4);
		// Bottom-aligns the cursor box at 220; this y is the lowest value scrollDown allows.
		cursorBounds[1] = 220 - cursorBounds[3];
		slotBounds = getHitBox(0, 5);
		itemBounds = getHitBox(0, 6);
		// Each index field is read with getSpriteCount just before its sprite is added, so
		// reordering the adds changes every index that follows.
		cursorSprite = getSpriteCount();
		addAnimatedSprite(10257, 10240, 0, cursorBounds[0], cursorBounds[1]);
		pageSprite = getSpriteCount();
		addTileSprite(5128, 5123, 0, itemBounds[0], 110);
		upperItem = getSpriteCount();
		addAnimatedSprite(21507, 21504, 54, slotBounds[0], slotBounds[1]);
		lowerItem = getSpriteCount();
		addAnimatedSprite(21507, 21504, 54, slotBounds[0], slotBounds[1]);
		selector = getSpriteCount();
		addAnimatedSprite(21507, 21504, 54, slotBounds[0], slotBounds[1]);
		selectorShadow = getSpriteCount();
		addAnimatedSprite(21507, 21504, 54, slotBounds[0], slotBounds[1]);
		focusSprite = getSpriteCount();
		addAnimatedSprite(21507, 21504, 3, slotBounds[0], slotBounds[1]);
		focusRing = getSpriteCount();
		addAnimatedSprite(21507, 21504, 50, slotBounds[0], slotBounds[1]);
		// The focus sprite's size at its first frame is the extent used by the crossing tests in
		// updateSprites.
		focusWidth = getWidth(focusSprite);
		focusHeight = getHeight(focusSprite);
		upSprite = getSpriteCount();
		addAnimatedSprite(21508, 21505, 3, slotBounds[0] + slotBounds[2] / 2, 0);
		upBounds = getHitBox(upSprite, 0);
		downSprite = getSpriteCount();
		addAnimatedSprite(21508, 21505, 1, slotBounds[0] + slotBounds[2] / 2, 220);
		downBounds = getHitBox(downSprite, 0);
		highlightSprite = getSpriteCount();
		addTileSprite(21508, 21505, 29, 0, 110);
		arrowSprite = getSpriteCount();
		addAnimatedSprite(21508, 21505, 4, 0, 110);
		// The highlight is aligned to the arrow sprite's first hit box, which also becomes
		// viewBounds.
		viewBounds = getHitBox(arrowSprite, 0);
		setPosition(highlightSprite, viewBounds[0], viewBounds[1]);
		dividerSprite = getSpriteCount();
		addAnimatedSprite(21507, 21504, 54, viewBounds[0], slotBounds[1]);
		addTileSprite(22529, 22528, 0, labelBounds[0], labelBounds[1]);
		// keep the last sprite from sticking out past the left edge
		int last = spriteCount - 1;
		if (getX(last) - getWidth(last) / 2 < 0)
			setPosition(last, getWidth(last) / 2, getY(last));
	}

	public void movePrevious() {
		if (active) {
			forward = true;
			previousPage = currentPage;
			currentPage--;
			// Page 0 wraps to pageCount - 1; moveNext likewise wraps pageCount back to 0.
			if (currentPage < 0)
				currentPage = pageCount - 1;
			setFrame(upSprite, 14);
			resetPageSprites();
		}
	}

	public void moveNext() {
		if (active) {
			forward = false;
			previousPage = currentPage;
			currentPage++;
			if (currentPage == pageCount)
				currentPage = 0;
			setFrame(downSprite, 12);
			resetPageSprites();
		}
	}

	public void activate() {
		if (active) {
			setFrame(focusSprite, 54);
			setFrame(focusRing, 54);
			setPosition(upperItem, slotBounds[0], slotBounds[1]);
			setPosition(lowerItem, slotBounds[0], slotBounds[1]);
			// On page 2, for example, upperItem shows frame 12.
			setFrame(upperItem, (currentPage * 5) + 2);
			setFrame(lowerItem, 51);
			setPosition(selector, 0, 0);
			// Clearing active hands control to updateSprites; activate and the page moves do
			// nothing until it sets active again.
			active = false;
		}
	}

	public void deactivate() {
		failed = false;
		setFrame(focusSprite, currentPage * 5 + 3);
		setFrame(focusRing, 50);
		setFrame(arrowSprite, 4);
		setFrame(dividerSprite, 54);
	}

	public void scrollUp() {
		// The check comes before the move, so y can pass 220: y 215 moves to 226.
		if (getY(cursorSprite) < 220)
			setPosition(cursorSprite, cursorBounds[0], getY(cursorSprite) + pageStep);
	}

	public void scrollDown(TextPanel panel, String mark) {
		// The panel entry is updated only when the cursor actually moves, and the cursor stops at
		// cursorBounds[1].
		if (getY(cursorSprite) > cursorBounds[1]) {
			setPosition(cursorSprite, cursorBounds[0], getY(cursorSprite) - pageStep);
			panel.setEntryHeight(0, mark, cursorX(), cursorY(), cursorWidth(), cursorHeight());
		}
	}

	private int cursorX() {return getX(cursorSprite);}

	private int cursorY() {return getY(cursorSprite);}

	private int cursorWidth() {return cursorBounds[2];}

	private int cursorHeight() {return cursorBounds[3];}

	public void updateSprites() {
		if (!isPaused()) {
			for (int i = 0; i < spriteCount; i++) {
				if (i == selector && !active) {
					// The transition ends when the span from y to y + focusHeight straddles 110; y
					// 100 with a height of 20 ends it.
					if (getY(selector) < 110 && getY(selector) + focusHeight > 110) {
						active = true;
						setFrame(upperItem, 54);
						setFrame(lowerItem, 54);
						setFrame(selector, 54);
						setFrame(selectorShadow, 54);
						setFrame(focusSprite, (currentPage * 5) + 3);
						setFrame(focusRing, 50);
						setFrame(pageSprite, currentPage);
						if (forward)
							setFrame(upSprite, 2);
						else
							setFrame(downSprite, 0);
					}
				} else if (i == upperItem && !active) {
					// Once upperItem's right extent is left of the view box's right edge, the
					// arrow, highlight and divider frames switch. Once it is wholly left of x 0,
					// failed is set and the transition ends.
					if (getX(upperItem) + focusWidth < viewBounds[0] + viewBounds[2]) {
						setFrame(arrowSprite, 5);
						setFrame(highlightSprite, currentPage + 19);
						setFrame(dividerSprite, 51);
						if (getX(upperItem) + focusWidth < 0) {
							failed = true;
							active = true;
						}
					}
				}
				// Every sprite is animated on every tick, including the ones checked above.
				updateSlot(i);
			}
			if (!active) {
				// The shadows are copied after the loop, so they take this tick's final positions.
				setPosition(selectorShadow, getX(selector), getY(selector));
				setPosition(lowerItem, getX(upperItem), getY(upperItem));
			}
		}
	}

	private void resetPageSprites() {
		setFrame(focusSprite, 54);
		setFrame(focusRing, 54);
		setPosition(focusRing, slotBounds[0], slotBounds[1]);
		if (forward) {
			setPosition(upperItem, slotBounds[0], slotBounds[1]);
			setPosition(lowerItem, slotBounds[0], slotBounds[1]);
			// In the forward case the selector starts below the item box (y + height); otherwise
			// it starts at the box's top.
			setPosition(selector, itemBounds[0], itemBounds[1] + itemBounds[3]);
			setPosition(selectorShadow, itemBounds[0], itemBounds[1] + itemBounds[3]);
			setFrame(upperItem, previousPage * 5);
			setFrame(lowerItem, 51);
			setFrame(selector, currentPage * 5);
			setFrame(selectorShadow, 51);
		} else {
			setPosition(upperItem, slotBounds[0], slotBounds[1]);
			setPosition(lowerItem, slotBounds[0], slotBounds[1]);
			setPosition(selector, itemBounds[0], itemBounds[1]);
			setPosition(selectorShadow, itemBounds[0], itemBounds[1]);
			setFrame(upperItem, previousPage * 5 + 1);
			setFrame(lowerItem, 51);
			setFrame(selector, currentPage * 5 + 1);
			setFrame(selectorShadow, 51);
		}
		active = false;
	}

	// advances the sprite's frame sequence, or its plain animation if it has no sequence
	private void updateSlot(int i) {
		if (sprites[i] != null) {
			// With no sequence, or a step out of range, only a sprite whose getFrameCount returns
			// 2 animates; each time its repeat count reaches zero, its frame index advances by
			// one.
			if (sequences[i] == null || sequenceStep[i] < 0 || sequenceStep[i] >= sequences[i].length) {
				if (sprites[i].getFrameCount() == 2) {
					animations[i].advance(BaseScreen.frameDelta);
					if (animations[i].getRepeatCount() == 0) {
						frames[i]++;
						animations[i].setSequence(frames[i]);
					}
				}
			} else if (frames[i] != sequences[i][sequenceStep[i]]) {
				// The first tick on a step only sets its frame, and later ticks count the step
				// down.
				setFrame(i, sequences[i][sequenceStep[i]]);
			} else {
				if (sprites[i].getFrameCount() == 2) {
					animations[i].advance(BaseScreen.frameDelta);
					if (animations[i].getRepeatCount() == 0) {
						sequenceStep[i]++;
						return;
					}
				}
				// The duration is reduced by frameDelta each tick and the step advances once it
				// drops below zero: 100 with a delta of 40 lasts three ticks (60, 20, -20).
				durations[i][sequenceStep[i]] = durations[i][sequenceStep[i]] - BaseScreen.frameDelta;
				if (durations[i][sequenceStep[i]] < 0)
					sequenceStep[i]++;
			}
		}
	}
}
