package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite set: frames drawn from the tile table loaded beside it, each with its hit
 * rectangles, and the animation sequences that play them.
 *
 * Entry layout (big-endian): frame count, then per frame the tile index (-1 none), the
 * rectangle count (byte) and its rectangles (5 shorts each: x, y, w, h, type); sequence
 * count, then per sequence the repeat count (byte, -1 loops forever), the frame count and
 * per frame its id, x and y offsets (shorts), interpolation (byte) and flags (byte: bits 7-6
 * priority, 5-0 duration index); duration count, then the durations in ms (shorts).
 */
public class FrameSet
{
	public int[] sequences;

	public int[] frameData;

	public byte[] flagData;

	public int[] durations;

	private short[] frameTiles;

	private short[][] rects;

	private ImageSprite[] tiles;

	public static FrameSet get(int id)
	{
		FrameSet set = new FrameSet();
		DataInputStream in = ResourceLoader.openStream(id);
		try
		{
			int count = in.readShort();
			set.frameTiles = new short[count];
			set.rects = new short[count][];
			for (int i = 0; i < count; i++)
			{
				set.frameTiles[i] = in.readShort();
				set.rects[i] = new short[in.readByte() * 5];
				for (int j = 0; j < set.rects[i].length; j++)
				{
					set.rects[i][j] = in.readShort();
				}
			}
			count = in.readShort();
			set.sequences = new int[count];
			ObjectList frames = new ObjectList();
			for (int i = 0; i < count; i++)
			{
				int repeat = in.readByte();
				int length = in.readShort();
				set.sequences[i] = (frames.size() << 16) | ((repeat & 63) << 10) | length;
				for (int j = 0; j < length; j++)
				{
					int frame = in.readShort();
					int x = in.readShort();
					int y = in.readShort();
					int interpolate = in.readByte();
					frames.add(new int[] { (frame << 22) | ((x & 1023) << 12) | ((y & 1023) << 2) | interpolate, in.readByte() });
				}
			}
			set.frameData = new int[frames.size()];
			set.flagData = new byte[frames.size()];
			for (int i = 0; i < set.frameData.length; i++)
			{
				int[] entry = (int[]) frames.removeAt(0);
				set.frameData[i] = entry[0];
				set.flagData[i] = (byte) entry[1];
			}
			set.durations = new int[in.readShort()];
			for (int i = 0; i < set.durations.length; i++)
			{
				set.durations[i] = in.readShort();
			}
			in.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException("frame set " + id + ": " + e);
		}
		return set;
	}

	public void setTileFrames(ImageSprite[] tiles)
	{
		this.tiles = tiles;
	}

	public SpriteFrame getFrame(int frame)
	{
		ImageSprite tile = frameTiles[frame] < 0 ? null : tiles[frameTiles[frame]];
		return new SpriteFrame(this, frame, tile == null ? new int[4] : new int[] { tile.x, tile.y, tile.width, tile.height });
	}

	/** The frame a sequence starts on, sized as that frame. */
	public SpriteFrame getSpriteFrame(int sequence)
	{
		return getFrame(frameData[sequences[sequence] >>> 16] >>> 22);
	}

	public void draw(Graphics g, int frame, int x, int y, int flip)
	{
		if (frameTiles[frame] >= 0)
		{
			tiles[frameTiles[frame]].draw(g, x, y, flip);
		}
	}

	public int getRectCount(int frame)
	{
		return rects[frame].length / 5;
	}

	/** Copies rectangle index of the frame, or all of them when index is -1; returns how many. */
	public int getBounds(int frame, int flip, int[] out, int index)
	{
		int first = index < 0 ? 0 : index;
		int last = index < 0 ? getRectCount(frame) : Math.min(index + 1, getRectCount(frame));
		for (int i = first; i < last; i++)
		{
			short[] r = rects[frame];
			int k = i * 5;
			int o = (i - first) * 5;
			int x = (flip & 2) == 0 ? r[k] : -(r[k] + r[k + 2]);
			int y = (flip & 1) == 0 ? r[k + 1] : -(r[k + 1] + r[k + 3]);
			boolean transposed = (flip & 4) != 0;
			out[o] = transposed ? y : x;
			out[o + 1] = transposed ? x : y;
			out[o + 2] = r[k + (transposed ? 3 : 2)];
			out[o + 3] = r[k + (transposed ? 2 : 3)];
			out[o + 4] = r[k + 4];
		}
		return Math.max(last - first, 0);
	}

	/** The sequence's running time in ms, one pass of its frames. */
	public int sequenceLength(int sequence)
	{
		int time = 0;
		int offset = sequences[sequence] >>> 16;
		for (int i = 0; i < (sequences[sequence] & 0x3FF); i++)
		{
			time += durations[flagData[offset + i] & 63];
		}
		return time;
	}
}
