/*
 * Splash scene: it shows a background tile and a second tile at the y of the background's hit box
 * 0. It counts three load stages on its timer and switches to screen 1 once elapsedTotal reaches
 * 3000.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StartScreen extends Scene {
    public void paint(final Graphics graphics) {
    }

    public StartScreen() {
        this.timer.setTotal(3);
    }

    public void loadStage0() {
        this.overlay = new SpriteLayer();
        this.overlay.setBgColor(0);
        this.overlay.setClearBackground(true);
        this.overlay.setCapacity(2);
        this.overlay.addTileSprite(3073, 3072, 0, 88, 110);
        // Only the y comes from the hit box; x stays 88, the background's own x.
        final int labelY = this.overlay.getHitBox(0, 0)[1];
        this.overlay.addTileSprite(22529, 22528, 0, 88, labelY);
        this.addEntity(this.overlay);
        this.timer.advance();
    }

    public void loadStage1() {
        this.timer.advance();
    }

    public void loadStage2() {
        this.timer.advance();
    }

    public void tick() {
        super.tick();
        if (this.elapsedTotal >= 3000) {
            GameEngine.screen.switchTo((short) 1);
        }
    }
}
