/*
 * Lazily creates and returns one shared AppState; construction calls the empty init hook.
 */
package unnamed;

public class AppState
{
	public static AppState instance;

	public AppState()
	{
		init();
	}

	public void init()
	{
	}

	public static AppState getInstance()
	{
		if (instance == null)
		{
			instance = new AppState();
		}

		return instance;
	}
}
