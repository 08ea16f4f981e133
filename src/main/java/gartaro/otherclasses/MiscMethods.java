package gartaro.otherclasses;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MiscMethods 
{
	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 * 
	 * @param 	iStream The stream to read; WebCalls hands null when a fetch fails.
	 * @return	The stream's text, or null for a null or unreadable stream.
	 */
	public static String InputStreamToString(InputStream iStream)
	{
		try
		{
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = iStream.read(buffer)) != -1; )
				text.write(buffer, 0, n);
			iStream.close();
			return text.toString("UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
