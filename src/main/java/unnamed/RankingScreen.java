/*
 * Shows the best score of one game mode at a time, built over three loading stages. loadStage0
 * creates the background and label sprite layers, and loadStage1 only advances the loading timer.
 * loadStage2 places text panels inside hit boxes of the first label sprite, so it depends on the
 * layers made in stage 0. Each tick runs the base tick and then, unless paused, reads input to
 * change mode or leave.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RankingScreen extends Scene
{
    TextPanel titleLabel;
    TextPanel rowsLabel;
    TextPanel valueLabel;
    TextPanel footerLabel;
    SpriteLayer labels;

    /**
     * Holds the selected mode, from 1 to 4, shown as the easy, normal, timed and classic best
     * scores by updateSelection.
     */
    int selection = 1;

    InputMapper input = InputMapper.getInstance();

    public RankingScreen()
    {
        timer.setTotal(3);
    }

    public void loadStage0()
    {
        overlay = new SpriteLayer();
        overlay.setCapacity(3);
        overlay.addTileSprite(21506, 5122, 0, 88, 110);
        overlay.addTileSprite(21506, 5122, 4, 88, 0);
        overlay.addTileSprite(21506, 5122, 5, 88, 220);
        addEntity(overlay);
        labels = new SpriteLayer();
        labels.setCapacity(4);
        labels.addTileSprite(5129, 5125, 8, 88, 110);
        // Uses hit boxes of the first label sprite as layout anchors: entries 0 and 1 serve as a
        // position and, for the text in loadStage2, entries 2 and 3 as a size.
        int[] b = labels.getHitBox(0, 5);
        labels.addAnimatedSprite(5126, 5120, 5, b[0], b[1]);
        b = labels.getHitBox(0, 6);
        labels.addAnimatedSprite(5126, 5120, 7, b[0], b[1]);
        b = labels.getHitBox(0, 4);
        labels.addAnimatedSprite(10257, 10240, 0, b[0], b[1]);
        addEntity(labels);
        timer.advance();
    }

    public void loadStage1()
    {
        timer.advance();
    }

    public void loadStage2()
    {
        titleLabel = new TextPanel();
        int[] b = labels.getHitBox(0, 0);
        titleLabel.setCapacity(1);
        titleLabel.addTextAligned("Ranking", b[0], b[1], b[2], b[3]);
        addEntity(titleLabel);
        rowsLabel = new TextPanel();
        b = labels.getHitBox(0, 1);
        rowsLabel.setCapacity(2);
        rowsLabel.setRowStyle(0, 1);
        // Starts with index 46 and the easy best score, the same pair updateSelection shows for
        // selection 1, so the first view agrees with the initial selection.
        rowsLabel.addIndexedAligned(46, b[0], b[1], b[2], b[3]);
        b = labels.getHitBox(0, 2);
        rowsLabel.setRowStyle(1, 1);
        rowsLabel.addIndexedAligned(52, b[0], b[1], b[2], b[3]);
        addEntity(rowsLabel);
        valueLabel = new TextPanel();
        b = labels.getHitBox(0, 3);
        valueLabel.setCapacity(1);
        valueLabel.setRowStyle(0, 1);
        valueLabel.addTextAligned(SaveData.bestEasy + "", b[0], b[1], b[2], b[3]);
        addEntity(valueLabel);
        footerLabel = new TextPanel();
        footerLabel.setCapacity(1);
        b = labels.getHitBox(0, 4);
        footerLabel.addIndexedAligned(17, b[0], b[1], b[2], b[3]);
        addEntity(footerLabel);
    }

    public void paint(Graphics g)
    {
    }

    public void tick()
    {
        super.tick();

        // While paused, input is ignored and lateTick is skipped.
        if (paused)
            return;

        handleInput();

        lateTick();
    }

    /**
     * Rewrites row 0 and the value for the current selection and wraps it at both ends: 0 becomes
     * 4 (classic), and any value past 4 resets to 1 (easy). Moving next from 4 gives 5, which
     * falls to default and shows easy.
     */
    public void updateSelection()
    {
        switch (selection)
        {
            case 0:
                selection = 4;
                rowsLabel.setEntry(0, resources.getString(49));
                valueLabel.setEntry(0, SaveData.bestClassic + "");
                break;
            case 1:
                rowsLabel.setEntry(0, resources.getString(46));
                valueLabel.setEntry(0, SaveData.bestEasy + "");
                break;
            case 2:
                rowsLabel.setEntry(0, resources.getString(47));
                valueLabel.setEntry(0, SaveData.bestNormal + "");
                break;
            case 3:
                rowsLabel.setEntry(0, resources.getString(48));
                valueLabel.setEntry(0, SaveData.bestTimed + "");
                break;
            case 4:
                rowsLabel.setEntry(0, resources.getString(49));
                valueLabel.setEntry(0, SaveData.bestClassic + "");
                break;
            default:
                selection = 1;
                rowsLabel.setEntry(0, resources.getString(46));
                valueLabel.setEntry(0, SaveData.bestEasy + "");
                break;
        }
    }

    /**
     * Previous (15) wins over next (16), which wins over leaving to scene 1 (18), so at most one
     * action is handled per tick.
     */
    public void handleInput()
    {
        if (input.isActionHeld(15))
        {
            selection--;
            updateSelection();
        } else if (input.isActionHeld(16))
        {
            selection++;
            updateSelection();
        } else if (input.isActionHeld(18))
        {
            GameEngine.screen.switchTo((short) 1);
        }
    }

    public void lateTick()
    {
    }
}
