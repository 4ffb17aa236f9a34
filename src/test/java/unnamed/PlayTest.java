package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Issue 5: the block game in its modes, the rules it rests on, pause, restart, game over and best scores. */
public class PlayTest
{
	/** Back to the main menu from the round: from game over Fire, else the pause menu's third item. */
	@After
	public void backToMenu()
	{
		BlockGameScreen game = (BlockGameScreen) GameEngine.screen.screen;
		// State 4 is game over. Fire leaves from there; any other state goes through the pause
		// menu.
		if (game.playState == 4)
			Phone.press(Phone.FIRE);
		else
			Phone.press(Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.await(1);
	}

	/** Opens the menu item (Down pressed that many times) and waits for the first rows. */
	static BlockGameScreen open(int downs, int id) throws Exception
	{
		BlockGameScreen game = (BlockGameScreen) Phone.open(downs, id);
		Phone.until(() -> game.playState == 1, 5000);
		return game;
	}

	/** Interrupts the round (the pause menu opens), lays the board from the top, then goes on. */
	static void lay(BlockGameScreen game, int[][] rows) throws Exception
	{
		GameEngine.instance.pause();
		Phone.sleep(150);
		// Once paused, a drop interval of 1000000 keeps the board still while the test plays. The
		// game-over test sets 30 to end a round fast.
		assertEquals(2, game.playState);
		set(game, "dropInterval", 1000000);
		set(game, "idleTicks", 0);
		// Rows count from the top. Cells past the given rows, or past a short row, become 0, which
		// is empty.
		for (int r = 0; r < game.boardRows; r++)
			for (int c = 0; c < game.boardCols; c++)
				game.cells[r][c].setMode(r < rows.length && c < rows[r].length ? rows[r][c] : 0);
		GameEngine.instance.resume();
		Phone.press(Phone.FIRE);
		assertEquals(1, game.playState);
	}

	/** Moves the cursor to column from, picks up, moves to column to and throws. */
	static void pickAndThrow(BlockGameScreen game, int from, int to)
	{
		move(game, from);
		Phone.press(Phone.FIRE);
		Phone.until(() -> !game.dropping, 3000);
		move(game, to);
		Phone.press(Phone.FIRE);
		Phone.until(() -> !game.placing, 3000);
	}

	static void move(BlockGameScreen game, int column)
	{
		while (game.cursorCol != column)
			Phone.press(game.cursorCol < column ? Phone.RIGHT : Phone.LEFT);
	}

	static void set(Object of, String name, int value) throws Exception
	{
		// Only fields declared on BlockGameScreen itself are found, unlike Phone.get.
		java.lang.reflect.Field f = BlockGameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(of, value);
	}

	static int score(BlockGameScreen game) throws Exception
	{
		return ((Integer) Phone.get(game, "score")).intValue();
	}

	/**
	 * Waits for the score with nothing left to resolve, and once more after a few frames: a tick that
	 * awards cleared blocks sets needsResolve again only after it has sorted the entities.
	 */
	static void settle(BlockGameScreen game, int points)
	{
		for (int look = 0; look < 2; look++)
		{
			Phone.until(() -> score(game) == points && !game.needsResolve, 5000);
			Phone.sleep(100);
		}
	}

	@Test
	public void easyModeThreeTouchingClearAndTheFallChainsAtTheNextLevel() throws Exception
	{
		BlockGameScreen game = open(0, 13);
		assertEquals(0, game.variant);
		assertEquals(176 / game.blockWidth, game.boardCols);
		for (int c = 0; c < game.boardCols; c++)
			assertTrue(game.cells[2][c].getMode() > 0);
		// row 0: 1 1 _ _ _ 1; below the pair, colour 2 waits to rise into a second match
		lay(game, new int[][] { { 1, 1, 0, 0, 0, 1 }, { 2, 2 }, { 2 } });
		// The thrown 1 makes 1 1 1 in row 0 for 120. The three 2s then match for 240 more, 360 in
		// all.
		pickAndThrow(game, 5, 2);
		Phone.until(() -> score(game) == 120, 3000);
		settle(game, 360);
		for (int c = 0; c < game.boardCols; c++)
			assertEquals(0, game.cells[0][c].getMode());
		TextPanel label = (TextPanel) Phone.get(game, "scoreLabel");
		assertEquals("360", ((String[]) Phone.get(label, "texts"))[0]);
	}

	@Test
	public void twoOfAColourLinkIntoAPairThatIsPickedUpWhole() throws Exception
	{
		BlockGameScreen game = open(0, 13);
		lay(game, new int[][] { { 3, 0, 0, 0, 4 }, { 1 } });
		pickAndThrow(game, 4, 1);
		// 4 thrown beside 3: nothing; now 3 thrown under 3 links the two
		lay(game, new int[][] { { 3, 0, 0, 0, 0, 3 } });
		pickAndThrow(game, 5, 0);
		// Categories 1 and 2 mark the upper and lower cell of the linked pair.
		assertEquals(1, game.cells[0][0].getCategory());
		assertEquals(2, game.cells[1][0].getCategory());
		assertTrue(game.cells[0][0].isDirty() && game.cells[1][0].isDirty());
		move(game, 0);
		Phone.press(Phone.FIRE);
		Phone.until(() -> !game.dropping, 3000);
		assertEquals(0, game.cells[0][0].getMode());
		assertEquals(3, game.activeBlocks[0].getColor());
		assertEquals(3, game.activeBlocks[1].getColor());
	}

	@Test
	public void easyModeFourClearedLeaveASpecialBlockWhoseColourFiresItsPatternAndRaisesTheStage() throws Exception
	{
		BlockGameScreen game = open(0, 13);
		lay(game, new int[][] { { 1, 1, 0, 1, 0, 0, 1 } });
		// The thrown 1 makes four 1s in columns 0 to 3 for 200 points, and a special 501 stays in
		// column 2.
		pickAndThrow(game, 6, 2);
		settle(game, 200);
		assertEquals(501, game.cells[0][2].getMode());
		// a colour-1 special clears its whole column when it goes
		lay(game, new int[][] { { 501, 1, 0, 0, 0, 0, 1 }, { 2 }, { 3 }, { 4 } });
		set(game, "score", 3900);
		// From a score of 3900, this clear ends at 4080, where stage 3 and five colours are
		// asserted.
		pickAndThrow(game, 6, 2);
		// That is 120 for the three 1s, plus 20 each for the 2, 3 and 4 under the special.
		settle(game, 3900 + 120 + 3 * 20);
		for (int r = 0; r < 4; r++)
			assertEquals(0, game.cells[r][0].getMode());
		assertEquals(3, ((Integer) Phone.get(game, "stage")).intValue());
		assertEquals(5, ((Integer) Phone.get(game, "colorCount")).intValue());
	}

	@Test
	public void aBonusBlockClearsEveryBlockOfTheColourItLandsOn() throws Exception
	{
		BlockGameScreen game = open(0, 13);
		lay(game, new int[][] { { 100, 0, 2, 2, 3, 2 }, { 0, 0, 3 } });
		// The bonus lands on the 3 in column 2. Both 3s go at 20 each, and every 2 stays.
		pickAndThrow(game, 0, 2);
		settle(game, 40);
		assertEquals(0, game.cells[0][4].getMode());
		assertEquals(0, game.cells[1][2].getMode());
		assertEquals(2, game.cells[0][3].getColor());
	}

	@Test
	public void normalModeGameOverShowsTheScoreAndKeepsTheBestInTheRecordStore() throws Exception
	{
		BlockGameScreen game = open(1, 14);
		assertTrue(game instanceof OptionsScreen);
		assertEquals(1, game.variant);
		SaveData.bestNormal = 0;
		lay(game, new int[][] { { 1, 1, 0, 0, 0, 1 } });
		pickAndThrow(game, 5, 2);
		settle(game, 120);
		set(game, "dropInterval", 30);
		Phone.until(() -> game.playState == 4, 8000);
		TextPanel over = (TextPanel) Phone.get(game, "gameOverText");
		assertTrue(over.isVisible());
		// Both entries read 120 because this round's score is also the new best.
		assertEquals("120", ((String[]) Phone.get(over, "texts"))[2]);
		assertEquals("120", ((String[]) Phone.get(over, "texts"))[4]);
		assertEquals(120, SaveData.bestNormal);
		// what the next start of the MIDlet reads
		SaveData.bestNormal = 0;
		// The constructor reads the best back from the record store, which lives in memory for the
		// JVM.
		new SaveData();
		assertEquals(120, SaveData.bestNormal);
	}

	@Test
	public void timedModeGaugeRunsDownAClearBuysTimeAndAnEmptyGaugeEndsTheRound() throws Exception
	{
		BlockGameScreen game = open(2, 15);
		assertTrue(game.timedMode);
		// the gauge's clipped bar does not write its clip into the rectangles the gauge handed out
		int[] rects = ((SpriteLayer) Phone.get(game, "gauge")).getSpriteRects(2);
		int[] before = rects.clone();
		Phone.sleep(200);
		assertArrayEquals(before, rects);
		Phone.until(() -> game.timeLeft < game.maxTime - 200, 3000);
		lay(game, new int[][] { { 1, 1, 0, 0, 0, 1 } });
		// Starting from 5000, a reading above 10000 proves the clear added more than 5000.
		game.timeLeft = 5000;
		pickAndThrow(game, 5, 2);
		Phone.until(() -> score(game) == 120, 3000);
		assertTrue(game.timeLeft > 10000);
		game.timeLeft = 50;
		Phone.until(() -> game.playState == 4, 3000);
	}

	@Test
	public void classicModeLeavesNoSpecialBlockAfterFourCleared() throws Exception
	{
		BlockGameScreen game = open(3, 16);
		assertFalse(game.randomSpawn || game.logChains);
		lay(game, new int[][] { { 1, 1, 0, 1, 0, 0, 1 } });
		pickAndThrow(game, 6, 2);
		settle(game, 200);
		assertEquals(0, game.cells[0][2].getMode());
	}

	@Test
	public void pauseMenuRestartAsksFirstAndTheDialogGoesBackOrRestarts() throws Exception
	{
		BlockGameScreen game = open(0, 13);
		MenuPanel dialog = (MenuPanel) Phone.get(game, "menuPanel");
		SpriteLayer pause = (SpriteLayer) Phone.get(game, "menuLayer");
		set(game, "score", 500);
		Phone.press(Phone.SOFT2);
		assertEquals(2, game.playState);
		assertTrue(pause.isVisible());
		// Down, Fire picks the pause menu's second item, and state 5 is its dialog.
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(5, game.playState);
		assertTrue(dialog.isVisible() && !pause.isVisible());
		Phone.press(Phone.SOFT2);
		assertEquals(2, game.playState);
		assertTrue(pause.isVisible() && !dialog.isVisible());
		// Fire reopens the dialog from the same item, and the left soft key restarts.
		Phone.press(Phone.FIRE, Phone.SOFT1);
		Phone.until(() -> game.playState == 1, 3000);
		assertEquals(0, score(game));
		assertFalse(dialog.isVisible());
		Phone.press(Phone.SOFT2, Phone.FIRE);
		assertEquals(1, game.playState);
		assertFalse(pause.isVisible());
	}
}
