/*
 * Runs a sound on/off settings screen. Loading is split into three stages that the timer counts.
 * Input sets a shared soundOn flag and swaps the frames of the two toggle sprites. A confirm
 * action starts or stops the script player and then switches to another screen. loadStage0 must
 * run before loadStage2, applySettings and the label updates, because they read hit boxes from
 * menuLayer. Sprite indices in menuLayer follow insertion order: 0 is the panel, 1 and 2 are the
 * toggles, and 3 to 6 are the markers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends Scene {
	InputMapper input = InputMapper.getInstance();
	SpriteLayer menuLayer;
	TextPanel titlePanel;
	TextPanel infoPanel;
	TextPanel statusPanel;
	int[] topBounds;
	int[] bottomBounds;
	boolean fromMenu;
	public static boolean soundOn;

	public GameScreen() {
		// fromMenu records whether screen 1 was the previous screen, and applyAudio uses it to
		// choose where to go next.
		if (GameEngine.screen.previousId == 1)
			fromMenu = true;
		else
			fromMenu = false;
		// The total of 3 matches the three loadStage methods, each of which advances the timer
		// once.
		timer.setTotal(3);
	}

	public void loadStage0() {
		overlay = new SpriteLayer();
		overlay.setCapacity(3);
		overlay.setBgColor(0);
		overlay.setClearBackground(false);
		overlay.addTileSprite(21506, 5122, 0, 88, 110);
		overlay.addTileSprite(21506, 5122, 4, 88, 0);
		overlay.addTileSprite(21506, 5122, 5, 88, 220);
		menuLayer = new SpriteLayer();
		menuLayer.setCapacity(7);
		menuLayer.addTileSprite(5129, 5125, 3, 88, 110);
		menuLayer.getHitBox(0, 1);
		// The two toggles are placed on hit boxes 1 and 2 of sprite 0, so they become sprites 1
		// and 2.
		topBounds = menuLayer.getHitBox(0, 1);
		menuLayer.addAnimatedSprite(10257, 10240, 0, topBounds[0], topBounds[1]);
		bottomBounds = menuLayer.getHitBox(0, 2);
		menuLayer.addAnimatedSprite(10257, 10240, 2, bottomBounds[0], bottomBounds[1]);
		// Markers 3 to 6 sit on hit boxes 5 and 6 of each toggle. updateLabels re-reads these same
		// boxes after every frame change.
		int[] bounds1 = menuLayer.getHitBox(1, 5);
		menuLayer.addTileSprite(21509, 5124, 5, bounds1[0], bounds1[1]);
		int[] bounds2 = menuLayer.getHitBox(1, 6);
		menuLayer.addTileSprite(21509, 5124, 5, bounds2[0], bounds2[1]);
		int[] bounds3 = menuLayer.getHitBox(2, 5);
		menuLayer.addTileSprite(21509, 5124, 6, bounds3[0], bounds3[1]);
		int[] bounds4 = menuLayer.getHitBox(2, 6);
		menuLayer.addTileSprite(21509, 5124, 6, bounds4[0], bounds4[1]);
		addEntity(overlay);
		addEntity(menuLayer);
		timer.advance();
	}

	public void loadStage1() {
		timer.advance();
	}

	public void loadStage2() {
		titlePanel = new TextPanel();
		titlePanel.setCapacity(1);
		// The text panels take their boxes from menuLayer, so loadStage0 must already have built
		// it.
		int[] bounds = menuLayer.getHitBox(0, 0);
		titlePanel.addIndexedAligned(24, bounds[0], bounds[1], bounds[2], bounds[3]);
		addEntity(titlePanel);
		infoPanel = new TextPanel();
		infoPanel.setCapacity(2);
		infoPanel.setRowStyle(0, 1);
		infoPanel.setRowStyle(1, 1);
		int[] bounds1 = menuLayer.getHitBox(1, 4);
		infoPanel.addIndexedAligned(12, bounds1[0], bounds1[1], bounds1[2], bounds1[3]);
		int[] bounds2 = menuLayer.getHitBox(2, 4);
		infoPanel.addIndexedAligned(13, bounds2[0], bounds2[1], bounds2[2], bounds2[3]);
		addEntity(infoPanel);
		statusPanel = new TextPanel();
		statusPanel.setCapacity(1);
		addEntity(statusPanel);
		applySettings();
		timer.advance();
	}

	public void applySettings() {
		// Registers one track and one four-entry sequence. New int arrays start at zero, so every
		// entry of the sequence is 0.
		int[] trackIds = {30720};
		int[][] sequences = new int[1][4];
		sequences[0][0] = 0;
		ScriptPlayer.getInstance().setTrackIds(trackIds);
		ScriptPlayer.getInstance().setSequences(sequences);
		ScriptPlayer.getInstance().setSoundEnabled(true);
		soundOn = true;
		// Frames 0 and 2 on toggles 1 and 2 are the same pair that updateToggles sets when soundOn
		// is true.
		menuLayer.setFrame(1, 0);
		menuLayer.setFrame(2, 2);
		updateLabels();
	}

	public void paint(Graphics g) {

	}

	public void tick() {
		super.tick();
		// If the base tick leaves the scene paused, this tick ignores input.
		if (paused) return;
		handleInput();
		onTick();
	}

	public void handleInput() {
		// The checks run in order, so when several actions are held only the first of 14, 17 and
		// 18 takes effect.
		if (input.isActionHeld(14)) {
			soundOn = true;
			updateToggles();
		} else if (input.isActionHeld(17)) {
			soundOn = false;
			updateToggles();
		} else if (input.isActionHeld(18)) {
			applyAudio();
		}
	}

	public void onTick() {

	}

	public void updateToggles() {
		if (soundOn) {
			menuLayer.setFrame(1, 0);
			menuLayer.setFrame(2, 2);
		} else {
			menuLayer.setFrame(1, 2);
			menuLayer.setFrame(2, 0);
		}
		updateLabels();
	}

	public void updateLabels() {
		// Indices 3 to 6 are the marker sprites in the order loadStage0 added them.
		int[] bounds = menuLayer.getHitBox(1, 5);
		menuLayer.setPosition(3, bounds[0], bounds[1]);
		int[] bounds1 = menuLayer.getHitBox(1, 6);
		menuLayer.setPosition(4, bounds1[0], bounds1[1]);
		int[] bounds2 = menuLayer.getHitBox(2, 5);
		menuLayer.setPosition(5, bounds2[0], bounds2[1]);
		int[] bounds3 = menuLayer.getHitBox(2, 6);
		menuLayer.setPosition(6, bounds3[0], bounds3[1]);
	}

	public void applyAudio() {
		if (soundOn) {
			ScriptPlayer.getInstance().playSequence(0);
			ScriptPlayer.getInstance().resume();
		} else {
			ScriptPlayer.getInstance().stop();
		}
		// Screen 1 is chosen only when this screen was entered from screen 1; every other entry
		// leads to screen 8.
		if (fromMenu)
			GameEngine.screen.switchTo((short) 1);
		else
			GameEngine.screen.switchTo((short) 8);
	}
}
