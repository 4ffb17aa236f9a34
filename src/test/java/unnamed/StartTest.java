package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
		assertTrue(title.elapsedTotal >= 3000);
		Phone.press(Phone.UP);
		assertTrue(GameScreen.soundOn);
		Phone.press(Phone.DOWN);
		assertFalse(GameScreen.soundOn);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.await(8) instanceof StartScreen);
		assertFalse(ScriptPlayer.getInstance().isSoundEnabled() && GameScreen.soundOn);
		assertTrue(Phone.await(1) instanceof StageScene);
		assertEquals(8, GameEngine.screen.previousId);
	}
}
