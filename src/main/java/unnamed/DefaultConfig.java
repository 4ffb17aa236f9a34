/*
 * Sets up variant 3 of the block game screen: untimed, no bonuses or random spawns, 2000 points
 * per level.
 */
package unnamed;

public class DefaultConfig extends BlockGameScreen
{
    public DefaultConfig()
    {
        variant = 3;
        timedMode = false;
        maxTime = -1;
        bonusOnClear = false;
        timeBonus = -1;
        logChains = false;
        randomSpawn = false;
        scorePerLevel = 2000;
        spawnChance = 0;
    }
}
