package unnamed;

/**
 * One entry of an IntHashTable bucket chain.
 */
public class HashEntry
{
	public int key;

	public Object value;

	public HashEntry next;
}
