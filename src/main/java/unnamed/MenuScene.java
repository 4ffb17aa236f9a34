/*
 * Main menu built in three loading stages. Stage 0 defers to the parent. Stage 1 loads the menu
 * bounds, the three labels, the option sprites and the cursor. Stage 2 adds a hint text panel
 * placed within an option's hit box. Each stage advances the shared timer, whose total is three.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScene extends MenuScreen {
	int[][] optionSprites={{5126,5120,4,5}, {5126,5120,6,7}};
	private String[] labels = {
		resources.getString(53),
		resources.getString(54),
		resources.getString(55),
	};
	private TextPanel hintLabel;
	
	public MenuScene() {
		super();
		timer.setTotal(3);
	}
	
	public void paint(Graphics g) {
        super.paint(g);
	}
	
	public void loadStage0() {
        super.loadStage0();
        timer.advance();
	}
	
	public void loadStage1() {
		super.loadStage1();
        loadMenuBounds(21506, 5122);
        initMenu(6145, 6144, 0, labels);
        setupOptions(optionSprites);
        setupCursor(5127, 5121, 1, 0);
        timer.advance();
	}
	public void loadStage2() {
		super.loadStage2();
		hintLabel = new TextPanel();
		hintLabel.setCapacity(1);
		// The four hit-box values are passed through in order as the hint panel's placement.
		int[] bounds=optionLayer.getHitBox(2, 0);
		hintLabel.addIndexedAligned(37, bounds[0], bounds[1], bounds[2], bounds[3]);
		hintLabel.setPriority(52);
		addEntity(hintLabel);
		timer.advance();
	}
	public void tick() {
		super.tick();
		handleInput();
		onSelectionChanged();
	}

    public void refreshLabels() {
        super.refreshLabels();
    }
}
