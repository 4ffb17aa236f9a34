/*
 * Lazily created singleton for music. setTrackIds and setSequences copy their tables, and
 * playSequence starts on channel 0 the track chosen by a sequence's first entry, using a GameLogic
 * player built on first use. resume and pause act only while playing. release shuts the player
 * down, so the next playSequence builds a new one.
 */
package unnamed;

public class ScriptPlayer {
    private GameEngine engine;
    private GameLogic player;
    public ScriptPlayer() {
        engine = GameEngine.getInstance();
        paused = false;
        playing = false;
        // soundOff starts true, so isSoundEnabled returns false until setSoundEnabled(true) is
        // called.
        soundOff = true;
        // This touches GameEngine.canvas, so the canvas must exist before the first getInstance.
        setEngineEnabled(true);
    }

    public static ScriptPlayer getInstance() {
        if (instance == null) {
            instance = new ScriptPlayer();
        }
        return instance;
    }

    /**
     * sequences and trackIds are static, so they outlive release and are shared by all instances.
     */
    public static int[][] sequences;
    private int currentIndex;
    private boolean playing;
    public static int[] trackIds;
    private boolean ready = false;
    private boolean soundOff;
    private boolean paused;

    public void setSoundEnabled(boolean flag) {
        soundOff = !flag;
    }

    public boolean isSoundEnabled() {
        return !soundOff;
    }

    public void setTrackIds(int[] ids) {
        trackIds = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            trackIds[i] = ids[i];
        }
    }

    public void setSequences(int[][] data) {
        sequences = new int[data.length][];
        for (int i = 0; i < data.length; i++) {
            sequences[i] = new int[data[i].length];
            for (int j = 0; j < data[i].length; j++) {
                sequences[i][j] = data[i][j];
            }
        }
    }

    public void playSequence(int index) {
        if (player == null) {
            player = new GameLogic(GameEngine.canvas, 10);
        } else {
            // An existing player's channel 0 is reset even when the index is out of range and
            // nothing new plays.
            player.resetChannel(0);
        }
        if (sequences != null && trackIds != null && index >= 0 && index < sequences.length) {
            // For example, if sequences[2][0] is 4, sequence 2 plays trackIds[4]; only the first
            // entry of each sequence is used here.
            player.playTrack(0, trackIds[sequences[index][0]], -1, 0);
            ResourceLoader.flush();
            playing = true;
            paused = false;
            currentIndex = index;
        }
    }

    public void resume() {
        if (playing) {
            player.resumeChannel(0, 0);
        }
    }

    public void pause() {
        if (playing) {
            player.stopChannel(-1);
        }
    }

    public void stop() {
        if (player != null) {
            // stop keeps the player for reuse, whereas release discards it.
            pause();
            playing = false;
            currentIndex = -1;
        }
    }

    public void release() {
        if (player != null) {
            player.shutdown();
            player = null;
            currentIndex = -1;
            playing = false;
        }
    }

    public void setEngineEnabled(boolean flag) {
        GameEngine.canvas.setActive(flag);
    }

    public void destroy() {
        release();
    }

    private static ScriptPlayer instance;
}
