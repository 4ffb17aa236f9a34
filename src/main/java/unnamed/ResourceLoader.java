/*
 * Static front over a single ResourceBank that opens resource streams, reads bytes and sizes,
 * builds images and string tables, and decodes frame tables into ImageSprite arrays. decodeFrames
 * reads a header and turns two flag words into per-field byte widths, kept in the shared static
 * flags and codes arrays. It then reads each frame's fields from packed data. patchBytes swaps
 * bytes into a PNG buffer just after the palette chunk header, whose position findChunk records in
 * headerOffset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
	/**
	 * Created once in the static initializer and shared by every static method.
	 */
	private static final ResourceBank loader;
    static {
        loader = new ResourceBank();
    }

	/**
	 * Shared scratch for decodeFrames, allocated on the first decode. Flags 0 to 15 come from the
	 * field word, and flags 16 to 19 from the top four bits of the count word.
	 */
	static boolean[] flags;
	static byte[] codes;
    /**
     * Holds one frame's ten field values and is refilled for every frame before loadFromArray
     * reads it.
     */
    static short[] shortBuffer;
    private static char tagChar;
    private static int headerOffset;

    private ResourceLoader() {
    }
	
    public static ImageSprite[] loadFrames(final int resourceId) {
        return loadFramesWith(resourceId, null);
    }

    public static ImageSprite[] loadFramesWith(final int resourceId, final byte[] byteBuffer) {
        final DataInputStream openStream = openStream(resourceId);
        return decodeFrames(resourceId, byteBuffer, openStream, null);
    }

    private static ImageSprite[] decodeFrames(final int resourceId, final byte[] byteBuffer, DataInputStream dataInputStream, DataInputStream dataInputStream2) {
        ImageSprite[] frames = null;
        byte[] tmpBuf;
        char fieldFlags;
        char countFlags;
        int dataSize;
        int i;
        int flagIdx;
        int codeIdx;
        int shift;
        int offset;
        int value;
        try {
            // The top six bits of resourceId are merged into the tag; for example, id 0x281B keeps
            // 0x2800.
            tagChar = (char)(dataInputStream.readChar() | (resourceId & 0xFC00));
            dataInputStream.readByte();
            // Subtracting 4 covers the two flag chars read next, so dataSize is the length of the
            // packed data that readFully fills.
            dataSize = dataInputStream.readShort() - 4;
            tmpBuf = new byte[dataSize];
            fieldFlags = dataInputStream.readChar();
            countFlags = dataInputStream.readChar();
            dataInputStream.readFully(tmpBuf);
            if (ResourceLoader.flags == null) {
                ensureInit();
                ResourceLoader.flags = new boolean[20];
                ResourceLoader.codes = new byte[10];
                ResourceLoader.shortBuffer = new short[10];
            }
            int mask = 32768;
            for (int j = 0; j < 4;) {
                ResourceLoader.flags[16 + j] = ((countFlags & mask) != 0);
                ++j;
                mask >>= 1;
            }
            // The low 12 bits give the frame count; for example, 0x8005 means 5 frames with flag
            // 16 set.
            int frameCount = countFlags & 0xFFF;
            for (int k = 0; k < 16; k++) {
                // The sense is inverted: a 0 bit sets the flag.
                ResourceLoader.flags[k] = ((fieldFlags >> k & 0x1) == 0);
            }
            // Flags 0 to 2 mark whether each of the three groups (2, 4 and 4 slots, ten codes in
            // all) is present. Starting at flag 5, one flag is consumed per slot of a present
            // group only, and it chooses a two-byte width (true) or a one-byte width.
            flagIdx = 5;
            codeIdx = 0;
            // Field widths: 0 = absent, 1 = one byte, 2 = two bytes
            for (int group = 0; group < 3; group++) {
                for (int slot = 0; slot < ((group == 0) ? 2 : 4); slot++) {
                    ResourceLoader.codes[codeIdx++] = (byte)(ResourceLoader.flags[group] ? ((ResourceLoader.flags[flagIdx++] ? 2 : 1)) : 0);
                }
            }
            ensureInit();
            frames = new ImageSprite[frameCount];
            for (int k = 0; k < frameCount; ++k) {frames[k] = new ImageSprite();}
            // Images are assigned to all frames before any field is read; the public path passes
            // null as the second stream.
            ImageSprite.assignImage(frames, tagChar, byteBuffer, dataInputStream2);
            for (i = 0; i < frameCount; ++i) {
                // Fields are stored one after another, each holding all frames' values back to
                // back. For 3 frames, a one-byte field and then a two-byte field, frame 1 reads
                // byte 1, moves to 3, then reads bytes 5 and 6 and ends at 9.
                offset = 0;
                for(int j=0;j<ResourceLoader.shortBuffer.length;j++)
                {
                	value=0;
                	shift=codes[j]-1;
                	// Absent fields (code 0, shift -1) read nothing and stay 0.
                	if(shift>=0) {
                		offset+=(i<<shift);
                		if(shift==0) {
                			value=tmpBuf[offset];
                			// One-byte values stay sign-extended for fields 0, 1, 6 and 7 and are
                			// unsigned otherwise. Two-byte values are big-endian, and the short
                			// cast makes them signed.
                			if(j>1&&j!=6&&j!=7) value&=0xFF;
                		} else {
	                		value=((tmpBuf[offset]&0xFF)<<8)|(tmpBuf[offset+1]&0xFF);
	                	}
                    	offset+=((frameCount-i)<<shift);
                    }
                    ResourceLoader.shortBuffer[j]=(short)value;
                }
                frames[i].loadFromArray(shortBuffer);
            }
        } catch (Exception ex) {
            // Any read or format error returns null instead of a partly built array.
            frames = null;
        }
        return frames;
    }

    public static Image createImage(byte[] data, int offset, int length) {
        ensureInit();
        Image v = Image.createImage(data, offset, length);
        ensureInit();
        return v;
    }

    public static Image loadImage(int variant, byte[] data) {
        return loader.getImage(variant, data);
    }

    // Swaps the bytes following the PNG palette chunk header with the given bytes.
    public static void patchBytes(final byte[] array, final int arrayOffset, final byte[] array2) {
        // The bytes are exchanged, not copied: afterwards array2 holds the old bytes, so repeating
        // the call restores both arrays. Nothing happens when array2 is null or no palette chunk
        // comes before the end chunk. An exception stops the swap where it occurs and is ignored.
        if (array2 != null) {
            final DataInputStream dataInputStream = openDataStream(array, arrayOffset, array.length - arrayOffset);
            try {
                if (findChunk(dataInputStream) != -1) {
                    int pos = 0;
                    // headerOffset counts from the stream start, so adding arrayOffset gives an
                    // index into array.
                    int index = arrayOffset + ResourceLoader.headerOffset;
                    byte tmp;
                    while(pos<array2.length) {
                    	tmp=array[index];
                    	array[index++] = array2[pos];
                    	array2[pos++]=tmp;
                    }
                    return;
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * Skips the 8-byte signature, then walks chunks by length and type; each skipped chunk adds
     * its data length plus its 4-byte CRC. On a match, headerOffset points just past that chunk's
     * 8-byte header. Returns the palette length, or -1 at the end chunk; data with neither chunk
     * throws at end of stream.
     */
    private static int findChunk(final DataInputStream dataInputStream) throws IOException {
        dataInputStream.skipBytes(8);
        ResourceLoader.headerOffset = 8;
        int n = -1;
        while (true) {
            final int length = dataInputStream.readInt();
            final int type = dataInputStream.readInt();
            ResourceLoader.headerOffset += 8;
            // "PLTE" chunk
            if (1347179589 == type) {
                n = length;
                break;
            }
            // "IEND" chunk
            if (1229278788 == type) {
                break;
            }
            dataInputStream.skipBytes(length + 4);
            ResourceLoader.headerOffset += length + 4;
        }
        return n;
    }

    public static byte[] getBytes(int idx) {
        return loader.readBytes(idx);
    }

    public static DataInputStream openStream(final int id) {
        final DataInputStream dataInputStream = loader.openStream(id);
        // Marks the stream start where marking is supported.
        if (dataInputStream.markSupported()) {
            dataInputStream.mark(0);
        }
        return dataInputStream;
    }

    public static byte getByte(int idx) {
        return loader.getByte(idx);
    }

    public static int getInt(int idx) {
        // This is the bank's sizeOf, which openStringTable uses as the table size.
        return loader.sizeOf(idx);
    }

    public static void flush() {
        loader.clearBank();
    }

    public static FrameSet loadFrameSet(final int id) {
        return FrameSet.get(id);
    }

    public static DataInputStream openDataStream(final byte[] buf, final int offset, final int length) {
        return new DataInputStream(new ByteArrayInputStream(buf, offset, length));
    }

    public static StringTable openStringTable(final int id) {
        final DataInputStream openStream = openStream(id);
        final int size = getInt(id);
        return new StringTable(openStream, size);
    }
    public static void ensureInit() {
    }
}
