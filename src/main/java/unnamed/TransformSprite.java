/*
 * Keeps a sprite's pixels as an ARGB int array so that it can be drawn with a variable alpha,
 * applying flips to the array in place. flipState and lastAlpha record what the array holds, so
 * drawPixels redoes a flip or an alpha pass only when the request differs. Transposing codes draw
 * from a lazily built second sprite holding transposed pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class TransformSprite extends ImageSprite
{
    /**
     * Stores the requested alpha as a byte: -1 means 255 (fully opaque), and 0 skips drawing.
     */
    private byte alpha = -1;
    /**
     * Records the alpha baked into pixels; 0 means the pixels are still exactly as read from the
     * image.
     */
    private byte lastAlpha;
    /**
     * Records the mirror and flip bits (0 to 3) currently applied to pixels and alphaMap.
     */
    private byte flipState;
    private int[] pixels;
    private byte[] alphaMap;
    private TransformSprite mirrorCopy;

    TransformSprite(ImageSprite sprite)
    {
        sprite.copyTo(this);
        initFrom(sprite);
    }

    private TransformSprite()
    {
    }

    /**
     * Resets the source to alpha 255 and no flip, so the copy reads its raw layout and alpha, then
     * restores the source alpha for its next draw.
     */
    private void copyFrom(TransformSprite source)
    {
        source.copyTo(this);
        width = source.height;
        height = source.width;
        int oldAlpha = source.getAlpha();
        source.setAlpha(255);
        source.applyAlpha();
        source.applyFlip(0);
        pixels = transposePixels(source.pixels, source.width, source.height);
        mirrorRows(pixels, width, height);
        source.setAlpha(oldAlpha);
    }

    private void initFrom(ImageSprite sprite)
    {
        ResourceLoader.ensureInit();
        pixels = new int[width * height];
        GameCanvasBase.getImagePixels(sprite.image, pixels, 0, width, sprite.srcX, sprite.srcY, width, height);
    }

    private void applyAlpha()
    {
        if (alpha == 0)
        {
            return;
        }
        // On the first pass a fully opaque request needs no work and lastAlpha stays 0; otherwise
        // the alpha is normalised and the pixels count as holding 255.
        if (lastAlpha == 0)
        {
            if ((alpha & 255) == 255)
            {
                return;
            }
            extractAlpha();
            lastAlpha = -1;
        }
        if (alphaMap != null)
        {
            // Scales each stored alpha by (alpha + 1) / 256 into the top byte; stored 255 with
            // alpha 128 gives 255 * 129 >> 8 = 128.
            int scale = 65536 * ((alpha & 255) + 1);
            for (int i = pixels.length - 1; i >= 0; i--)
            {
                pixels[i] = ((alphaMap[i] & 255) * scale) & -16777216 | (pixels[i] & 16777215);
            }
        } else
        {
            // Each non-key pixel holds lastAlpha in its top byte, so XOR with the difference turns
            // it into alpha; for example 0xFF ^ 0x7F = 0x80.
            int delta = (alpha ^ lastAlpha) << 24;
            for (int i = pixels.length - 1; i >= 0; i--)
            {
                if (pixels[i] != 16711935)
                {
                    pixels[i] ^= delta;
                }
            }
        }
        lastAlpha = alpha;
    }

    /**
     * Keeps an alpha map if any pixel is partly transparent; otherwise each pixel becomes either
     * fully opaque or the transparent key.
     */
    private void extractAlpha()
    {
        boolean hasPartialAlpha = false;
        for (int i = pixels.length - 1; i >= 0; i--)
        {
            int a = pixels[i] >>> 24;
            if (a != 0 && a != 255)
            {
                hasPartialAlpha = true;
                break;
            }
        }
        if (hasPartialAlpha)
        {
            alphaMap = new byte[pixels.length];
            for (int i = pixels.length - 1; i >= 0; i--)
            {
                alphaMap[i] = (byte) (pixels[i] >>> 24);
            }
            return;
        }
        // Fully transparent pixels are marked with the key value 0x00ff00ff
        for (int i = pixels.length - 1; i >= 0; i--)
        {
            int pixel = pixels[i];
            if ((pixel & -16777216) != 0)
            {
                pixels[i] = (pixel & 16777215) | -16777216;
            } else
            {
                pixels[i] = 16711935;
            }
        }
    }

    @Override
    public void draw(Graphics g, int x, int y, int flip)
    {
        if (alpha == 0)
            return;
        x += getOffsetX(flip);
        y += getOffsetY(flip);
        TransformSprite source = this;
        if ((flip & 4) != 0)
        {
            if (mirrorCopy == null)
            {
                mirrorCopy = new TransformSprite();
                mirrorCopy.copyFrom(this);
            }
            source = mirrorCopy;
            mirrorCopy.alpha = alpha;
            // The copy is already transposed, so only bits 1 and 2 remain, swapped. For code 5 the
            // copy is drawn with code 2, since a transpose followed by a row mirror is a quarter
            // turn clockwise.
            flip = swapRotation(flip);
        }
        source.drawPixels(g, x, y, flip);
    }

    private void drawPixels(Graphics g, int x, int y, int flip)
    {
        if (flipState != flip)
            applyFlip(flip);
        if (alpha != lastAlpha)
            applyAlpha();
        GameCanvasBase.drawRgbPixels(g, pixels, 0, width, x, y, width, height, true);
    }

    @Override
    public final boolean isOpaque()
    {
        return true;
    }

    @Override
    public void setAlpha(int a)
    {
        alpha = (byte) a;
    }

    @Override
    public int getAlpha()
    {
        return alpha & 255;
    }

    @Override
    public ImageSprite getVariant()
    {
        return this;
    }

    /**
     * Mirroring and flipping each undo themselves and commute, so XOR yields the change still
     * needed: going from 2 to 1 applies 3, a full reversal.
     */
    private void applyFlip(int flip)
    {
        ImageSprite.applyTransform(pixels, width, height, flipState ^ flip);
        if (alphaMap != null)
            ImageSprite.applyTransform(alphaMap, width, height, flipState ^ flip);
        flipState = (byte) flip;
    }
}
