/*
 * A BlockGameScreen whose only change is setting the inherited variant to 1.
 */
package unnamed;

public class OptionsScreen extends BlockGameScreen
{
	public OptionsScreen()
	{
		variant = 1;
	}
}
