package app.core;

import java.io.IOException;

/**
 * A line source; readAll joins every line up to the end.
 */
public abstract class ReaderBase
{
	public abstract String readLine() throws IOException;

	public abstract void close() throws IOException;

	/**
	 * Lines are joined as readLine returns them, so any terminators they carry stay.
	 */
	public String readAll() throws IOException
	{
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = readLine()) != null) {
			text.append(line);
		}
		return text.toString();
	}
}
