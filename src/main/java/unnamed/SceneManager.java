/*
 * Holds the current Scene and replaces it by id: the old scene is disposed and the resource cache
 * is cleared before the subclass's enter hook builds the new one. Requests made before init has
 * fetched the progress-bar overlay are parked in nextId and replayed by init. Each frame, tick
 * goes to the scene, and draw paints the overlay first with the scene on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SceneManager
{
    public short nextId = -1;
    public short previousId;
    public Scene screen;

    private ProgressBar overlay;

    public static SceneManager instance;
    public ScriptPlayer music;

    /**
     * Runs the subclass hooks in this order from the base constructor, before any subclass field
     * initialisers have run.
     */
    public SceneManager()
    {
        setup();
        load();
        build();
    }

    public void init()
    {
        if (music == null)
        {
            music = ScriptPlayer.getInstance();
        }
        overlay = ProgressBar.getInstance();
        if (nextId != -1)
        {
            short next = nextId;
            // Cleared before replaying, since switchTo ignores an id equal to nextId.
            nextId = -1;
            switchTo(next);
        }
    }

    public static SceneManager getInstance()
    {
        return instance;
    }

    public void switchTo(short id)
    {
        if (overlay == null)
        {
            nextId = id;
            return;
        }
        // nextId also holds the current scene id after a switch, so a request for the scene
        // already shown does nothing.
        if (nextId != id)
        {
            if(music != null && !music.isSoundEnabled())
                music.pause();
            if (screen != null)
            {
                screen.dispose();
                screen = null;
            }
            ResourceCache.clearAll();
            previousId = nextId;
            nextId = id;
            // enter must assign screen, because screen is used right after.
            enter();

            if (!screen.paused)
                screen.init();
        }
    }

    public void tick()
    {
        if (screen != null)
            screen.tick();
    }

    public void draw(Graphics g)
    {
        if (overlay != null)
        {
            overlay.draw(g);
        }
        if (screen != null)
        {
            screen.render(g);
        }
    }

    public void pause()
    {
        if (screen != null)
        {
            screen.onEnter();
        }
    }

    public void onShow()
    {
    }

    public void onHide()
    {
    }

    public void release()
    {
        if (screen != null)
        {
            screen.dispose();
            screen = null;
        }
        ResourceCache.dispose();
    }

    public abstract void setup();

    public abstract void load();

    public abstract void build();

    public abstract void enter();
}
