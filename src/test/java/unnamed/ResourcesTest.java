/*
 * Checks that every tile bank and frame set the screens use loads through ResourceLoader, along
 * with a string, raw track bytes and a null for an absent bank. It then plays an explosion
 * sequence to its end and steps each SpriteLayer kind past a one-step sequence. The MIDlet must be
 * running, so the test reaches the menu first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 3: every bank the screens load, read through the game's own loaders. */
public class ResourcesTest
{
	/**
	 * Each pair is a tile bank id, then the id of the frame set drawn from those tiles.
	 */
	static final int[][] SETS = { { 1026, 1024 }, { 3073, 3072 }, { 22529, 22528 }, { 21506, 5122 }, { 5129, 5125 }, { 5127, 5121 },
			{ 5126, 5120 }, { 5128, 5123 }, { 21509, 5124 }, { 6145, 6144 }, { 10257, 10240 }, { 10259, 10242 }, { 10260, 10243 },
			{ 10261, 10244 }, { 10262, 10245 }, { 10263, 10246 }, { 10266, 10249 }, { 10267, 10250 }, { 10268, 10251 },
			{ 10269, 10252 }, { 10270, 10253 }, { 10258, 10241 }, { 10265, 10248 }, { 10271, 10254 }, { 10272, 10255 },
			{ 21507, 21504 }, { 21508, 21505 } };

	@Test
	public void everyBankLoadsThroughTheGameLoaders() throws Exception
	{
		Phone.toMenu();
		FrameSet explosions = null;
		for (int[] pair : SETS)
		{
			ImageSprite[] tiles = ResourceLoader.loadFrames(pair[0]);
			assertNotNull("tiles " + pair[0], tiles);
			assertNotNull(tiles[0].image);
			FrameSet set = ResourceLoader.loadFrameSet(pair[1]);
			set.setTileFrames(tiles);
			for (int f = 0; f < set.frameData.length; f++)
				assertNotNull(set.getFrame(set.frameData[f] >>> 22));
			if (pair[1] == 10253)
				explosions = set;
		}
		assertNotNull(ResourceLoader.loadFrames(2048)[0].image);
		assertNull(ResourceLoader.loadFrames(4096));
		assertEquals("Loading...", ResourceLoader.openStringTable(59392).getString(42));
		// The track bytes must begin with the standard MIDI header tag.
		assertEquals("MThd", new String(ResourceLoader.getBytes(30720), 0, 4));

		// an explosion plays once and ends; the block sequences loop
		SpriteAnimation blast = new SpriteAnimation();
		blast.setTileSet(explosions);
		blast.setSequence(53);
		// Steps 40 ms at a time until advance returns false, for at most 50 steps.
		for (int t = 0; t < 50 && blast.advance(40); t++)
			;
		assertEquals(0, blast.getRepeatCount());
		assertTrue(explosions.sequenceLength(53) > 0);

		// a layer whose last sequence step ends by the explosion's end stays past its steps
		SpriteLayer[] layers = { new SpriteLayer(), new LinkedSpriteLayer(), new ScrollMenu(1), new AnimatedSprite(), new LevelPiece(1) };
		for (SpriteLayer layer : layers)
		{
			// Layers built with no sprite get room for one and a sprite added; the others have
			// their sprite 0 replaced.
			if (layer.getSpriteCount() == 0)
			{
				layer.setCapacity(1);
				layer.addAnimatedSprite(10270, 10253, 0, 0, 0);
			}
			else
				layer.setAnimatedSprite(0, 10270, 10253, 0, 0, 0);
			layer.setSequence(0, new int[] { 0 }, new int[] { 100000 });
			for (int t = 0; t < 40; t++)
			{
				BaseScreen.frameDelta = 40;
				layer.update();
			}
			// 40 updates of 40 ms make 1600 ms; every kind must end on step 1, one past its only
			// step.
			assertEquals(layer.getClass().getName(), 1, layer.sequenceStep[0]);
		}
	}
}
