/*
 * Draws a loading screen with a progress bar through one shared, lazily created instance. Setters
 * store tile, sprite, label, colour and per-frame flag choices. setTotal resets progress to zero,
 * advance increments it, and complete pushes it past total, after which draw does nothing. When
 * progress is zero, draw paints the whole screen; on later calls it only adds bar fill, as chosen
 * by the current frame's flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ProgressBar extends BaseScreen
{
	// <editor-fold defaultstate="collapsed" desc="Variables">
	private int tileSetId;

	private int fillColor;

	private int[] spriteIds = new int[2];

	private int fontId;

	private int stringId;

	private int[] barColors = new int[2];

	private int total;

	private int progress;

	private int frame;

	private boolean[][] frameFlags = new boolean[3][5];

	private int segmentWidth;

	private int barUnit;

	private int[] barOrigin = new int[2];

	private int barLength;

	private boolean continuous;

	public static ProgressBar instance;

	private ImageCache ui;
	// </editor-fold>

	public ProgressBar()
	{
		barUnit = 13;

		// Bar origin
		barOrigin[0] = (176 % barUnit / 2) + barUnit;
		// With 13-pixel units the x origin is 176 % 13 / 2 + 13 = 3 + 13 = 16, so the y origin is
		// 220 - 16 - 13 = 191, near the bottom of the 176x220 screen.
		barOrigin[1] = 220 - barOrigin[0] - barUnit;

		segmentWidth = barUnit;
		barLength = 10;

		// Starting progress above total makes draw return at once until setTotal is called.
		progress = 1;
		total = 0;

		ui = ImageCache.getInstance();
		continuous = false;
	}

	public static ProgressBar getInstance()
	{
		if (instance == null)
		{
			instance = new ProgressBar();
		}

		return instance;
	}

	public void setSegments(int segmentCount)
	{
		// Zero means continuous; counts above 3 are capped at 3.
		continuous = segmentCount == 0;

		if (segmentCount > 3)
		{
			segmentCount = 3;
		}

		if ( ! continuous)
		{
			// Integer division: 3 segments give 13 / 3 = 4-pixel steps, and barLength becomes 30
			// steps.
			segmentWidth = barUnit / segmentCount;
			barLength = 10 * segmentCount;
		}
		else
		{
			barLength = 10 * barUnit;
		}
	}

	public void setFillColor(int fillColor)
	{
		this.fillColor = fillColor;
	}

	public void setSpriteIds(int tileSetId, int context)
	{
		this.spriteIds[0] = tileSetId;
		this.spriteIds[1] = context;
	}

	public void setLabel(int tileSetId, int stringId)
	{
		this.fontId = tileSetId;
		this.stringId = stringId;
	}

	public void setBarColors(int trackColor, int fillColor)
	{
		this.barColors[0] = trackColor;
		this.barColors[1] = fillColor;
	}

	public void setFrameCount(int animFrames)
	{
		// Frame indices then run from 0 to animFrames - 1, all flags false until set.
		frameFlags = new boolean[animFrames][5];
	}

	public void setFrameFlags(int frame, boolean background, boolean flooded, boolean sprites, boolean label, boolean progress)
	{
		this.frameFlags[frame][0] = background;
		this.frameFlags[frame][1] = flooded;
		this.frameFlags[frame][2] = sprites;
		this.frameFlags[frame][3] = label;
		this.frameFlags[frame][4] = progress;
	}

	public void setTotal(int total)
	{
		this.total = total;
		progress = 0;
	}

	public void advance()
	{
		progress++;
	}

	public void complete()
	{
		// Pushing progress past total makes draw return immediately.
		progress = total + 1;
	}

	public void setFrame(int frame)
	{
		this.frame = frame;
	}

	@Override
	public void init()
	{
	}

	@Override
	public void draw(Graphics g)
	{
		if (progress > total)
		{
			return;
		}

		// The first draw after setTotal repaints everything; later draws only add fill over what
		// is already on screen.
		if (progress == 0)
		{
			GameEngine.canvas.paintContent(g);

			// Fill background
			if (frameFlags[frame][1])
			{
				g.setColor(fillColor);
				g.fillRect(0, 0, 176, 220);
			}

			// Draw tiled background images
			if (frameFlags[frame][0])
			{
				ImageSprite[] frames = ResourceLoader.loadFrames(tileSetId);

				// The <= adds one more tile so partial tiles cover the right and bottom edges;
				// 32-pixel tiles give 176 / 32 = 5, so six columns that reach 192.
				for (int row = 0; row <= 176 / frames[0].width; row++)
				{
					for (int col = 0; col <= 220 / frames[0].height; col++)
					{
						frames[0].draw(g, row * frames[0].width, col * frames[0].height, 0);
					}
				}
			}

			// Draw overlay sprites
			if (frameFlags[frame][2])
			{
				ImageSprite[] frames = ResourceLoader.loadFrames(spriteIds[0]);

				// -1 means no frame set, so frame 0 is drawn alone at the screen centre (88, 110).
				if (spriteIds[1] == -1)
				{
					frames[0].draw(g, 88, 110, 0);
				}
				else
				{
					FrameSet frameSet = ResourceLoader.loadFrameSet(spriteIds[1]);
					frameSet.setTileFrames(frames);
					frameSet.draw(g, 0, 88, 110, 0);
				}
			}

			// Draw label
			if (frameFlags[frame][3])
			{
				String label = ui.strings.getString(stringId);
				ui.show(fontId);
				// Centred horizontally and placed so its bottom sits on the bar's top edge.
				ui.renderer.drawString(g, label, (176 - ui.renderer.stringWidth(label)) / 2, barOrigin[1] - ui.renderer.getHeight(), Graphics.TOP | Graphics.LEFT);
			}

			if (frameFlags[frame][4])
			{
				// Border
				g.setColor(barColors[0]);

				// Draws nested rectangles at insets 3 and 4 (barUnit / 4 up to barUnit / 2 - 1),
				// giving a two-pixel border.
				for (int i = barUnit / 4; i < (barUnit / 2) - 1; i++)
				{
					g.drawRect(barOrigin[0] + i, barOrigin[1] + i, (barUnit * 11) - i * 2 - 1, (barUnit * 2) - i * 2 - 1);
				}

				// Fill
				g.setColor(barColors[1]);
				// Scales progress to bar units: total 20, progress 5 and continuous length 130
				// give 5 * 130 * 1000 / 20 / 1000 = 32 pixels.
				int space = (progress * barLength * 1000 / total) / 1000;

				if (continuous)
				{
					g.fillRect(barOrigin[0] + (barUnit / 2), barOrigin[1] + (barUnit / 2), space, barUnit);
				}
				else
				{
					for (int i = 0; i < space; i++)
					{
						g.fillRect(barOrigin[0] + (barUnit / 2) + (i * segmentWidth), barOrigin[1] + (barUnit / 2) - 1, segmentWidth, barUnit);
					}
				}
			}
		}
		else if (frameFlags[frame][4])
		{
			// Fill progress bar
			g.setColor(barColors[1]);
			int space = (progress * barLength * 1000 / total) / 1000;

			if ( ! continuous)
			{
				for (int i = 0; i < space; i++)
				{
					g.fillRect(barOrigin[0] + (barUnit / 2) + (i * segmentWidth), barOrigin[1] + (barUnit / 2), segmentWidth - 1, barUnit);
				}

				// When done, the last segment is redrawn at full width to close the one-pixel gap
				// the loop leaves after each segment.
				if (progress == total)
				{
					g.fillRect(barOrigin[0] + (barUnit / 2) + ((space - 1) * segmentWidth), barOrigin[1] + (barUnit / 2), segmentWidth, barUnit);
				}
			}
			else
			{
				g.fillRect(barOrigin[0] + (barUnit / 2), barOrigin[1] + (barUnit / 2), space, barUnit);
			}
		}
	}

	@Override
	public void onShow()
	{
	}

	@Override
	public void onHide()
	{
	}
}
