package unnamed;

public class TextUtil
{
	/** The last position of c in text within [from, to), or -1. */
	public static int findChar(String text, char c, int from, int to)
	{
		for (int i = to - 1; i >= from; i--)
		{
			if (text.charAt(i) == c)
			{
				return i;
			}
		}

		return -1;
	}
}
