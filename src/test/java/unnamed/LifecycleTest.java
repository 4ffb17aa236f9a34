package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;

import com.jalvito.common.CommonMIDlet;

/** Issue 7: music through GameLogic, the phone hiding the MIDlet in a round, and quitting. */
public class LifecycleTest
{
	@Test
	public void musicInterruptionAndQuit() throws Exception
	{
		final List<Throwable> uncaught = new ArrayList<Throwable>();
		// Collects failures from any thread, so errors in the game loop fail the test in the last
		// assertion.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		// sound on: the track starts on the GameLogic the canvas runs every frame
		Phone.open(5, 6);
		ScriptPlayer music = ScriptPlayer.getInstance();
		Phone.press(Phone.UP, Phone.FIRE);
		Phone.await(1);
		// Fields are read by name, so renaming playing, player, players or paused breaks this
		// test.
		assertTrue((Boolean) Phone.get(music, "playing"));
		assertSame(Phone.get(music, "player"), GameCanvasBase.instance.game);

		// a round: the pause menu silences it, Continue plays it again
		Phone.press(Phone.FIRE);
		BlockGameScreen game = (BlockGameScreen) Phone.await(13);
		Phone.until(() -> game.playState == 1, 3000);
		CommonMIDlet midlet = (CommonMIDlet) GameCanvasBase.instance.midlet;
		// Channel 0 of the GameLogic carries the music.
		Player track = ((Player[]) Phone.get(GameCanvasBase.instance.game, "players"))[0];
		assertEquals(Player.STARTED, track.getState());
		midlet.pauseApp();
		Phone.until(() -> game.playState == 2, 3000);
		assertTrue((Boolean) Phone.get(GameEngine.instance, "paused"));
		midlet.startApp();
		Phone.until(() -> !(Boolean) Phone.get(GameEngine.instance, "paused"), 3000);
		// After the MIDlet is shown again the pause menu stays up, and the track stays stopped
		// until FIRE chooses Continue.
		assertEquals(2, game.playState);
		Phone.sleep(300);
		assertEquals(Player.PREFETCHED, track.getState());
		Phone.press(Phone.FIRE);
		assertEquals(1, game.playState);
		Phone.sleep(200);
		assertEquals(Player.STARTED, track.getState());

		// quitting releases the screen and the music and ends the loop
		midlet.destroyApp(true);
		// gameThread becoming null marks the end of the loop. The extra wait gives the remaining
		// cleanup time to finish before the checks.
		Phone.until(() -> GameCanvasBase.gameThread == null, 3000);
		Phone.sleep(300);
		assertNull(GameEngine.screen);
		assertNull(Phone.get(music, "player"));
		assertFalse((Boolean) Phone.get(music, "playing"));
		assertTrue(uncaught.toString(), uncaught.isEmpty());
	}
}
