/*
 * Reads an internal text file one line at a time, adding "\n" to every line including the last,
 * and returns null at the end of the file.
 */
package app.core;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.IOException;

public class TextLineReader extends ReaderBase
{
	public boolean closed = false;
	public BufferedReader reader;

	public TextLineReader(String file)
	{
		reader = new BufferedReader(Gdx.files.internal(file).reader());
	}

	@Override
	public void close() throws IOException
	{
		reader.close();
	}

	@Override
	public String readLine() throws IOException
	{
		String line = reader.readLine();
		return line != null ? line+"\n" : null;
	}
}
