/*
 * Sets up variant 2: timed with a 30000 limit, a 10000 time bonus on clear, chain logging, and
 * random spawns at chance 10.
 */
package unnamed;

public class TimedConfig extends BlockGameScreen
{
    public TimedConfig()
    {
        variant = 2;
        timedMode = true;
        maxTime = 30000;
        bonusOnClear = true;
        timeBonus = 10000;
        logChains = true;
        randomSpawn = true;
        scorePerLevel = 2000;
        spawnChance = 10;
    }
}
