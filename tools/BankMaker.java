import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Writes the resource banks the game loads, /RP<bank>.rp, into the folder it is given.
 * The art is a placeholder: flat-colour boxes sized so the layouts work. Run by the build
 * (pom.xml, generate-resources): java tools/BankMaker.java target/banks
 */
public class BankMaker
{
	static final Map<Integer, byte[]> entries = new TreeMap<>();

	static final List<Sheet> sheets = new ArrayList<>();

	static final int[] COLOURS = { 0x606060, 0xE02020, 0x2050E0, 0x20B020, 0xF0D020, 0x9030C0, 0x20C0D0, 0xF08020, 0xF080C0, 0x805030 };

	static final int LIGHT = 0xE8E4D0, PANEL = 0xF4F0E0, BUTTON = 0xC8C8C8, SELECTED = 0xF8E070, DARK = 0x303848, BAR = 0xA8B0C0;

	/** A tile table (boxes in one PNG) and the frame set built on it. */
	static class Sheet
	{
		int tileId, setId;
		List<int[]> tiles = new ArrayList<>(); // w, h, x, y, rgb, hollow
		List<int[]> frames = new ArrayList<>(); // tile, then rectangles
		Map<Integer, int[][]> seqs = new TreeMap<>(); // repeat, then frame, dx, dy, interpolate, ms
		List<Integer> durations = new ArrayList<>();

		Sheet(int tileId, int setId)
		{
			this.tileId = tileId;
			this.setId = setId;
			sheets.add(this);
		}

		int tile(int w, int h, int x, int y, int rgb, int hollow)
		{
			tiles.add(new int[] { w, h, x, y, rgb, hollow });
			return tiles.size() - 1;
		}

		/** A frame showing a new box (or nothing when w is 0), with rectangles x, y, w, h each. */
		int box(int w, int h, int x, int y, int rgb, int... rects)
		{
			return frame(w == 0 ? -1 : tile(w, h, x, y, rgb, 0), rects);
		}

		int frame(int tile, int... rects)
		{
			int[] f = new int[1 + rects.length];
			f[0] = tile;
			System.arraycopy(rects, 0, f, 1, rects.length);
			frames.add(f);
			return frames.size() - 1;
		}

		/** Frames up to index n, nothing shown. */
		void padFrames(int n)
		{
			while (frames.size() < n)
				frame(-1);
		}

		void seq(int n, int repeat, int[]... steps)
		{
			int[][] s = new int[steps.length + 1][];
			s[0] = new int[] { repeat };
			System.arraycopy(steps, 0, s, 1, steps.length);
			seqs.put(n, s);
		}

		void still(int n, int frame)
		{
			seq(n, -1, new int[] { frame, 0, 0, 0, 1000 });
		}

		/** Loops forever moving by dx, dy each ms (the second step, 1 ms, carries the offset on). */
		void move(int n, int frame, int dx, int dy, int ms)
		{
			seq(n, -1, new int[] { frame, 0, 0, 1, ms }, new int[] { frame, dx, dy, 1, 1 });
		}

		/** Shows the frames once, ms each, and stays on the last. */
		void once(int n, int ms, int... frames)
		{
			int[][] steps = new int[frames.length][];
			for (int i = 0; i < frames.length; i++)
				steps[i] = new int[] { frames[i], 0, 0, 0, ms };
			seq(n, 1, steps);
		}

		/** Every frame as a still sequence of the same number. */
		void stillFrames()
		{
			for (int i = 0; i < frames.size(); i++)
				if (!seqs.containsKey(i))
					still(i, i);
		}
	}

	public static void main(String[] args) throws IOException
	{
		File out = new File(args[0]);
		out.mkdirs();
		title();
		menus();
		play();
		texts();
		music();
		entries.put(4096, new byte[0]); // fonts: none, the device font draws the texts
		entries.put(4097, new byte[0]);
		for (Sheet s : sheets)
			write(s);
		Map<Integer, Map<Integer, byte[]>> banks = new TreeMap<>();
		for (Map.Entry<Integer, byte[]> e : entries.entrySet())
			banks.computeIfAbsent(e.getKey() >> 10, k -> new TreeMap<>()).put(e.getKey() & 1023, e.getValue());
		for (Map.Entry<Integer, Map<Integer, byte[]>> b : banks.entrySet())
		{
			try (FileOutputStream f = new FileOutputStream(new File(out, "RP" + b.getKey() + ".rp")))
			{
				f.write(bank(b.getValue()));
			}
		}
		System.out.println("BankMaker: " + banks.size() + " banks in " + out);
	}

	/** The bank form ResourceBank.readHeader reads: flags, count, sizes, a byte each, total, data. */
	static byte[] bank(Map<Integer, byte[]> items) throws IOException
	{
		int count = ((TreeMap<Integer, byte[]>) items).lastKey() + 1;
		boolean wide = false;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < count; i++)
		{
			byte[] b = items.getOrDefault(i, new byte[0]);
			wide |= b.length > 0xFFFF;
			data.write(b);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		o.writeByte(wide ? 1 : 0);
		o.writeChar(count);
		for (int i = 0; i < count; i++)
		{
			int size = items.getOrDefault(i, new byte[0]).length;
			if (wide)
				o.writeInt(size);
			else
				o.writeShort(size);
		}
		o.write(new byte[count]);
		o.writeInt(data.size());
		o.write(data.toByteArray());
		return bytes.toByteArray();
	}

	static void write(Sheet s) throws IOException
	{
		int bank = s.tileId >> 10;
		int png = 512; // the pictures follow the bank's tables
		while (entries.containsKey((bank << 10) + png))
			png++;
		// tiles packed in rows 256 wide
		int n = s.tiles.size();
		int[][] at = new int[n][2];
		int x = 0, y = 0, rowH = 0, width = 1;
		for (int i = 0; i < n; i++)
		{
			int[] t = s.tiles.get(i);
			if (x + t[0] > 256 && x > 0)
			{
				x = 0;
				y += rowH;
				rowH = 0;
			}
			at[i][0] = x;
			at[i][1] = y;
			x += t[0];
			rowH = Math.max(rowH, t[1]);
			width = Math.max(width, x);
		}
		BufferedImage img = new BufferedImage(width, Math.max(y + rowH, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for (int i = 0; i < n; i++)
		{
			int[] t = s.tiles.get(i);
			g.setColor(new Color(t[4]));
			if (t[5] == 0)
			{
				g.fillRect(at[i][0], at[i][1], t[0], t[1]);
			}
			else
			{
				for (int k = 0; k < t[5]; k++)
					g.drawRect(at[i][0] + k, at[i][1] + k, t[0] - 1 - 2 * k, t[1] - 1 - 2 * k);
			}
		}
		g.dispose();
		ByteArrayOutputStream pngBytes = new ByteArrayOutputStream();
		ImageIO.write(img, "png", pngBytes);
		entries.put((bank << 10) + png, pngBytes.toByteArray());

		// tile table, as ResourceLoader.decodeFrames reads it: all fields present, 2 bytes each
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		o.writeChar(png);
		o.writeByte(0);
		o.writeShort(20 * n + 4);
		o.writeChar(0);
		o.writeChar(n);
		int[][] columns = new int[10][n];
		for (int i = 0; i < n; i++)
		{
			int[] t = s.tiles.get(i);
			int[] v = { t[2], t[3], at[i][0], at[i][1], t[0], t[1], 0, 0, t[0], t[1] };
			for (int c = 0; c < 10; c++)
				columns[c][i] = v[c];
		}
		for (int[] column : columns)
			for (int v : column)
				o.writeShort(v);
		entries.put(s.tileId, bytes.toByteArray());
		if (s.setId >= 0)
			entries.put(s.setId, frameSet(s));
	}

	/** The form FrameSet.get reads. */
	static byte[] frameSet(Sheet s) throws IOException
	{
		int count = s.seqs.isEmpty() ? 0 : ((TreeMap<Integer, int[][]>) s.seqs).lastKey() + 1;
		int blank = count > s.seqs.size() ? s.frame(-1) : -1; // shown by the unused sequence numbers
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		o.writeShort(s.frames.size());
		for (int[] f : s.frames)
		{
			o.writeShort(f[0]);
			o.writeByte((f.length - 1) / 4);
			for (int i = 1; i < f.length; i += 4)
			{
				for (int k = 0; k < 4; k++)
					o.writeShort(f[i + k]);
				o.writeShort(0);
			}
		}
		o.writeShort(count);
		for (int i = 0; i < count; i++)
		{
			int[][] seq = s.seqs.getOrDefault(i, new int[][] { { -1 }, { blank, 0, 0, 0, 1000 } });
			o.writeByte(seq[0][0]);
			o.writeShort(seq.length - 1);
			for (int k = 1; k < seq.length; k++)
			{
				int[] step = seq[k];
				if (!s.durations.contains(step[4]))
					s.durations.add(step[4]);
				o.writeShort(step[0]);
				o.writeShort(step[1]);
				o.writeShort(step[2]);
				o.writeByte(step[3]);
				o.writeByte(s.durations.indexOf(step[4]));
			}
		}
		o.writeShort(s.durations.size());
		for (int d : s.durations)
			o.writeShort(d);
		return bytes.toByteArray();
	}

	/** A rectangle given in screen coordinates, made relative to the anchor ax, ay. */
	static int[] at(int ax, int ay, int... rects)
	{
		int[] r = rects.clone();
		for (int i = 0; i < r.length; i += 4)
		{
			r[i] -= ax;
			r[i + 1] -= ay;
		}
		return r;
	}

	static void title()
	{
		Sheet logo = new Sheet(1026, 1024);
		logo.box(120, 60, 0, 0, 0xC03030);
		logo.still(0, 0);
		Sheet loading = new Sheet(2048, -1);
		loading.tile(160, 160, -80, -70, LIGHT, 0);
		Sheet start = new Sheet(3073, 3072);
		start.box(176, 220, -88, -110, LIGHT, at(88, 110, 28, 150, 120, 18));
		Sheet label = new Sheet(22529, 22528);
		label.box(120, 18, -60, 0, 0xC03030);
	}

	static void menus()
	{
		// 21506/5122: screen background, centre frame 0 (title, cursor, slot and item rects), top 4, bottom 5, help 2, about 6
		Sheet screen = new Sheet(21506, 5122);
		screen.box(176, 220, -88, -110, LIGHT, at(88, 110, 0, 0, 176, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 38, 196, 100, 20, 40, 78, 96, 64, 40, 24, 96, 172));
		screen.frame(-1);
		screen.box(176, 220, -88, -110, LIGHT, at(88, 110, 0, 0, 176, 20, 0, 150, 176, 18, 6, 100, 12, 16, 158, 100, 12, 16));
		screen.frame(-1);
		screen.box(176, 22, -88, 0, BAR);
		screen.box(176, 22, -88, -22, BAR);
		screen.box(0, 0, 0, 0, 0, at(88, 110, 0, 26, 176, 18));

		// 5129/5125: panels
		Sheet panels = new Sheet(5129, 5125);
		panels.box(120, 90, -60, -45, PANEL, at(88, 110, 38, 78, 100, 20, 38, 102, 100, 20, 38, 126, 100, 20));
		panels.frame(-1);
		panels.frame(-1);
		panels.box(150, 110, -75, -55, PANEL, at(88, 110, 13, 62, 150, 20, 38, 88, 100, 20, 38, 118, 100, 20));
		panels.frame(-1);
		panels.box(150, 70, -75, -35, PANEL, at(88, 110, 13, 80, 150, 20, 13, 104, 150, 20));
		panels.box(140, 110, -70, -55, PANEL, at(88, 110, 24, 60, 128, 18, 24, 82, 128, 16, 76, 100, 60, 16, 24, 120, 128, 16, 76, 138, 60, 16));
		panels.box(150, 130, -75, -65, PANEL, at(88, 110, 13, 50, 150, 20, 38, 76, 100, 20, 38, 102, 100, 20, 38, 140, 100, 20));
		panels.box(150, 150, -75, -75, PANEL, at(88, 110, 18, 40, 140, 18, 38, 64, 100, 18, 18, 90, 140, 18, 18, 110, 140, 18, 38, 150, 100, 20, 22, 65, 12, 16, 142, 65, 12, 16));
		panels.box(160, 170, -80, -85, PANEL, at(88, 110, 8, 28, 160, 18, 12, 50, 152, 140));

		// 5127/5121: soft keys, left (0, 1) and right (3) corner boxes, rect 0 their label
		Sheet keys = new Sheet(5127, 5121);
		keys.box(56, 20, 0, -20, BUTTON, 0, -20, 56, 20);
		keys.box(56, 20, 0, -20, BUTTON, 0, -20, 56, 20);
		keys.frame(-1);
		keys.box(56, 20, -56, -20, BUTTON, -56, -20, 56, 20);
		keys.stillFrames();

		// 5126/5120: arrows, 4-5 left, 6-7 right (4 and 6 pressed), 8 none
		Sheet arrows = new Sheet(5126, 5120);
		arrows.box(12, 16, 0, 0, 0xA04020);
		arrows.box(12, 16, 0, 0, 0x404040);
		arrows.frame(-1);
		arrows.still(0, 2);
		arrows.still(4, 0);
		arrows.still(5, 1);
		arrows.still(6, 0);
		arrows.still(7, 1);
		arrows.still(8, 2);

		// 5128/5123: the carousel's page marker, one position a page
		Sheet pages = new Sheet(5128, 5123);
		for (int p = 0; p < 9; p++)
			pages.box(8, 6, -30, -34 + p * 8, DARK);

		// 21509/5124: toggles, 0-4 levels, 5 on, 6 off
		Sheet toggles = new Sheet(21509, 5124);
		for (int l = 0; l < 5; l++)
			toggles.box(4 + l * 2, 12, 0, 0, 0x2050E0);
		toggles.box(12, 12, 0, 0, 0x20B020);
		toggles.box(12, 12, 0, 0, 0xE02020);

		// 6145/6144: help pages
		Sheet help = new Sheet(6145, 6144);
		for (int p = 0; p < 3; p++)
		{
			help.box(120, 100, -60, -45, COLOURS[p + 1]);
			help.still(p, p);
		}

		// 10257/10240: buttons, 0 selected, 2 not; rects 0 whole, 1-3 arrow places, 4 text, 5-6 toggles
		Sheet buttons = new Sheet(10257, 10240);
		int[] rects = { 0, 0, 100, 20, 44, 2, 12, 16, 20, 2, 12, 16, 68, 2, 12, 16, 16, 0, 68, 20, 2, 4, 12, 12, 86, 4, 12, 12 };
		buttons.box(100, 20, 0, 0, SELECTED, rects);
		buttons.box(100, 20, 0, 0, BUTTON, rects);
		buttons.still(0, 0);
		buttons.still(1, 0);
		buttons.still(2, 1);

		// 21507/21504: carousel items, page*5 + 0 up, 1 down, 2 out to the left, 3-4 at rest; 50 ring, 51 and 54 none
		Sheet items = new Sheet(21507, 21504);
		int none = items.frame(-1);
		int ring = items.frame(items.tile(104, 72, -4, -4, DARK, 3));
		for (int p = 0; p < 9; p++)
		{
			int f = items.box(96, 64, 0, 0, p < 4 ? COLOURS[p + 1] : COLOURS[p + 1] & 0xC0C0C0);
			items.move(p * 5, f, 0, -176, 500);
			items.move(p * 5 + 1, f, 0, 176, 500);
			items.move(p * 5 + 2, f, -176, 0, 500);
			items.still(p * 5 + 3, f);
			items.still(p * 5 + 4, f);
		}
		items.still(50, ring);
		items.still(51, none);
		items.still(54, none);

		// 21508/21505: arrows 0-1 down, 2-3 up, 12 and 14 pressed, 4-5 the side door; frames 19-27 page marks, 29 none
		Sheet marks = new Sheet(21508, 21505);
		int down = marks.box(16, 10, -8, -10, 0x808080);
		int up = marks.box(16, 10, -8, 0, 0x808080);
		int downOn = marks.box(16, 10, -8, -10, 0xF0D020);
		int upOn = marks.box(16, 10, -8, 0, 0xF0D020);
		int door = marks.box(24, 64, 0, -32, DARK, 0, -32, 24, 64);
		int open = marks.box(24, 64, 0, -32, 0x606878, 0, -32, 24, 64);
		marks.padFrames(19);
		for (int p = 0; p < 9; p++)
			marks.box(20, 60, 2, 2, COLOURS[p + 1]);
		marks.padFrames(30);
		marks.still(0, down);
		marks.still(1, down);
		marks.still(2, up);
		marks.still(3, up);
		marks.still(4, door);
		marks.still(5, open);
		marks.still(12, downOn);
		marks.still(14, upOn);
	}

	static final int BW = 22, BH = 15, TOP = 30;

	static void play()
	{
		int[] backgrounds = { 0x283040, 0x302838, 0x403028, 0x284030 };
		for (int m = 0; m < 4; m++)
			new Sheet(10259 + m, 10242 + m).box(176, 220, -88, -110, backgrounds[m]);

		// 10263/10246: blocks, (colour-1)*10 + category; 90-93 carry a falling block (two rows a pass), 94 at rest
		Sheet blocks = new Sheet(10263, 10246);
		for (int c = 1; c <= 9; c++)
		{
			int f = blocks.frame(blocks.tile(BW, BH, 0, 0, COLOURS[c], 0));
			for (int k = 0; k < 10; k++)
				blocks.still((c - 1) * 10 + k, f);
		}
		int none = blocks.frame(-1);
		blocks.move(90, none, 0, 2 * BH, 80);
		blocks.move(91, none, 0, 2 * BH, 80);
		blocks.move(92, none, 0, -2 * BH, 80);
		blocks.move(93, none, 0, -2 * BH, 80);
		blocks.still(94, none);

		// 10266/10249: marks on a block: links (4+4c below, 6+4c right), specials, the held-block sign
		Sheet marks = new Sheet(10266, 10249);
		int blank = marks.frame(-1);
		int below = marks.box(6, 3, 8, BH - 4, 0xFFFFFF);
		int right = marks.box(3, 5, BW - 4, 5, 0xFFFFFF);
		int special = marks.box(6, 5, 8, 5, 0x000000);
		int bonus = marks.box(10, 7, 6, 4, 0xFFFFFF);
		int held = marks.box(8, 4, 7, 0, 0xFFFFFF);
		int heldSpecial = marks.box(8, 4, 7, 0, 0x000000);
		for (int s = 0; s <= 54; s++)
			marks.still(s, blank);
		marks.still(1, held);
		marks.still(5, heldSpecial);
		marks.still(4, special);
		for (int c = 1; c <= 9; c++)
		{
			marks.still(4 + 4 * c, below);
			marks.still(6 + 4 * c, right);
		}
		for (int s = 44; s <= 50; s += 2)
			marks.still(s, special);
		marks.still(53, bonus);

		// 10267/10250: cell overlay, 1-3 hit, 4-6 bonus highlight
		Sheet overlay = new Sheet(10267, 10250);
		overlay.frame(-1);
		for (int k = 0; k < 3; k++)
			overlay.frame(overlay.tile(BW, BH, 0, 0, 0xFFFFFF, 2));
		for (int k = 0; k < 3; k++)
			overlay.frame(overlay.tile(BW, BH, 0, 0, 0xF0D020, 2));
		overlay.stillFrames();

		// 10268/10251: the column guide, 0 empty hands, 1-9 the held colour, 10 a bonus block
		Sheet guide = new Sheet(10268, 10251);
		for (int c = 0; c <= 10; c++)
			guide.box(BW, 20, 0, 0, c == 10 ? 0x686868 : (COLOURS[c] >> 2) & 0x3F3F3F);

		// 10269/10252: bonus block 0, 12 at rest, 13-15 its explosion (once)
		Sheet bonusBlock = new Sheet(10269, 10252);
		int b = bonusBlock.box(BW, BH, 0, 0, 0xFFFFFF);
		int flash = bonusBlock.box(BW, BH, 0, 0, 0xF0D020);
		int gone = bonusBlock.frame(-1);
		bonusBlock.still(0, b);
		bonusBlock.still(12, gone);
		for (int s = 13; s <= 15; s++)
			bonusBlock.once(s, 90, flash, b, flash, gone);

		// 10270/10253: explosions, (colour-1)*6 + 0..5, each played once
		Sheet explosions = new Sheet(10270, 10253);
		int white = explosions.box(BW, BH, 0, 0, 0xFFFFFF);
		int end = explosions.frame(-1);
		for (int c = 1; c <= 9; c++)
		{
			int f = explosions.box(BW, BH, 0, 0, COLOURS[c]);
			for (int k = 0; k < 6; k++)
				explosions.once((c - 1) * 6 + k, 70 + 10 * (k % 3), white, f, white, end);
		}

		// 10258/10241: sparks over an exploding block
		Sheet sparks = new Sheet(10258, 10241);
		int spark = sparks.box(6, 6, 8, 4, 0xFFFFFF);
		int off = sparks.frame(-1);
		for (int s = 0; s < 3; s++)
			sparks.seq(s, -1, new int[] { spark, 0, 0, 0, 60 + 20 * s }, new int[] { off, 0, 0, 0, 60 });

		// 10265/10248: the player's paddle under the column: 10 empty, 9+2c single, 10+2c pair, 29 bonus, 30 over
		Sheet cursor = new Sheet(10265, 10248);
		int marker = cursor.frame(-1, 0, -14, BW, 4);
		cursor.padFrames(9);
		for (int k = 9; k <= 30; k++)
		{
			int colour = k == 10 ? 0xB0B0B0 : k == 29 ? 0xFFFFFF : k == 30 ? 0x404040 : COLOURS[(k - 9) / 2];
			cursor.box(BW, (k & 1) == 0 && k >= 12 && k <= 28 ? 10 : 6, 0, (k & 1) == 0 && k >= 12 && k <= 28 ? -10 : -6, colour);
		}
		cursor.still(0, marker);
		cursor.still(1, marker);
		cursor.still(3, marker);

		// 10271/10254 and 10272/10255: the top bar, score box (rect 1 sets the board top), stage box, time gauge
		Sheet bar = new Sheet(10271, 10254);
		int[] score = at(88, 0, 96, 3, 76, 16, 0, 0, 176, TOP);
		bar.box(80, 20, 8, 1, PANEL, score);
		bar.frame(-1);
		bar.box(80, 20, 8, 1, PANEL, score);
		bar.box(176, TOP, -88, 0, DARK);
		bar.box(176, TOP, -88, 0, DARK);
		int stage = bar.box(40, 16, 4, 3, PANEL, 4, 3, 40, 16, 4, 3, 40, 16);
		bar.still(0, stage);
		bar.still(4, bar.frame(-1));
		Sheet gauge = new Sheet(10272, 10255);
		gauge.box(168, 5, -84, 23, 0x20B020, -84, 23, 168, 5);
		gauge.frame(-1);
	}

	static void texts() throws IOException
	{
		String[] t = new String[56];
		t[1] = "Volume";
		t[7] = "Game over";
		t[8] = "Are you sure?";
		t[11] = "Continue";
		t[12] = "Sound on";
		t[13] = "Sound off";
		t[15] = "Yes";
		t[16] = "No";
		t[17] = "OK";
		t[24] = "Sound";
		t[25] = "About";
		t[26] = "Help";
		t[27] = "Exit";
		t[30] = "Settings";
		t[32] = "Program";
		t[33] = "Version ";
		t[37] = "Menu";
		t[42] = "Loading...";
		t[43] = "Restart";
		t[45] = "Blocks rise from the top. Move along the bottom with Left and Right, pick up the nearest block"
				+ " of the column with Fire, and throw it back with Fire under the stack of the column you stand at."
				+ " Three or more of a colour touching clear; two link into a pair. Falls that follow chain for more"
				+ " points. The game ends when the stack reaches the bottom rows.";
		t[46] = "Easy";
		t[47] = "Normal";
		t[48] = "Timed";
		t[49] = "Classic";
		t[50] = "Ranking";
		t[51] = "Score";
		t[52] = "Best";
		t[53] = "Moving";
		t[54] = "Matching";
		t[55] = "Chains";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		o.writeChar(t.length);
		for (String s : t)
			o.writeUTF(s == null ? "" : s);
		entries.put(59392, bytes.toByteArray());
	}

	/** A short MIDI tune, one track. */
	static void music() throws IOException
	{
		int[] tune = { 60, 64, 67, 72, 67, 64, 62, 65, 69, 74, 69, 65, 64, 67, 71, 76, 71, 67, 60, 0 };
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		track.write(new byte[] { 0, (byte) 0xC0, 11 });
		for (int note : tune)
		{
			if (note == 0)
			{
				track.write(new byte[] { (byte) 0x83, 0x00, (byte) 0x80, 60, 0 });
				continue;
			}
			track.write(new byte[] { 0, (byte) 0x90, (byte) note, 100, (byte) 0x83, 0x00, (byte) 0x80, (byte) note, 0 });
		}
		track.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		o.writeBytes("MThd");
		o.writeInt(6);
		o.writeShort(0);
		o.writeShort(1);
		o.writeShort(480);
		o.writeBytes("MTrk");
		o.writeInt(track.size());
		o.write(track.toByteArray());
		entries.put(30720, bytes.toByteArray());
	}
}
