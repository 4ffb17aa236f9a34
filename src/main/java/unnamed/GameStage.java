/*
 * Drives the game's scene lifecycle. setup registers string and id resources with the shared
 * ImageCache, and load configures the shared ProgressBar's colours, sprites, label and three frame
 * layouts. build creates fresh save data, and enter replaces the current screen according to
 * nextId. onHide resumes the shared ScriptPlayer when either sound flag is on, except when nextId
 * is 9, 13, 14, 15 or 16.
 */
package unnamed;

public class GameStage extends SceneManager
{
	@Override
	public void setup()
	{
		ImageCache ui = ImageCache.getInstance();
		ui.setStrings(59392);
		ui.setIds(new int[]
				{
					4097, 4096
				});
	}

	@Override
	public void load()
	{
		ProgressBar progress = ProgressBar.getInstance();
		progress.setFillColor(1);
		progress.setSpriteIds(2048, -1);
		progress.setLabel(1, 42);
		progress.setBarColors(0xB36D2E, 0xD02B15);
		// Zero selects a continuous bar, 10 * 13 = 130 pixels long, instead of segments.
		progress.setSegments(0);
		// Must come before setFrameFlags, because it reallocates the flag table and drops any
		// flags set earlier.
		progress.setFrameCount(3);

		// Flags are background tiles, flooded fill, sprites, label and bar; frame 0 fills and
		// shows sprites and label but no tiles or bar.
		progress.setFrameFlags(0, false, true, true, true, false);
		progress.setFrameFlags(1, true, false, false, true, true);
		progress.setFrameFlags(2, true, true, true, true, true);
	}

	@Override
	public void build()
	{
		GameEngine.saveData = new SaveData();
	}

	@Override
	public void enter()
	{
		switch (nextId)
		{
			case 4:
				screen = new PanelScene();
				screen.setScene(0);
				break;
			case 0:
				screen = new TitleScene();
				screen.setScene(-1);
				break;
			case 8:
				screen = new StartScreen();
				screen.setScene(0);
				break;
			case 1:
				screen = new StageScene();
				screen.setScene(0);
				break;
			case 3:
				screen = new MenuScene();
				screen.setScene(0);
				break;
			case 6:
				screen = new GameScreen();
				screen.setScene(0);
				break;
			// Ids 2 and 7 both open the settings screen.
			case 2:
			case 7:
				screen = new SettingsScreen();
				screen.setScene(0);
				break;
			case 16:
				screen = new DefaultConfig();
				screen.setScene(0);
				break;
			case 13:
				screen = new EasyMode();
				screen.setScene(0);
				break;
			case 15:
				screen = new TimedConfig();
				screen.setScene(0);
				break;
			case 9:
				screen = new BlockGameScreen();
				screen.setScene(0);
				break;
			case 12:
				screen = new RankingScreen();
				screen.setScene(0);
				break;
			case 5:
				// Id 5 builds no screen and passes state 3 to the canvas instead, so screen keeps
				// whatever it held, as it also does for ids with no case.
				GameEngine.canvas.dispatchState(3);
				break;
			case 14:
				screen = new OptionsScreen();
				screen.setScene(0);
				break;
		}
	}

	@Override
	public void onHide()
	{
		if (SettingsScreen.soundOn || GameScreen.soundOn)
		{
			if (nextId != 9 && nextId != 13 && nextId != 16 && nextId != 15 && nextId != 14)
			{
				ScriptPlayer.getInstance().resume();
			}
		}
	}
}
