/*
 * Splash screen. Stage 0 adds a white-background sprite centered in the 176 by 220 area, and the
 * other stages only advance the timer. Once 3000 units of frame time have accumulated, it switches
 * to screen 6.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TitleScene extends Scene {
	
	public TitleScene() {
		timer.setTotal(3);
	}
	
	public void loadStage0() {
        overlay = new SpriteLayer();
		overlay.setBgColor(0xFFFFFF);
		overlay.setClearBackground(true);
		overlay.setCapacity(1);
		overlay.addAnimatedSprite(1026,1024, 0, 88, 110);
		// For example, a sprite 100 wide gets x = (176 - 100) / 2 = 38.
		overlay.setPosition(0, (176-overlay.getWidth(0))/2, (220-overlay.getHeight(0))/2);
		addEntity(overlay);
        timer.advance();
    }

	public void paint(Graphics g) {
	}

	public void loadStage1() {
		
        timer.advance();
    }
	public void loadStage2() {
        timer.advance();
    }
	public void tick() {
		super.tick();
		
		if(elapsedTotal>=3000) {
			GameEngine.screen.switchTo((short)6);
		}
	}
}
