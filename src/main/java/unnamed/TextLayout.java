/*
 * Wraps a string into lines no wider than a pixel width, using the renderer's character widths.
 * Each line is stored in lineRanges as a start and length pair, and paint draws those lines.
 * layout must run before paint, because paint uses the font and ranges that layout sets; reset
 * clears them. Lines break at newlines, at a space, '@' or '-' found before the width runs out, or
 * mid-word when none is found.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextLayout {
	private static final char[] breakChars = {' ', '@', '-'};

	private GameCanvasBase owner;
	private TextRenderer font;

	private char[] activeBreakChars;
	private String text;
	private short[] lineRanges;
	private int maxWidth;
	private int baseLineHeight;
	private int extraSpacing;
	private int alpha = 255;

	public TextLayout(GameCanvasBase canvas) {
		owner = canvas;
		reset();
	}

	public void paint(Graphics g, int x, int y, int anchor) {
		if (text != null) {
			if (font.hasGlyphs() && alpha != 255)
				applyAlpha(font.getGlyphs(), alpha);

			int col = x;
			int row = y;
			// A centre anchor shifts x by half of maxWidth, and a right anchor shifts it by the
			// full width.
			if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
				col = x + (maxWidth >> 1);
			else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
				col = x + maxWidth;
			int clipTop = g.getClipY();
			int clipBot = clipTop + g.getClipHeight();
			int lineH = lineHeight();
			int entry = 0;
			// skip the lines that lie above the clip area
			if (y < clipTop) {
				// For example, y 0, clipTop 50 and a line height of 12 skip 4 lines, so drawing
				// starts at row 48 with entry 8.
				int skip = (clipTop - y) / lineH;
				row += skip * lineH;
				entry = skip << 1;
			}
			for (int i = entry; i < lineRanges.length; i += 2) {
				if (row > clipBot)
					break;
				short start = lineRanges[i];
				short len = lineRanges[i + 1];
				// Empty lines still take a line's height but are not drawn.
				if (len > 0)
					font.drawString(g, text, start, len, col, row, anchor);
				row += lineH;
			}
		}
	}

	public int layout(TextRenderer font, String str, int width) {
		text = str;
		maxWidth = width;
		int textLen = text.length();
		this.font = font;
		baseLineHeight = this.font.getHeight();

		// first pass counts the lines, second pass fills in (start, length) pairs
		short[] result = null;
		// Pass 0 only counts lines, because result is still null. The array is then sized at two
		// shorts per line, and pass 1 repeats the same walk to fill it.
		for (int pass = 0; pass < 2; pass++) {
			int lineStart = 0;
			int lineIdx = 0;
			while (lineStart < textLen) {
				int breakPos = lineStart;
				boolean forcedBreak = false;
				int breakMarkerLen = 1;
				int usedWidth = 0;
				while (usedWidth <= maxWidth && breakPos < textLen) {
					char c = text.charAt(breakPos);
					// One space at the start of a line is skipped, so wrapped lines do not begin
					// with a blank.
					if (lineStart == breakPos && c == ' ') {
						lineStart++;
						breakPos++;
						if (breakPos >= textLen)
							break;
						c = text.charAt(breakPos);
					}
					if (c == '\n' || c == '\r') {
						breakMarkerLen = 1;
						// A "\r\n" pair is one break that consumes two characters.
						if (c == '\r' && breakPos + 1 < textLen && text.charAt(breakPos + 1) == '\n')
							breakMarkerLen = 2;
						forcedBreak = true;
						break;
					}
					int charW = font.charWidth(c);
					// The breakPos > lineStart test lets a character wider than maxWidth still
					// fill a line on its own, so each line takes at least one character.
					if (usedWidth + charW > maxWidth && breakPos > lineStart)
						break;
					usedWidth += charW;
					breakPos++;
				}
				if (!forcedBreak && breakPos < textLen) {
					int bestPos = -1;
					for (int k = 0; k < activeBreakChars.length; k++) {
						char bc = activeBreakChars[k];
						int found = TextUtil.findChar(text, bc, lineStart + 1, breakPos);
						// Comparing against bestPos keeps the furthest break position found among
						// the three characters.
						if (bestPos < found) {
							// a dash followed by a digit is a minus sign, not a break point
							boolean ignoreDash = bc == '-'
									&& found + 1 < textLen
									&& Character.isDigit(text.charAt(found + 1));
							if (!ignoreDash)
								bestPos = found;
						}
					}
					if (bestPos != -1 && bestPos > lineStart && bestPos < breakPos) {
						breakPos = bestPos;
						// A space break is consumed, while '@' or '-' stays at the end of the
						// current line and the next line starts after it.
						if (text.charAt(breakPos) == ' ') {
							forcedBreak = true;
						} else {
							breakPos++;
							forcedBreak = false;
						}
					}
				}
				if (result != null) {
					// The cast to short limits starts and lengths to 32767.
					result[lineIdx] = (short) lineStart;
					result[lineIdx + 1] = (short) (breakPos - lineStart);
				}
				// For example, "ab\r\ncd" gives a first line at 0 with length 2, and the next line
				// starts at 2 + 2 = 4.
				lineStart = breakPos + (forcedBreak ? breakMarkerLen : 0);
				lineIdx += 2;
			}
			if (result == null)
				result = new short[lineIdx];
		}

		lineRanges = result;
		return lineCount();
	}

	public int lineCount() {
		return lineRanges.length >> 1;
	}

	public int lineHeight() {
		return baseLineHeight + extraSpacing;
	}

	public void reset() {
		text = null;
		extraSpacing = 0;
		baseLineHeight = 0;
		maxWidth = 0;
		font = null;
		lineRanges = new short[0];
		activeBreakChars = breakChars;
	}

	private static void applyAlpha(ImageSprite[] glyphs, int a) {
		ImageSprite.expandVariants(glyphs);
		for (int i = 0; i < glyphs.length; i++)
			glyphs[i].setAlpha(a);
	}
}
