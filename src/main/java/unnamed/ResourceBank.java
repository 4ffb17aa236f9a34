/*
 * Loads resources packed in numbered bank files. Each id uses its low ten bits to pick an entry
 * and the bits above them to pick a bank. Every accessor first calls selectBank, which reads a
 * bank's header only when the id names a nonzero bank other than the loaded one. The header holds
 * the entry sizes, one byte per entry and the packed data. The loaded bank number is static and
 * shared by all instances, while the tables belong to each instance. Streamed entries are sliced
 * from bankData by summing earlier sizes; other entries are read from per-entry files.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceBank {
	private static StringBuffer pathBuilder = new StringBuffer(8);
	protected static int currentBank = -1;
	protected boolean streamed;
	protected boolean hasExtraData;
	protected int[] sizes;
	protected byte[] offsets;
	protected byte[] bankData;

	public Image getImage(int id, byte[] buf) {
		selectBank(id);
		// For example, id 2051 = 2 * 1024 + 3 selects bank 2, entry 3.
		int idx = id & 1023;
		byte[] data = getBlock(idx);
		int off = offsetOf(idx);
		// The same patch call, with the same buffer, runs both before and after the image is
		// decoded.
		ResourceLoader.patchBytes(data, off, buf);
		Image img = ResourceLoader.createImage(data, off, sizes[idx]);
		ResourceLoader.patchBytes(data, off, buf);
		return img;
	}

	public byte[] readBytes(int id) {
		selectBank(id);
		int idx = id & 1023;
		ResourceLoader.ensureInit();
		// The entry's size fixes the output length, and readFully fails unless the whole entry is
		// read.
		byte[] out = new byte[sizes[idx]];
		if (streamed) {
			System.arraycopy(bankData, offsetOf(idx), out, 0, out.length);
		} else {
			readInto(idx, out);
		}
		return out;
	}

	protected void readInto(int id, byte[] out) {
		DataInputStream in = openResource(pathFor(currentBank, id));
		try {
			in.readFully(out, 0, out.length);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		} finally {
			try { in.close(); } catch (Exception ignored) { }
		}
	}

	public DataInputStream openStream(int id) {
		selectBank(id);
		int idx = id & 1023;
		return ResourceLoader.openDataStream(getBlock(idx), offsetOf(idx), sizes[idx]);
	}

	public int offsetOf(int id) {
		selectBank(id);
		int idx = id & 1023;
		// Streamed entries lie back to back, so the offset is the sum of the earlier sizes: sizes
		// {10, 20, 5} give offset 30 for entry 2. Non-streamed entries come in their own arrays
		// and start at 0.
		int total = 0;
		if (streamed)
			while (--idx >= 0)
				total += sizes[idx];
		return total;
	}

	public byte getByte(int id) {
		selectBank(id);
		return offsets[id & 1023];
	}

	public int sizeOf(int id) {
		selectBank(id);
		return sizes[id & 1023];
	}

	public byte[] getBlock(int id) {
		selectBank(id);
		return streamed ? bankData : readBytes(id);
	}

	public void selectBank(int id) {
		int bank = id >> 10;
		// Bank 0 keeps whatever is loaded. A failed load leaves currentBank at -1, because
		// clearBank has already run and the exception is swallowed.
		if (bank != 0 && bank != currentBank) {
			clearBank();
			if (bank > 0) {
				try {
					ResourceLoader.ensureInit();
					DataInputStream in = openBankStream(bank);
					if (in != null) {
						if (readHeader(in))
							currentBank = bank;
						in.close();
					}
					in = null;
					ResourceLoader.ensureInit();
					ResourceLoader.ensureInit();
				} catch (Exception e) {
				}
			}
		}
	}

	void onClear() {}

	public boolean readHeader(DataInputStream in) {
		clearBank();
		currentBank = 0;
		try {
			// each size entry is 2 or 4 bytes wide, big-endian
			int size = 1 + (in.read() & 1) << 1;
			// The entry count is read as an unsigned 16-bit value.
			int count = in.readChar();
			byte[] raw = new byte[size * count];
			in.readFully(raw);
			sizes = new int[count];
			int total = 0;
			int k = 0;
			for (int i = 0; i < count; i++) {
				for (int j = size - 1; j >= 0; j--) {
					// Bytes are assembled high byte first. With 2-byte entries, the bytes 0x01
					// 0x2C give 256 + 44 = 300.
					sizes[i] |= (raw[k++] & 255) << (j << 3);
				}
				total += sizes[i];
			}
			offsets = new byte[count];
			in.readFully(offsets);
			if (hasExtraData) {
				// The packed data is read with its length given by an int prefix.
				bankData = new byte[in.readInt()];
				in.readFully(bankData);
			}
			return true;
		} catch (Exception e) {
			// On any read error the tables are dropped and the header counts as not loaded.
			clearBank();
			return false;
		}
	}

	public void clearBank() {
		sizes = null;
		offsets = null;
		bankData = null;
		currentBank = -1;
		onClear();
		ResourceLoader.ensureInit();
	}

	public DataInputStream openResource(String name) {
		InputStream in = getClass().getResourceAsStream(name);
		return in != null ? new DataInputStream(in) : null;
	}

	public DataInputStream openBankStream(int bank) {
		// Every bank opened this way is marked streamed with extra data, so readHeader also reads
		// bankData.
		streamed = true;
		hasExtraData = true;
		return openResource(pathFor(bank, -1));
	}

	protected String pathFor(int bank, int part) {
		return buildPath(bank, part, null);
	}

	protected String buildPath(int bank, int part, String ext) {
		// The static builder is shared and cleared on each call, and toString returns a new
		// String.
		pathBuilder.setLength(0);
		pathBuilder.append('/');
		pathBuilder.append("RP");
		GameCanvasBase.appendInt(pathBuilder, bank);
		if (part != -1) {
			pathBuilder.append("part");
			GameCanvasBase.appendInt(pathBuilder, part);
		}
		pathBuilder.append('.');
		if (ext == null) ext = "rp";
		pathBuilder.append(ext);
		return pathBuilder.toString();
	}
}
