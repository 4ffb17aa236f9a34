package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScene extends MenuScreen {
	int[][] vertexFormats={{5126,5120,4,5}, {5126,5120,6,7}};
	private String[] labels = {
		resources.getString(53),
		resources.getString(54),
		resources.getString(55),
	};
	private TextPanel menuLayer2;
	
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
        setupOptions(vertexFormats);
        setupCursor(5127, 5121, 1, 0);
        timer.advance();
	}
	public void loadStage2() {
		super.loadStage2();
		menuLayer2 = new TextPanel();
		menuLayer2.setCapacity(1);
		int[] bounds=optionLayer.getHitBox(2, 0);
		menuLayer2.addIndexedAligned(37, bounds[0], bounds[1], bounds[2], bounds[3]);
		menuLayer2.setPriority(52);
		addEntity(menuLayer2);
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
