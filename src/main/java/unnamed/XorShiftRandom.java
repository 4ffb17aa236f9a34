/*
 * A Random subclass driven by a 64-bit xorshift generator: next, nextInt and nextLong all step the
 * same long state, which is seeded from the clock or from a given value.
 */
package unnamed;

import java.util.Random;

public class XorShiftRandom extends Random
{
	private long seed;

	public XorShiftRandom()
	{
		setSeed(System.currentTimeMillis());
	}

	public XorShiftRandom(long seed)
	{
		setSeed(seed);
	}

	protected int next(int i)
	{
		if (i <= 0)
		{
			throw new IllegalArgumentException(
					"FastRandom.nextInt() numberOfBits must be positive");
		}

		// Keeps the low i bits of one step; i = 3 masks with 7.
		return (int)(this.nextLong() & ((1L << i) - 1));
	}

	public int nextInt()
	{
		return (int)this.nextLong();
	}

	public long nextLong()
	{
		// Xorshift state update
		long seed = this.seed;
		seed ^= (seed << 21);
		seed ^= (seed >>> 35);
		seed ^= (seed << 4);
		this.seed = seed;

		return seed;
	}

	public void setSeed(long seed)
	{
		this.seed = seed;
	}
}
