package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator without a window, once a test JVM, and presses its keys. */
final class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	interface Condition
	{
		boolean holds() throws Exception;
	}

	/**
	 * Headless.main launches the MIDlet, so this flag keeps toMenu to one launch per JVM.
	 */
	private static boolean started;

	static void start()
	{
		started = true;
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "unnamed.MyGameMIDlet" });
	}

	/** The main menu: on the first call starts the MIDlet and answers the sound prompt, sound off. */
	static StageScene toMenu()
	{
		if (!started)
		{
			start();
			await(6);
			// Down, Fire picks sound off.
			press(DOWN, FIRE);
		}
		return (StageScene) await(1);
	}

	/** From the main menu turns the carousel down that many items and opens the item, screen id. */
	static Scene open(int downs, int id) throws Exception
	{
		ScrollMenu carousel = (ScrollMenu) get(toMenu(), "cursorMenu");
		for (int i = 0; i < downs; i++)
		{
			press(DOWN);
			until(() -> carousel.isActive(), 3000);
		}
		press(FIRE);
		return await(id);
	}

	static void press(int... keys)
	{
		for (int key : keys)
		{
			GameCanvasBase.instance.keyPressed(key);
			// Tests assert as soon as press returns, so each press and each release is given time
			// first.
			sleep(90);
			GameCanvasBase.instance.keyReleased(key);
			sleep(90);
		}
	}

	/** Waits until screen id is the current one and has loaded. */
	static Scene await(final int id)
	{
		// Loaded means the id is the target, the screen exists and it is no longer paused.
		until(() -> GameEngine.screen.nextId == id && GameEngine.screen.screen != null && !GameEngine.screen.screen.paused, 15000);
		sleep(100);
		return GameEngine.screen.screen;
	}

	static void until(Condition condition, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		boolean held = false;
		while (!held && System.currentTimeMillis() < end)
		{
			try
			{
				held = condition.holds();
			}
			catch (Exception e)
			{
				// A throwing condition, such as a read before the screen exists, counts as not yet
				// held.
				held = false;
			}
			if (!held)
				sleep(20);
		}
		assertTrue("waited " + ms + " ms in vain", held);
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** A private field of the object (or its classes above). */
	static Object get(Object of, String name) throws Exception
	{
		// getDeclaredField sees one class only, so superclasses are walked and the nearest match
		// wins.
		for (Class<?> c = of.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(of);
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		throw new NoSuchFieldException(name);
	}
}
