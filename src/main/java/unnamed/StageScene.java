/*
 * Nine-row selection screen built on GridScene. Stage 0 fills the rows with values and labels and
 * adds a scrolling cursor menu and a hidden menu panel. Stage 1 lays out the items and the panel's
 * label and two options. Stage 2 adds a wrapping label panel over the cursor and a text layer
 * attached to the menu panel. Each tick, actions 14 and 17 step the grid row and the cursor menu,
 * with the label panel hidden while turning. Selecting row 8 swaps the cursor menu for the menu
 * panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StageScene extends GridScene {
	private boolean turning = false;
	private boolean idle = true;
	private boolean locked = false;
	private InputMapper input;
	String[] stageLabels={resources.getString(46),resources.getString(47),resources.getString(48),resources.getString(49),resources.getString(50),resources.getString(24),resources.getString(26),resources.getString(25),resources.getString(27)};
    /**
     * In selectCell, -1 switches nothing, so the last row only sets selected to 8, which tick
     * handles by showing the menu panel. The other values are passed to switchTo.
     */
    short[] frameIndices={13,14,15,16,12,6,3,4,-1};
	private ScrollMenu cursorMenu;
	private MenuPanel menuPanel;
	private TextPanel textLayer;
	public StageScene() {
		super();
		input = InputMapper.getInstance();
		timer.setTotal(3);
	}
	
	protected void loadStage0() {
        // The first call (counter 0) sets the counter to 3. The following calls are 3 (default), 2
        // (menus created) and 1 (grid filled), so the menus exist before the grid is filled.
        switch(stage0Steps) {
            case 0:
                stage0Steps=3;
                break;
            case 1:
                allocateSlots(9);
                setCellValues(frameIndices);
                setCellLabels(stageLabels);
                stage0Steps--;
                timer.advance();
                break;
            case 2:
                cursorMenu=new ScrollMenu(9);
                cursorMenu.setCapacity(20);
                cursorMenu.setBgColor(0);
                cursorMenu.setPriority(1);
                addEntity(cursorMenu);
                menuPanel = new MenuPanel(true,false,true,true,false);
                menuPanel.setCapacity(10);
                menuPanel.setPriority(56);
                menuPanel.setClearBackground(false);
                menuPanel.setVisible(false);
                addEntity(menuPanel);
                stage0Steps--;
                break;
            default:
                stage0Steps--;
                break;
        }
	}
	
	protected void loadStage2() {
        // It counts down from 3 like stage 0, so the panels are built only on the last call. They
        // need the cursor bounds and getLabel, which depend on stage 1's layout and stage 0's
        // grid.
        switch(stage2Steps) {
            case 0:
                stage2Steps=3;
                break;
            case 1:
                int[] bounds;
                bounds=cursorMenu.getCursorBounds();
                panel=new TextPanel();
                panel.setCapacity(1);
                panel.setPriority(21);
                panel.setWrapping(true);
                panel.addTextAligned(getLabel(), bounds[0], bounds[1], bounds[2], bounds[3]);
                panel.setRowStyle(0,1);
                addEntity(panel);
                textLayer=new TextPanel();
                menuPanel.attachPanel(textLayer);
                addEntity(textLayer);
                stage2Steps--;
				timer.advance();
                break;
            default:
                stage2Steps--;
                break;
        }
	}
	
	protected void loadStage1() {
        // Runs once per load, since it never sets stage1Steps.
        cursorMenu.layoutItems();
        menuPanel.setItem(21506,5122, 0,4,5);
        menuPanel.addLabel(5129,5125, 5, resources.getString(8), "");
        menuPanel.addOption(true,5127, 5121, 1,1,1, resources.getString(15));
	    menuPanel.addOption(false,5127, 5121, 3,3,3, resources.getString(16));
        timer.advance();
	}
	
	protected void paint(Graphics g) {
        }

	protected void handleBackKey() {
		// Action 12 dispatches state 3 to the canvas, as destroyApp does. Action 13 brings back
		// the cursor menu and clears selected, so tick leaves the panel branch.
		if(input.isActionHeld(12)) {
			GameEngine.canvas.dispatchState(3);
		}
		else if(input.isActionHeld(13)) {
			cursorMenu.setVisible(true);
			menuPanel.hide();
			selected=-1;
		}
	}
	protected void handleFireKeys() {
		if(input.isActionHeld(14)) {
			// The grid row moves only while the cursor menu is active, but the menu itself is
			// always told to move.
			if(cursorMenu.isActive())
			{
				turning=true;
				idle=false;
				panel.setVisible(false);
				movePrev();
			}
			cursorMenu.movePrevious();
		}
		else if(input.isActionHeld(17)) {
			if(cursorMenu.isActive())
			{
				turning=true;
				idle=false;
				panel.setVisible(false);
				moveNext();
			}
			cursorMenu.moveNext();
		}
		else if(input.isActionHeld(18)) {
			if(cursorMenu.isActive()) cursorMenu.activate();
		}
	}
	
	public void tick() {
		super.tick();
		if (paused) {
			return;
		}
		switch(selected) {
		case 8:
			if(!menuPanel.isVisible()) {
				menuPanel.show();
				cursorMenu.setVisible(false);
				cursorMenu.deactivate();
			}
			handleBackKey();
			break;
		default:
			handleFireKeys();
			// Once the menu is active again after a turn, the label panel reappears and idle
			// scrolling resumes.
			if(cursorMenu.isActive()&&turning) {
				turning=false;
				idle=true;
				panel.setVisible(true);
			}
			// scrollDown gets the panel and the current row's label; scrollUp runs while turning.
			if(idle) cursorMenu.scrollDown(panel,getLabel()); else cursorMenu.scrollUp();
			// When the menu reports isFailed, the current row is selected through GridScene.
			if(cursorMenu.isFailed()) selectCell();
		}
        // The menu panel refreshes on every unpaused tick, in both branches.
        menuPanel.refresh();
	}
}
