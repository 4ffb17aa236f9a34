package unnamed;

/**
 * The confirmation dialog: an optional full background, a panel with a title and a
 * message, and an answer on each soft key. Its texts are drawn by the attached TextPanel.
 */
public class MenuPanel extends SpriteLayer
{
	private TextPanel body;

	private String[] texts = new String[4];

	private int[][] textBounds = new int[4][];

	private boolean selectable = true;

	/** The callers' layout flags; this dialog's layout comes from its frames alone. */
	public MenuPanel(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4)
	{
	}

	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
	}

	/** A full-screen background: its centre, top and bottom frames. */
	public void setItem(int tileId, int frameSetId, int centre, int top, int bottom)
	{
		addTileSprite(tileId, frameSetId, centre, 88, 110);
		addTileSprite(tileId, frameSetId, top, 88, 0);
		addTileSprite(tileId, frameSetId, bottom, 88, 220);
	}

	/** The dialog panel, its title in rectangle 0 and its message in rectangle 1. */
	public void addLabel(int tileId, int frameSetId, int frame, String title, String message)
	{
		addTileSprite(tileId, frameSetId, frame, 88, 110);
		textBounds[0] = getHitBox(spriteCount - 1, 0);
		textBounds[1] = getHitBox(spriteCount - 1, 1);
		texts[0] = title;
		texts[1] = message;
	}

	/** A soft-key answer in the bottom corner; its text goes in rectangle 0 of its frame. */
	public void addOption(boolean left, int tileId, int frameSetId, int frame, int focusFrame, int pressFrame, String text)
	{
		addTileSprite(tileId, frameSetId, selectable ? focusFrame : frame, left ? 0 : 176, 220);
		textBounds[left ? 2 : 3] = getHitBox(spriteCount - 1, 0);
		texts[left ? 2 : 3] = text;
	}

	public void attachPanel(TextPanel panel)
	{
		body = panel;
		body.setCapacity(texts.length);
		body.setPriority(getPriority() + 1);
		for (int i = 0; i < texts.length; i++)
		{
			if (texts[i] != null)
			{
				body.addTextAligned(texts[i], textBounds[i][0], textBounds[i][1], textBounds[i][2], textBounds[i][3]);
			}
		}
		refresh();
	}

	public void show()
	{
		setVisible(true);
		refresh();
	}

	public void hide()
	{
		setVisible(false);
		refresh();
	}

	/** Keeps the texts shown with the dialog. */
	public void refresh()
	{
		if (body != null)
		{
			body.setVisible(isVisible());
		}
	}
}
