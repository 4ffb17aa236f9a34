/*
 * Base of the screen entities: it holds visibility, active state, a priority and an index, and
 * gives empty lifecycle, update and draw hooks for subclasses to override.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An entity a Scene holds: updated and drawn each frame in the order of its priority.
 */
public abstract class BaseScreen
{
	/**
	 * Static, so one value is shared by every screen.
	 */
	public static int frameDelta;

	protected boolean active = true;

	private boolean visible = true;

	private int priority;

	private int index;

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isActive()
	{
		return active;
	}

	void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * Both isPaused and isIdle report the inverse of active; only package code can change it,
	 * through setActive.
	 */
	public boolean isPaused()
	{
		return !active;
	}

	public boolean isIdle()
	{
		return !active;
	}

	public void init()
	{
	}

	public void update()
	{
	}

	public void tick()
	{
	}

	public void draw(Graphics g)
	{
	}

	public void onShow()
	{
	}

	public void onHide()
	{
	}

	public void release()
	{
	}
}
