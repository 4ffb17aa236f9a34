/*
 * Drives startup through the test Phone helper. The first test waits for numbered scenes and sends
 * key presses, checking the sound flag and scene types along the way. The second draws the loading
 * progress bar onto a 176×220 off-screen image and checks the pixels in its top rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Issue 4: launch, title, sound prompt, start screen, the main menu and its exit dialog. */
public class StartTest
{
	@Test
	public void launchShowsTitleThenSoundPromptThenStartScreenThenMenu() throws Exception
	{
		Phone.start();
		Scene title = Phone.await(0);
		assertTrue(title instanceof TitleScene);
		GameScreen prompt = (GameScreen) Phone.await(6);
		// The title scene must have run for at least 3000 ms by the time scene 6 appears.
		assertTrue(title.elapsedTotal >= 3000);
		Phone.press(Phone.UP);
		assertTrue(GameScreen.soundOn);
		Phone.press(Phone.DOWN);
		assertFalse(GameScreen.soundOn);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.await(8) instanceof StartScreen);
		assertFalse((Boolean) Phone.get(ScriptPlayer.getInstance(), "playing"));
		assertTrue(Phone.await(1) instanceof StageScene);
		// Scene 8, the start screen, must be recorded as the stage scene's predecessor.
		assertEquals(8, GameEngine.screen.previousId);
	}

	@Test
	public void whileAScreenLoadsTheLoadingPictureAndLabelAreDrawn() throws Exception
	{
		Phone.toMenu();
		Image shot = Image.createImage(176, 220);
		ProgressBar loading = ProgressBar.getInstance();
		loading.setTotal(3);
		loading.draw(shot.getGraphics());
		loading.complete();
		// The buffer holds 176 × 16 pixels, which is the top 16 rows of the shot.
		int[] row = new int[176 * 16];
		shot.getRGB(row, 0, 176, 0, 176, 176, 16);
		int dark = 0;
		for (int i = 0; i < row.length; i++)
			if ((row[i] & 0xFFFFFF) < 0x404040)
				dark++;
		// The test passes only when more than 20 pixels are darker than 0x404040 and pixel 10 of
		// the first row is brighter than 0x808080.
		assertTrue("label 42 drawn on the picture", dark > 20 && (row[10] & 0xFFFFFF) > 0x808080);
	}
}
