/*
 * Builds a fixed screen from a layer of three tile sprites, drawn without clearing the background,
 * plus three row layouts handed to the parent.
 */
package unnamed;

public class PanelScene extends AboutScreen {
	private SpriteLayer sprites = new SpriteLayer();

	public PanelScene() {
		super();
		sprites.setCapacity(3);
		sprites.setBgColor(0);
		sprites.setClearBackground(false);
		sprites.addTileSprite(21506, 5122, 0, 88, 110);
		sprites.addTileSprite(21506, 5122, 4, 88, 0);
		sprites.addTileSprite(21506, 5122, 5, 88, 220);
		
		addEntity(sprites);
		setFirstRow(5129, 5125, 9, 88, 110);
        setSecondRow(21506, 5122, 6, 88, 110);
        setTailRows(5127, 5121, 0, 0, 220);
	}
}
