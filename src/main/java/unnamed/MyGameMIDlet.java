/*
 * Installs a GameStage as the engine's screen and switches to screen 0.
 */
package unnamed;

import com.jalvito.common.CommonMIDlet;

public class MyGameMIDlet extends CommonMIDlet {

    public void initGame() {
        SceneManager s = new GameStage();
        engine.setScreen(s);
        s.switchTo((short)0);
    }
}
