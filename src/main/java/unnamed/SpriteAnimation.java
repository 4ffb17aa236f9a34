package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one sequence of a FrameSet. posX and posY move by the change in each frame's offset, with
 * leftover time carried to the next advance.
 */
public class SpriteAnimation extends Drawable
{
	// <editor-fold defaultstate="collapsed" desc="Variables">
	private FrameSet tileSet;

	private SpriteFrame sprite;

	private short spriteIndex = -1;

	public byte flip;

	public byte layer = -1;

	public short posX;

	public short posY;

	public short prevX;

	public short prevY;

	private char length;

	private char offset;

	private char fraction;

	private short curFrame;

	private short frameIndex;

	private short prevSx;

	private short prevSy;

	private byte repeatCount;

	private byte flagBits;
	// </editor-fold>

	public SpriteAnimation()
	{
	}

	/*
	 * Hitbox handling
	 */
	public int getBounds(int transform, int[] dst, int index)
	{
		int length = 0;

		// A length of 0 means no sequence is set, which gives 0 boxes.
		if (this.length > 0)
		{
			length = tileSet.getBounds(getFrameId(), transform, dst, index);
		}

		return length;
	}

	public int hasBounds()
	{
		int size = 0;

		if (this.length > 0)
		{
			size = tileSet.getRectCount(getFrameId());
		}

		return size;
	}

	// Collision test
	public int collideAt(int[] dst)
	{
		return getBounds(flip, dst, -1);
	}

	public int getSequenceLength()
	{
		int sequenceLength = 0;

		if (tileSet != null)
		{
			sequenceLength = tileSet.sequenceLength(spriteIndex);
		}

		return sequenceLength;
	}

	/*
	 * Animation control
	 */
	public void setSequence(int sequenceIndex)
	{
		spriteIndex = (short)sequenceIndex;
		sprite = null;

		/*
		 * Attributes
		 * Bits 31-16: Frame data offset
		 * Bits 15-10: Repeat count (signed)
		 * Bits 9-0: Sequence length
		 */
		int attributes = tileSet.sequences[sequenceIndex];
		length = (char)(attributes & 0x3FF);
		// Example: attributes 0x00120C05 give offset 18, repeat count 3 and length 5.
		offset = (char)(attributes >>> 16);
		// The shifts sign-extend the 6-bit field to -32..31. A negative count loops forever and 0
		// means the animation has ended.
		repeatCount = (byte)((attributes << 16) >> 26);

		setFrame(0);
		prevSx = prevSy = 0;
	}

	public void setFrame(int index)
	{
		/*
		 * Frame data
		 * Bits 31-22: Frame ID
		 * Bits 21-12: X offset (signed)
		 * Bits 11-2: Y offset (signed)
		 * Bits 1-0: Interpolation flag
		 *
		 * Flag data
		 * Bits 7-6: Frame priority
		 * Bits 5-0: Duration index
		 */
		int dat = tileSet.frameData[this.offset + index];

		// The X offset within the current frame
		int sx = ((dat << 10) >> 22);

		// Vertical Y offset within current frame
		int sy = ((dat << 20) >> 22);

		// The new frame's offset becomes the baseline, so choosing a frame does not move the
		// position.
		fraction = 0;
		prevSx = (short)sx;
		prevSy = (short)sy;

		curFrame = (short)index;
		frameIndex = curFrame;

		flagBits = (byte)((tileSet.flagData[this.offset
						+ frameIndex] >> 6) & 3);
	}

	public int getRepeatCount()
	{
		return repeatCount < 0 ? -1 : repeatCount;
	}

	/** Returns false once this animation has ended. */
	public boolean advance(int deltaMillis)
	{
		if (repeatCount == 0)
		{
			// prevX and prevY still follow the position, so the deltas read 0 once the animation
			// has ended.
			prevX = posX;
			prevY = posY;

			return false;
		}

		if (length == 0)
		{
			return false;
		}

		int delta;
		int deltaSum = deltaMillis + fraction;
		short frameIndex = this.curFrame;

		while (deltaSum >= (delta = tileSet.durations[tileSet.flagData[offset + this.curFrame] & 63]))
		{
			// Consume the current frame's duration; the remainder carries
			// over to the following frame.
			deltaSum -= delta;

			if (++this.curFrame == length)
			{
				// Loop again unless a positive repeat counter runs out
				if (repeatCount <= 0 || --repeatCount != 0)
				{
					// Repeat the animation from the beginning
					this.curFrame = 0;

					// Subtract the last frame's sprite offset from the current
					// offset to reset to the position of the first frame
					// without making the animation skip
					int dat = tileSet.frameData[this.offset
							+ (this.length - 1)];
					this.prevSx -= ((dat << 10) >> 22);
					this.prevSy -= ((dat << 20) >> 22);
				}
				else
				{
					// Stay on the last frame
					this.curFrame--;
					// The carried time is set to the full frame duration.
					deltaSum = delta;
					break;
				}
			}

			// Keep the frame with the highest priority reached so far
			int curFlags = (tileSet.flagData[this.offset + this.curFrame] >> 6) & 3;

			// The frame shown is the highest-priority frame passed since the last paint, which
			// resets flagBits. Priority 3 ends the advance at once.
			if (flagBits > curFlags)
			{
				continue;
			}

			flagBits = (byte)curFlags;
			frameIndex = this.curFrame;

			// The highest priority stops the advance
			if (curFlags == 3)
			{
				break;
			}
		}

		int dat = tileSet.frameData[this.offset + this.curFrame];

		// The X offset within the current frame
		int sx = ((dat << 10) >> 22);

		// Vertical Y offset within current frame
		int sy = ((dat << 20) >> 22);

		// Interpolates only for frames whose flag bits are set, and never on the final frame of
		// the last pass.
		if ((dat & 3) > 0 && this.repeatCount != 0
				&& (this.curFrame + 1 != this.length || this.repeatCount != 1))
		{
			// Interpolate towards the offset of the following frame
			int target;
			int sx2;
			int sy2;

			// When wrapping, frame 0's offset is added on top of the last frame's, matching the
			// rebase done on loop.
			if (this.curFrame + 1 == this.length)
			{
				sx2 = sx;
				sy2 = sy;
				target = 0;
			}
			else
			{
				sx2 = 0;
				sy2 = 0;
				target = this.curFrame + 1;
			}

			int dat2 = tileSet.frameData[offset + target];

			// The X offset within the next frame
			int sx4 = sx2 + ((dat2 << 10) >> 22);

			// Vertical Y offset within next frame
			int sy4 = sy2 + ((dat2 << 20) >> 22);

			// Interpolant: [0, 4096)
			int weight = (deltaSum << 12) / delta;
			sx += ((sx4 - sx) * weight) >> 12;
			sy += ((sy4 - sy) * weight) >> 12;
		}

		int dx = sx - this.prevSx;
		int dy = sy - this.prevSy;
		this.fraction = (char)deltaSum;
		this.prevSx = (short)(sx);
		this.prevSy = (short)(sy);

		this.frameIndex = (short)frameIndex;

		this.prevX = posX;
		this.prevY = posY;

		if (flip == 0)
		{
			posX += dx;
			posY += dy;
		}
		else
		{
			// Bit 4 swaps the axes. Bit 2 mirrors the move in x and bit 1 mirrors it in y, each
			// applied after any swap.
			if ((flip & 4) == 0)
			{
				posX += (flip & 2) == 0 ? dx : -dx;
				posY += (flip & 1) == 0 ? dy : -dy;
			}
			else
			{
				posX += (flip & 1) == 0 ? dy : -dy;
				posY += (flip & 2) == 0 ? dx : -dx;
			}
		}

		return repeatCount != 0;
	}

	/*
	 * Rendering
	 */
	public void paint(Graphics g)
	{
		if (tileSet != null && length != 0)
		{
			// The frame ID is stored in the top 10 bits
			int frameId = tileSet.frameData[this.offset + this.frameIndex] >>> 22;
			tileSet.draw(g, frameId, posX, posY, flip);

			this.flagBits = 0;
		}
	}

	public void draw(Graphics g, int x, int y, int flip)
	{
		posX += x;
		posY += y;
		// XOR applied twice restores the flip, and the offsets are subtracted again, so the sprite
		// is left unchanged.
		this.flip ^= flip;

		paint(g);

		posX -= x;
		posY -= y;
		this.flip ^= flip;
	}

	/*
	 * Accessors
	 */
	public SpriteFrame getSprite()
	{
		if (sprite == null)
		{
			sprite = tileSet.getSpriteFrame(spriteIndex);
		}

		return sprite;
	}

	public int getWidth(int index)
	{
		return getSprite().getWidth(index);
	}

	public int getHeight(int index)
	{
		return getSprite().getHeight(index);
	}

	public int getDeltaX()
	{
		return posX - prevX;
	}

	public int getDeltaY()
	{
		return posY - prevY;
	}

	public int getFrameId()
	{
		return tileSet.frameData[offset + frameIndex] >>> 22;
	}

	public int getX()
	{
		return posX;
	}

	public void setX(int x)
	{
		posX = (short)x;
	}

	public int getY()
	{
		return posY;
	}

	public void setY(int y)
	{
		posY = (short)y;
	}

	public void setTileSet(FrameSet tileSet)
	{
		this.tileSet = tileSet;
		sprite = null;
	}

	public int getFrameCount()
	{
		return 2;
	}
}
