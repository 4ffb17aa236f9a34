/*
 * Bridges the canvas to the shared GameEngine. Lifecycle code 0 sets a frame delay of 40 and
 * fetches the input mapper, 1 pauses, 2 marks the engine dirty and resumes, 4 only marks it dirty,
 * 5 suspends and 3 shuts down. Each update and render frame is then forwarded to the engine until
 * shutdown, and every code, handled or not, is passed on to the base class afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MainCanvas extends GameCanvasBase
{
    private boolean redraw;
    private InputMapper input;
    private boolean exiting;

    public MainCanvas(MIDlet app)
    {
        super(app);
    }

    public void onLifecycle(int event)
    {
        if (event == 0)
        {
            setFrameDelay(40);
            exiting = false;
            redraw = true;
            input = InputMapper.getInstance();
        } else if (event == 1)
        {
            GameEngine.instance.pause();
        } else if (event == 2)
        {
            GameEngine.dirty = true;
            GameEngine.instance.resume();
        } else if (event == 5)
        {
            GameEngine.instance.suspend();
        } else if (event == 4)
        {
            GameEngine.dirty = true;
        } else if (event == 3)
        {
            // Set first, so that update and render return early from now on instead of calling
            // into the destroyed engine.
            exiting = true;
            ScriptPlayer.getInstance().release();
            GameEngine.destroy();
        }
        super.onLifecycle(event);
    }

    public void update()
    {
        if (exiting)
            return;
        redraw = true;
        swapKeyState();
        GameEngine.instance.update();
    }

    public void render(Graphics g)
    {
        if (exiting)
            return;
        redraw = true;
        GameEngine.instance.paint(g);
    }
}
