/*
 * Measures and draws text with sprite glyphs or, when no glyphs are set, with a platform Font. In
 * glyph mode, metrics sit in spare fields of fixed entries: height in entry 0, baseline in 1,
 * fallback advance in 2, a decode marker in 3 and kerning in 6. Characters are looked up through
 * an optional IntHashTable, then by binary search on the keys built by setGlyphs. Strings are
 * copied into one static char buffer shared by every instance, so each call overwrites what the
 * previous one left there.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer
{
	// <editor-fold defaultstate="collapsed" desc="Variables">
	private Font font;

	private ImageSprite[] glyphs;

	private IntHashTable glyphMap;

	private static char[] charBuffer;

	private boolean hasColor;

	private int color;

	private int lineSpacing;

	private int alignment;
	// </editor-fold>

	public TextRenderer()
	{
		font = Font.getFont(0, 0, 0);
		lineSpacing = 1;
	}

	/*
	 * Sprite rendering
	 */
	public boolean hasGlyphs()
	{
		if (glyphs != null)
		{
			return true;
		}

		return false;
	}

	public ImageSprite[] getGlyphs()
	{
		return glyphs;
	}

	public void setGlyphs(ImageSprite[] glyphs)
	{
		this.glyphs = glyphs;

		// A boundHeight of 255 on entry 3 marks undecoded keys; clearing it to 0 makes a second
		// call on the same array skip decoding.
		if (this.glyphs == null || glyphs[3].boundHeight != 255)
		{
			// No glyphs, or character keys already decoded
			return;
		}

		glyphs[3].boundHeight = 0;
		int total = 0;

		// Build the sorted character keys from their stored deltas
		for (int i = 0; i < glyphs.length; i++)
		{
			ImageSprite curSprite = glyphs[i];
			// Each key is the previous key plus a delta stored as x * 256 + (y & 0xFF); deltas 65
			// then 1 give keys 65 and 66. The keys must come out ascending for getGlyph's binary
			// search, and x and y are then restored from boundX and boundY.
			total += (curSprite.x << 8) + (curSprite.y & 0xFF);

			curSprite.x = curSprite.boundX;
			curSprite.y = curSprite.boundY;
			curSprite.boundX = (short)total;
		}
	}

	public ImageSprite getGlyph(char targetChar)
	{
		ImageSprite glyph = null;

		if (glyphs != null)
		{
			if (glyphMap != null)
			{
				glyph = (ImageSprite)glyphMap.get(targetChar);
			}

			if (glyph == null)
			{
				// Binary search by character code
				for (int l = 0, h = glyphs.length - 1; l <= h;)
				{
					// A character with no matching key yields null, and callers then advance by
					// the fallback width in glyphs[2].boundHeight.
					int m = (l + h) >> 1;
					char mKey = (char)glyphs[m].boundX;

					if (mKey < targetChar)
					{
						l = m + 1;
					}
					else if (mKey > targetChar)
					{
						h = m - 1;
					}
					else
					{
						return glyphs[m];
					}
				}
			}
		}

		return glyph;
	}

	/*
	 * Line handling
	 */
	public int getBaselinePosition()
	{
		int pos = 0;

		if (glyphs != null)
		{
			pos = glyphs[1].boundHeight;
		}
		else if (font != null)
		{
			pos = font.getBaselinePosition();
		}

		return pos;
	}

	public boolean hasKerning()
	{
		if (getKerning() != 0)
		{
			return true;
		}

		return false;
	}

	private int getKerning()
	{
		int spacing = 0;

		if (glyphs != null)
		{
			spacing = glyphs[6].boundHeight;
		}

		return spacing;
	}

	public int getHeight()
	{
		int height = 0;

		if (glyphs != null)
		{
			height = glyphs[0].boundHeight;
		}
		else if (font != null)
		{
			height = font.getHeight();
		}

		return height;
	}

	/*
	 * String measurement
	 */
	public int charWidth(char c)
	{
		// Goes through the shared buffer so a single character takes the same glyph and Font paths
		// as a run.
		ensureBuffer(1);
		charBuffer[0] = c;

		return charsWidth(charBuffer, 0, 1);
	}

	public int stringWidth(String str)
	{
		return stringWidth(str, 0, str.length());
	}

	public int stringWidth(String str, int index, int length)
	{
		copyToBuffer(str, index, length);

		return charsWidth(charBuffer, 0, length);
	}

	public int charsWidth(char[] chars, int offset, int length)
	{
		int width = 0;

		if (glyphs != null)
		{
			for (int i = offset, end = offset + length; i < end; i++)
			{
				ImageSprite currentGlyph = getGlyph(chars[i]);

				// Characters without a glyph advance by the fallback width instead of being
				// skipped.
				width += (currentGlyph != null) ? currentGlyph.boundWidth : glyphs[2].boundHeight;
			}
		}
		else if (length != 0 && font != null)
		{
			// An empty run skips the Font call and yields 0.
			width = font.charsWidth(chars, offset, length);
		}

		return width;
	}

	private int getKerningAt(char[] chars, int index)
	{
		int kerning = 0;

		// Single-character kerning adjustment
		if (glyphs != null && index < chars.length)
		{
			ImageSprite currentGlyph = getGlyph(chars[index]);

			if (currentGlyph != null)
			{
				// The glyph's x, restored by setGlyphs, serves as its leading offset.
				kerning = currentGlyph.x;
			}
		}

		return kerning;
	}

	private int measureWithKerning(char[] chars, int index, int length, int next)
	{
		// Line measurement when controlling kerning
		if (glyphs != null)
		{
			int width = 0;
			int currentWidth = 0;

			for (int i = index, end = index + length; i < end; i++)
			{
				ImageSprite currentGlyph = getGlyph(chars[i]);

				if (currentGlyph != null)
				{
					// Records where the last found glyph's image ends, not its advance: advances 8
					// and 8 with a last glyph at x 1, width 6 give 8 + 1 + 6 = 15.
					currentWidth = width + (currentGlyph.x + currentGlyph.width);
					width += currentGlyph.boundWidth;
				}
				else
				{
					width += glyphs[2].boundHeight;
				}
			}

			// A negative leading offset on the first glyph widens the result by its size.
			if (next < 0)
			{
				// Compensate for a negative leading offset
				currentWidth -= next;
			}

			return currentWidth;
		}

		return charsWidth(chars, index, length);
	}

	/*
	 * String rendering
	 */
	public void drawString(Graphics g, String str, int index, int length, int x, int y, int anchor)
	{
		copyToBuffer(str, index, length);
		drawChars(g, charBuffer, 0, length, x, y, anchor);
	}

	public void drawString(Graphics g, String str, int x, int y, int anchor)
	{
		int length = str.length();

		copyToBuffer(str, 0, length);
		drawChars(g, charBuffer, 0, length, x, y, anchor);
	}

	public void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor)
	{
		// Transforms apply only in glyph mode; 3 and 6 run the text backwards, and transposed ones
		// step along y.
		int transform = (this.glyphs != null) ? this.alignment : 0;
		boolean transposed = ImageSprite.isTransposed(transform);
		boolean reverse = (transform == 3 || transform == 6);
		int offsetTop = 0;

		if ((anchor & Graphics.BASELINE) != 0)
		{
			offsetTop += getBaselinePosition();
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			offsetTop += getHeight();
		}

		// The vertical anchor offset is applied across the direction of writing, which the
		// transform decides.
		if (transform == 3)
		{
			y += offsetTop;
		}
		else if (transform == 5)
		{
			x += offsetTop;
		}
		else if (transform == 6)
		{
			x -= offsetTop;
		}
		else
		{
			y -= offsetTop;
		}

		if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0)
		{
			int kerning = getKerningAt(chars, offset);
			// A nonzero kerning metric selects the plain sum of advances; otherwise the
			// image-based width is used.
			int width = hasKerning() ? charsWidth(chars, offset, length) : measureWithKerning(chars, offset, length, kerning);
			// Graphics.HCENTER is bit 1, so centred text shifts by half its width and
			// right-aligned text by all of it; centred width 41 shifts 20.
			int shift = width >> (anchor & 1);

			if (reverse)
			{
				// Reversed text grows the other way, so the shift flips sign and rounds up:
				// centred width 41 gives -21.
				shift = -(shift + (width & (anchor & 1)));
			}

			if (transposed)
			{
				y -= shift;
			}
			else
			{
				x -= shift;
			}
		}

		// Sprite-based drawing
		if (this.glyphs != null)
		{
			for (int count = offset, end = offset + length; count < end; count++)
			{
				ImageSprite currentGlyph = getGlyph(chars[count]);
				int step = (currentGlyph != null) ? currentGlyph.boundWidth : this.glyphs[2].boundHeight;

				if (currentGlyph != null)
				{
					currentGlyph.draw(g, x, y, transform);
				}

				if (reverse)
				{
					step = -step;
				}

				if (transposed)
				{
					y += step;
				}
				else
				{
					x += step;
				}
			}
		}
		else if (length != 0 && this.font != null)
		{
			// Bitmap-based drawing
			if (g.getFont() != this.font)
			{
				g.setFont(this.font);
			}

			// The caller's colour is saved only when a custom colour is set, and restored after
			// drawing.
			int previous = 0x000000;

			if (this.hasColor)
			{
				previous = g.getColor() & 0x00FFFFFF;

				if (previous != this.color)
				{
					g.setColor(this.color);
				}
			}

			// The anchor was already applied to x and y, so the Font path always draws from the
			// top-left.
			g.drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);

			if (this.hasColor && previous != this.color)
			{
				g.setColor(previous);
			}
		}
	}

	/*
	 * Buffer utilities
	 */
	private void ensureBuffer(int capacity)
	{
		// The buffer only grows; old contents are lost on growth, and each caller refills it
		// before use.
		if (charBuffer == null || charBuffer.length < capacity)
		{
			charBuffer = new char[capacity];
		}
	}

	private void copyToBuffer(String str, int offset, int length)
	{
		ensureBuffer(length);
		// Fills from index 0, so callers draw from offset 0 rather than the string index.
		str.getChars(offset, offset + length, charBuffer, 0);
	}
}
