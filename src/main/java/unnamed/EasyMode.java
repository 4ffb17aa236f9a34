/*
 * Configures a BlockGameScreen for untimed play with random spawns and 2000 points per level.
 */
package unnamed;

public class EasyMode extends BlockGameScreen
{
	public EasyMode()
	{
		variant = 0;
		timedMode = false;
		maxTime = -1;
		bonusOnClear = false;
		timeBonus = -1;
		logChains = true;
		randomSpawn = true;
		scorePerLevel = 2000;
		spawnChance = 5;
	}
}
