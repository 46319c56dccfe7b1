package engine;

import java.util.regex.Pattern;

public class Assets
{
	/**
	 * The parts of s between each occurrence of sep, empty ones included.
	 */
	public static String[] split(String s, String sep)
	{
		return s.split(Pattern.quote(sep), -1);
	}
}
