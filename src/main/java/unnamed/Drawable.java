/*
 * Abstract base for drawables: paint draws at the origin with flip code 0, and by default
 * getBounds and hasBounds return 0, meaning no collision box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable
{
    protected Drawable()
    {
    }

    public void paint(Graphics g)
    {
        draw(g, 0, 0, 0);
    }

    public abstract void draw(Graphics g, int x, int y, int flip);

    public abstract int getWidth(int flip);

    public abstract int getHeight(int flip);

    public abstract int getFrameCount();

    public int getBounds(int frame, int[] out, int offset)
    {
        return 0;
    }

    public int hasBounds()
    {
        return 0;
    }
}
