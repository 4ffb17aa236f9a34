/*
 * Opens the ranking, sound, help and about screens from the main menu and checks how their keys
 * step, wrap and go back. It then opens screens by id through the game's screen switch. Each test
 * ends back on the menu (id 1), where Phone.open expects to start; the by-id test leaves its block
 * game through the pause menu's third item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Issue 6: ranking, sound, help and about from the menu, and the screens GameStage opens by id. */
public class ScreensTest
{
	/**
	 * Reads a TextPanel's private texts array by reflection.
	 */
	static String text(TextPanel panel, int entry) throws Exception
	{
		return ((String[]) Phone.get(panel, "texts"))[entry];
	}

	@Test
	public void rankingStepsThroughTheFourModesBothWaysAndWraps() throws Exception
	{
		// The best scores are set before the screen opens, with distinct values so each mode shown
		// can be told apart.
		SaveData.bestEasy = 11;
		SaveData.bestClassic = 44;
		RankingScreen ranking = (RankingScreen) Phone.open(4, 12);
		assertEquals("Easy", text(ranking.rowsLabel, 0));
		assertEquals("11", text(ranking.valueLabel, 0));
		// Left from Easy wraps to Classic, the last of the four modes; three Rights from Easy
		// reach it again, and one more wraps back to Easy.
		Phone.press(Phone.LEFT);
		assertEquals("Classic", text(ranking.rowsLabel, 0));
		assertEquals("44", text(ranking.valueLabel, 0));
		Phone.press(Phone.RIGHT);
		assertEquals("Easy", text(ranking.rowsLabel, 0));
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
		assertEquals("Classic", text(ranking.rowsLabel, 0));
		Phone.press(Phone.RIGHT);
		assertEquals("Easy", text(ranking.rowsLabel, 0));
		Phone.press(Phone.FIRE);
		Phone.await(1);
	}

	@Test
	public void soundFromTheMenuGoesBackToTheMenu() throws Exception
	{
		Phone.open(5, 6);
		// Up then Fire answers the sound prompt with sound on, the opposite of Phone.toMenu's
		// Down, Fire.
		Phone.press(Phone.UP, Phone.FIRE);
		assertTrue(GameScreen.soundOn);
		assertTrue(Phone.await(1) instanceof StageScene);
	}

	@Test
	public void helpStepsThroughItsThreePagesAndTheLeftSoftKeyGoesBack() throws Exception
	{
		MenuScene help = (MenuScene) Phone.open(6, 3);
		assertEquals("Moving", text(help.valueLabel, 0));
		// Pages run Moving, Matching, Chains. Frame 3 of menuLayer follows the page index, and
		// both directions wrap.
		Phone.press(Phone.RIGHT);
		assertEquals(1, help.menuLayer.getFrame(3));
		assertEquals("Matching", text(help.valueLabel, 0));
		Phone.press(Phone.RIGHT, Phone.RIGHT);
		assertEquals("Moving", text(help.valueLabel, 0));
		Phone.press(Phone.LEFT);
		assertEquals("Chains", text(help.valueLabel, 0));
		assertEquals(2, help.menuLayer.getFrame(3));
		Phone.press(Phone.SOFT1);
		Phone.await(1);
	}

	@Test(timeout = 60000)
	public void aboutShowsTheVersionScrollsAndGoesBack() throws Exception
	{
		PanelScene about = (PanelScene) Phone.open(7, 4);
		TextLayout layout = (TextLayout) Phone.get(about.panel, "layout");
		assertTrue(((String) Phone.get(layout, "text")).contains("Version 1.99.75"));
		assertTrue(layout.lineCount() > 1 + ((Integer) Phone.get(about.panel, "visibleLines")).intValue());
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(2, ((Integer) Phone.get(about.panel, "scrollLine")).intValue());
		Phone.press(Phone.UP);
		assertEquals(1, ((Integer) Phone.get(about.panel, "scrollLine")).intValue());
		// a box narrower than a letter still takes one letter a line
		TextLayout narrow = new TextLayout(GameEngine.canvas);
		// A width of 1 fits no W, yet layout still returns 2 lines for the two letters.
		assertEquals(2, narrow.layout((TextRenderer) Phone.get(layout, "font"), "WW", 1));
		Phone.press(Phone.SOFT1);
		Phone.await(1);
	}

	/** GameStage.switchTo while the canvas is hidden, so the switch does not race the game loop. */
	static Scene switchTo(int id)
	{
		Display display = Display.getDisplay(GameCanvasBase.instance.midlet);
		display.setCurrent(new Form(""));
		Phone.sleep(300);
		GameEngine.screen.switchTo((short) id);
		display.setCurrent(GameCanvasBase.instance);
		return Phone.await(id);
	}

	@Test
	public void screensOpenedByIdAloneWork() throws Exception
	{
		Phone.toMenu();
		SettingsScreen settings = (SettingsScreen) switchTo(2);
		assertEquals(1, settings.phase);
		Phone.press(Phone.RIGHT);
		assertEquals(1, settings.xIndex);
		assertEquals(1, settings.boardLayer.getFrame(3));
		// Down moves to phase 2, the sound row, where a highlighted yIndex of 0 means sound on.
		Phone.press(Phone.DOWN, Phone.LEFT);
		assertEquals(2, settings.phase);
		assertEquals(settings.yIndex == 0, SettingsScreen.soundOn);
		// Fire turns the sound row as Left and Right do: the flag follows the highlight
		Phone.press(Phone.FIRE);
		assertEquals(settings.yIndex == 0, SettingsScreen.soundOn);
		Phone.press(Phone.DOWN);
		assertEquals(3, settings.phase);
		// Fire on phase 3 leaves for the menu.
		Phone.press(Phone.FIRE);
		Phone.await(1);
		assertTrue(switchTo(7) instanceof SettingsScreen);
		// Id 9 is a block game; once it is playing, its top-left cell is filled.
		BlockGameScreen game = (BlockGameScreen) switchTo(9);
		Phone.until(() -> game.playState == 1, 3000);
		assertTrue(game.cells[0][0].getMode() > 0);
		Phone.press(Phone.SOFT2, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.await(1);
	}
}
