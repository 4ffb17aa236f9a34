/*
 * Describes one sprite cut from a shared image: its draw offset, size, source rectangle and a
 * collision box. Its getters remap these under MIDP transform codes, where bit 4 swaps the axes,
 * bit 2 mirrors left to right and bit 1 flips top to bottom. loadFromArray fills a sprite from ten
 * shorts, and assignImage points a whole set at one loaded image. draw hands the code to
 * Graphics.drawRegion. The static helpers reverse, mirror, flip or transpose row-major int or byte
 * pixel arrays for TransformSprite, which expandVariants puts in place of each sprite of a set
 * whose first sprite is not opaque.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite extends Drawable
{
    public short x;
    public short y;
    public short width;
    public short height;
    public short boundX;
    public short boundY;
    public short boundWidth;
    public short boundHeight;
    public byte flags;
    short srcX;
    short srcY;
    private static int sentinel = 0xd8e4;
    Image image;

    /**
     * Exchanges bits 1 and 2 and drops bit 4, for use once the pixels are already transposed; for
     * example 5 becomes 1 and then 2, and 6 becomes 2 and then 1.
     */
    static int swapRotation(int value)
    {
        int r = value & 3;
        if (r == 2)
            r = 1;
        else if (r == 1)
            r = 2;
        return r;
    }

    void copyTo(ImageSprite dst)
    {
        dst.x = x;
        dst.y = y;
        dst.width = width;
        dst.height = height;
        dst.boundX = boundX;
        dst.boundY = boundY;
        dst.boundWidth = boundWidth;
        dst.boundHeight = boundHeight;
        dst.flags = flags;
    }

    public static boolean isTransposed(int flip)
    {
        return (flip & 4) != 0;
    }

    /**
     * Gives the left edge of the drawn image relative to the anchor, and mirroring reflects it
     * around the anchor. With x = -4 and width 16, code 2 gives -(-4 + 16) = -12, so the image
     * covers -12 to 4 instead of -4 to 12. Under a transposing code the vertical fields stand in
     * for the horizontal ones.
     */
    public int getOffsetX(int flip)
    {
        if ((flip & 4) != 0)
        {
            return (flip & 1) == 0 ? (int) y : -(y + height);
        }
        return (flip & 2) == 0 ? (int) x : -(x + width);
    }

    public int getOffsetY(int flip)
    {
        if ((flip & 4) != 0)
        {
            return (flip & 2) == 0 ? (int) x : -(x + width);
        }
        return (flip & 1) == 0 ? (int) y : -(y + height);
    }

    public int getWidth(int flip)
    {
        return (flip & 4) == 0 ? (int) width : (int) height;
    }

    public int getHeight(int flip)
    {
        return (flip & 4) == 0 ? (int) height : (int) width;
    }

    /**
     * Applies the same reflection as getOffsetX to the collision box, whose position is nested
     * inside the image offset.
     */
    public final int getBoundX(int flip)
    {
        if ((flip & 4) != 0)
        {
            return (flip & 1) == 0 ? y + boundY : -(y + boundY + boundHeight);
        }
        return (flip & 2) == 0 ? x + boundX : -(x + boundX + boundWidth);
    }

    public final int getBoundY(int flip)
    {
        if ((flip & 4) != 0)
        {
            return (flip & 2) == 0 ? x + boundX : -(x + boundX + boundWidth);
        }
        return (flip & 1) == 0 ? y + boundY : -(y + boundY + boundHeight);
    }

    public final int getBoundWidth(int flip)
    {
        return (flip & 4) == 0 ? (int) boundWidth : (int) boundHeight;
    }

    public final int getBoundHeight(int flip)
    {
        return (flip & 4) == 0 ? (int) boundHeight : (int) boundWidth;
    }

    /**
     * Fills out[0..3] with the box and out[4] with -1 only when the box has positive size and out
     * holds at least five entries. The 1 or 0 result tells whether a box exists, even when out was
     * too short to receive it.
     */
    public int getBounds(int flip, int[] out, int offset)
    {
        boolean valid = boundWidth > 0 && boundHeight > 0;
        if (valid && out.length >= 5)
        {
            out[0] = getBoundX(flip);
            out[1] = getBoundY(flip);
            out[2] = getBoundWidth(flip);
            out[3] = getBoundHeight(flip);
            out[4] = -1;
        }
        return valid ? 1 : 0;
    }

    public int hasBounds()
    {
        return boundWidth > 0 && boundHeight > 0 ? 1 : 0;
    }

    public int getFrameCount()
    {
        return 0;
    }

    /**
     * Only bits 1 and 2 are acted on. Code 3 flips both ways, which for a row-major rectangle
     * equals reversing the whole array, so it is done in one pass.
     */
    static void applyTransform(int[] data, int width, int height, int transform)
    {
        if (transform == 3)
        {
            reverseInts(data, width, height);
        } else
        {
            if ((transform & 2) != 0)
                mirrorRows(data, width, height);
            if ((transform & 1) != 0)
                flipColumns(data, width, height);
        }
    }

    static void reverseInts(int[] data, int width, int height)
    {
        int left = 0;
        int right = data.length - 1;
        while (left < right)
        {
            int tmp = data[left];
            data[left] = data[right];
            data[right] = tmp;
            left++;
            right--;
        }
    }

    static void mirrorRows(int[] data, int width, int height)
    {
        int row = 0;
        for (int y = 0; y < height; y++)
        {
            int left = row;
            int right = row + width - 1;
            // Makes width / 2 swaps per row, and the middle pixel of an odd-width row stays put;
            // width 5 makes 2 swaps.
            for (int i = width >>> 1; i > 0; i--)
            {
                int tmp = data[left];
                data[left] = data[right];
                data[right] = tmp;
                left++;
                right--;
            }
            row += width;
        }
    }

    static void flipColumns(int[] data, int width, int height)
    {
        for (int x = 0; x < width; x++)
        {
            int top = x;
            int bottom = top + width * (height - 1);
            for (int i = height >>> 1; i > 0; i--)
            {
                int tmp = data[top];
                data[top] = data[bottom];
                data[bottom] = tmp;
                top += width;
                bottom -= width;
            }
        }
    }

    /**
     * Returns a new array that is height pixels wide and width pixels tall. Source pixel (x, y)
     * lands at row x, column height - 1 - y, which is a quarter turn clockwise; mirroring each row
     * afterwards yields a true transpose.
     */
    static int[] transposePixels(int[] src, int width, int height)
    {
        ResourceLoader.ensureInit();
        int[] dst = new int[height * width];
        int idx = 0;
        for (int y = 0; y < height; y++)
        {
            int dstIndex = height - 1;
            for (int x = 0; x < width; x++)
            {
                dst[dstIndex - y] = src[idx + x];
                dstIndex += height;
            }
            idx += width;
        }
        return dst;
    }

    static void applyTransform(byte[] data, int width, int height, int transform)
    {
        if (transform == 3)
        {
            reverseBytes(data, width, height);
        } else
        {
            if ((transform & 2) != 0)
                mirrorRowsBytes(data, width, height);
            if ((transform & 1) != 0)
                flipColumnsBytes(data, width, height);
        }
    }

    static void reverseBytes(byte[] data, int width, int height)
    {
        int left = 0;
        int right = data.length - 1;
        while (left < right)
        {
            byte tmp = data[left];
            data[left] = data[right];
            data[right] = tmp;
            left++;
            right--;
        }
    }

    static void mirrorRowsBytes(byte[] data, int width, int height)
    {
        int row = 0;
        for (int y = 0; y < height; y++)
        {
            int left = row;
            int right = row + width - 1;
            for (int i = width >>> 1; i > 0; i--)
            {
                byte tmp = data[left];
                data[left] = data[right];
                data[right] = tmp;
                left++;
                right--;
            }
            row += width;
        }
    }

    static void flipColumnsBytes(byte[] data, int width, int height)
    {
        for (int x = 0; x < width; x++)
        {
            int top = x;
            int bottom = top + width * (height - 1);
            for (int i = height >>> 1; i > 0; i--)
            {
                byte tmp = data[top];
                data[top] = data[bottom];
                data[bottom] = tmp;
                top += width;
                bottom -= width;
            }
        }
    }

    /**
     * Skips drawing when width or height is not positive. The flip code reaches drawRegion
     * unchanged, so the offsets above must be computed from the same code.
     */
    public void draw(Graphics g, int x, int y, int flip)
    {
        x += getOffsetX(flip);
        y += getOffsetY(flip);
        short w = width;
        short h = height;
        if (w > 0 && h > 0)
        {
            g.drawRegion(image, srcX, srcY, w, h, flip, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    static void assignImage(ImageSprite[] sprites, int id, byte[] data, DataInputStream stream)
    {
        Image img = ResourceLoader.loadImage(id, data);
        for (int i = 0; i < sprites.length; i++)
            sprites[i].image = img;
    }

    /**
     * Reads the layout x, y, srcX, srcY, width, height, boundX, boundY, then boundWidth from the
     * low 15 bits of data[8], then boundHeight. The top bit of data[8] becomes flags; the short is
     * sign-extended before the shift, so flags is -1 when that bit is set and 0 otherwise. For
     * example, 0x8010 gives boundWidth 16 and flags -1.
     */
    void loadFromArray(short[] data)
    {
        x = data[0];
        y = data[1];
        srcX = data[2];
        srcY = data[3];
        width = data[4];
        height = data[5];
        boundX = data[6];
        boundY = data[7];
        boundWidth = (short) (data[8] & 32767);
        boundHeight = data[9];
        flags = (byte) (data[8] >>> 15);
    }

    /**
     * Wraps a base sprite in a new TransformSprite that copies this geometry and reads its pixels.
     */
    public ImageSprite getVariant()
    {
        ResourceLoader.ensureInit();
        return new TransformSprite(this);
    }

    /**
     * Returns false for a sprite not yet converted to pixel form, which expandVariants checks.
     */
    public boolean isOpaque()
    {
        return false;
    }

    public void setAlpha(int alpha)
    {
    }

    public int getAlpha()
    {
        return 255;
    }

    /**
     * Checks only the first sprite, so a set is converted all at once; an empty array is left
     * unchanged.
     */
    public static void expandVariants(ImageSprite[] sprites)
    {
        if (sprites.length > 0 && !sprites[0].isOpaque())
        {
            for (int i = 0; i < sprites.length; i++)
            {
                sprites[i] = sprites[i].getVariant();
            }
        }
    }

    ImageSprite()
    {
    }
}
