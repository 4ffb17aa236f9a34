package unnamed;

/**
 * A hash table with chained entries, keyed by int.
 */
public class IntHashTable
{
	private HashEntry[] buckets = new HashEntry[16];

	public Object get(int handle)
	{
		// Masking the sign bit keeps the bucket index non-negative for negative keys.
		HashEntry entry = buckets[(handle & Integer.MAX_VALUE) % buckets.length];

		while (entry != null)
		{
			if (entry.key == handle)
			{
				return entry.value;
			}

			entry = entry.next;
		}

		return null;
	}
}
