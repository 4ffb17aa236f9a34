/*
 * Keeps static, reference-counted tile frame arrays and frame sets loaded through ResourceLoader,
 * indexed by slot. acquire finds a slot by id or loads into a new one, raises its count and
 * records the slot indices; callers read these straight away with getLastTileIndex and
 * getLastFrameSetIndex. release takes those indices back and empties a slot whose count reaches
 * zero. All tables grow together when the shared slot counter reaches capacity.
 */
package unnamed;

public class ResourceCache
{
	/**
	 * Index for the next new entry, shared by both tables. Slots emptied by release are not handed
	 * out again.
	 */
	private static int count;
	private static ResourceCache instance = null;
	/**
	 * Stays -1 when the last acquire passed no tile.
	 */
	private static int lastTileIndex;
	private static int lastFrameSetIndex;
	
	public static ImageSprite[][] tileFrames;
	public static int[] tileRefs;
	public static FrameSet[] frameSets;
	public static int[] frameSetRefs;
	public static int capacity;
	public static int growth;
	// Rows: tile ids, frame set ids, tile id each frame set was built on
	public static int[][] slotKeys;

	/**
	 * Runs from acquire on first use and resets every static table to five empty slots.
	 */
	public ResourceCache()
	{
		capacity = 5;
		growth = capacity;
		tileFrames = new ImageSprite[capacity][];
		tileRefs = new int[capacity];
		frameSets = new FrameSet[capacity];
		frameSetRefs = new int[capacity];
		slotKeys = new int[3][capacity];
		ResourceCache.lastTileIndex = -1;
		ResourceCache.lastFrameSetIndex = -1;
		ResourceCache.count = 0;
		ResourceCache.lastTileIndex = -1;
		ResourceCache.lastFrameSetIndex = -1;
		for (int i = 0; i < capacity; ++i)
		{
			ResourceCache.tileRefs[i] = 0;
			ResourceCache.frameSetRefs[i] = 0;
		}
	}

	/**
	 * The tile is looked up first because the frame set lookup and setTileFrames both read the
	 * tile slot. So a frameSetId other than -1 needs a tileId other than -1.
	 */
	public static void acquire(final int tileId, final int frameSetId)
	{
		if (instance == null)
		{
			instance = new ResourceCache();
		}
		if (tileId != -1)
		{
			lastTileIndex = findSlot(0, tileId);
			if (lastTileIndex == count)
			{
				tileFrames[count] = ResourceLoader.loadFrames(tileId);
				slotKeys[0][count] = tileId;
				ResourceLoader.flush();
			}
			++tileRefs[lastTileIndex];
		}
		else
		{
			lastTileIndex = -1;
		}
		if (frameSetId != -1)
		{
			lastFrameSetIndex = findSlot(1, frameSetId);
			if (lastFrameSetIndex == count)
			{
				frameSets[count] = ResourceLoader.loadFrameSet(frameSetId);
				frameSets[count].setTileFrames(tileFrames[lastTileIndex]);
				slotKeys[1][count] = frameSetId;
				slotKeys[2][count] = tileId;
				ResourceLoader.flush();
			}
			++frameSetRefs[lastFrameSetIndex];
		}
		else
		{
			lastFrameSetIndex = -1;
		}
		// Entries loaded new in the same call share slot count, so count advances only once.
		// acquire(7,3) on an empty cache fills slot 0 of both tables and count becomes 1. A later
		// acquire(7,4) reuses tile slot 0 but puts the frame set in slot 1, leaving tile slot 1
		// empty.
		if (lastTileIndex == count || lastFrameSetIndex == count)
		{
			++count;
		}
		// Growing as soon as count reaches capacity keeps slot count in range for the next
		// acquire.
		if (count == capacity)
		{
			grow();
		}
	}

	// Returns the slot already holding the key, or the next free slot
	private static int findSlot(final int table, final int key)
	{
		int slot = -1;
		for (int i = 0; i < count; ++i)
		{
			// A frame set also needs a matching tile id, so the same frame set over two tiles
			// takes two slots. When several slots match, the last one wins.
			if (slotKeys[table][i] == key)
			{
				if (table == 1 && slotKeys[2][i] == slotKeys[2][lastTileIndex])
				{
					slot = i;
				}
				else if (table == 0)
				{
					slot = i;
				}
			}
		}
		if (slot == -1)
		{
			slot = count;
		}
		return slot;
	}

	private static void grow()
	{
		// Growth is half the capacity, held between 5 and 15: 5 grows to 10, 10 to 15, 15 to 22,
		// and 40 to 55.
		growth = Math.max(Math.min(15, capacity / 2), 5);
		final ImageSprite[][] newTileFrames = new ImageSprite[capacity + growth][];
		System.arraycopy(tileFrames, 0, newTileFrames, 0, capacity);
		tileFrames = newTileFrames;
		final int[] newTileRefs = new int[capacity + growth];
		for (int i = 0; i < capacity + growth; ++i)
		{
			if (i < capacity)
			{
				newTileRefs[i] = ResourceCache.tileRefs[i];
			}
			else
			{
				newTileRefs[i] = 0;
			}
		}
		tileRefs = newTileRefs;
		final FrameSet[] newFrameSets = new FrameSet[capacity + growth];
		System.arraycopy(frameSets, 0, newFrameSets, 0, capacity);
		frameSets = newFrameSets;
		final int[] newFrameSetRefs = new int[capacity + growth];
		for (int j = 0; j < capacity + growth; ++j)
		{
			if (j < capacity)
			{
				newFrameSetRefs[j] = ResourceCache.frameSetRefs[j];
			}
			else
			{
				newFrameSetRefs[j] = 0;
			}
		}
		ResourceCache.frameSetRefs = newFrameSetRefs;
		final int[][] newSlotKeys = new int[3][capacity + growth];
		System.arraycopy(slotKeys[0], 0, newSlotKeys[0], 0, capacity);
		System.arraycopy(slotKeys[1], 0, newSlotKeys[1], 0, capacity);
		System.arraycopy(slotKeys[2], 0, newSlotKeys[2], 0, capacity);
		slotKeys = newSlotKeys;
		capacity += growth;
	}

	public static int getLastTileIndex()
	{
		return lastTileIndex;
	}

	public static int getLastFrameSetIndex()
	{
		return lastFrameSetIndex;
	}

	/**
	 * Returns x, y, width and height of one frame's bounds in a tile slot.
	 */
	public static int[] getTileBounds(final int tileIndex, final int frame)
	{
		return new int[] { tileFrames[tileIndex][frame].boundX, tileFrames[tileIndex][frame].boundY, tileFrames[tileIndex][frame].boundWidth, tileFrames[tileIndex][frame].boundHeight };
	}

	/**
	 * Takes slot indices, not ids, and -1 skips that table. Once a count reaches zero the slot key
	 * becomes -1, so acquiring that id again loads it into a new slot.
	 */
	public static void release(final int tileIndex, final int frameSetIndex)
	{
		if (tileIndex != -1 && --tileRefs[tileIndex] == 0)
		{
			tileFrames[tileIndex] = null;
			slotKeys[0][tileIndex] = -1;
		}
		if (frameSetIndex != -1 && --frameSetRefs[frameSetIndex] == 0)
		{
			frameSets[frameSetIndex] = null;
			slotKeys[1][frameSetIndex] = (slotKeys[2][frameSetIndex] = -1);
		}
	}

	/**
	 * Empties every slot and restarts slot numbering at zero while keeping the arrays and the
	 * current capacity.
	 */
	public static void clearAll()
	{
		ResourceCache.lastTileIndex = -1;
		ResourceCache.lastFrameSetIndex = -1;
		for (int i = 0; i < capacity; ++i)
		{
			ResourceCache.tileFrames[i] = null;
			ResourceCache.tileRefs[i] = 0;
			ResourceCache.frameSets[i] = null;
			ResourceCache.frameSetRefs[i] = 0;
		}
		for (int j = 0; j < ResourceCache.slotKeys.length; ++j)
		{
			for (int k = 0; k < ResourceCache.slotKeys[j].length; ++k)
			{
				ResourceCache.slotKeys[j][k] = -1;
			}
		}
		ResourceCache.count = 0;
	}

	/**
	 * Drops the frame arrays, zeroes the counts, sets every key to -1 and restores the starting
	 * capacity and counters.
	 */
	public static void dispose()
	{
		if (ResourceCache.tileFrames != null)
		{
			for (int i = 0; i < ResourceCache.tileFrames.length; ++i)
			{
				if (ResourceCache.tileFrames[i] != null)
				{
					ResourceCache.tileFrames[i] = null;
				}
			}
			ResourceCache.tileFrames = null;
		}
		for (int j = 0; j < ResourceCache.tileRefs.length; ++j)
		{
			ResourceCache.tileRefs[j] = 0;
		}
		if (ResourceCache.frameSets != null)
		{
			for (int k = 0; k < ResourceCache.frameSets.length; ++k)
			{
				if (ResourceCache.frameSets[k] != null)
				{
					ResourceCache.frameSets[k] = null;
				}
			}
			ResourceCache.frameSets = null;
		}
		for (int l = 0; l < ResourceCache.frameSetRefs.length; ++l)
		{
			ResourceCache.frameSetRefs[l] = 0;
		}
		for (int row = 0; row < ResourceCache.slotKeys.length; ++row)
		{
			for (int col = 0; col < ResourceCache.slotKeys[row].length; ++col)
			{
				ResourceCache.slotKeys[row][col] = -1;
			}
		}
		capacity = 5;
		growth = capacity;
		ResourceCache.lastTileIndex = -1;
		ResourceCache.lastFrameSetIndex = -1;
		ResourceCache.count = 0;
	}
}
