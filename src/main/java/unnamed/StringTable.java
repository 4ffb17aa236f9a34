package unnamed;

import java.io.DataInputStream;

/**
 * The game's texts: a char count, then each string as writeUTF writes it.
 */
public class StringTable
{
	private String[] strings;

	public StringTable(DataInputStream in, int size)
	{
		try
		{
			strings = new String[in.readChar()];
			for (int i = 0; i < strings.length; i++)
			{
				strings[i] = in.readUTF();
			}
			in.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException("string table: " + e);
		}
	}

	public String getString(int n)
	{
		return strings[n];
	}
}
