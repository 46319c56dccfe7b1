package app.mockstore;

import com.badlogic.gdx.graphics.Color;

import engine.Assets;
import util.EventList;

public class StyledLine 
{
	public String text;
	public int[] spans;
	public int x;
	public int y;
	public final boolean loaded = true;
	
	public StyledLine() 
	{
	}
	
	public static StyledLine[] layoutLines(String content,FontHolder font,int width,int totalHeight,int alignX,int alignY,int spacing,float fontScale,String[] highlights,Color[] colors,int maxLines)
	{
		// A content of null yields null here.
		String[] wrapWords = wrapWords(content, width, font, ' ',fontScale, maxLines);

		StyledLine[] lines = new StyledLine[wrapWords.length];

		// now iterate over all lines and construct color spans
		for(int i=0;i<wrapWords.length;i++)
		{
			lines[i] = new StyledLine();
			
			// add text
			lines[i].text = wrapWords[i];

			// search for highlight words and establish their style inside the line
			if(highlights != null)
			for(int j=0;j<highlights.length;j++)
			{
				// Only the first occurrence counts, and a later matching highlight replaces the
				// earlier span, so a line carries at most one span.
				if(lines[i].text.contains(highlights[j]))
				{
					final int index = lines[i].text.indexOf(highlights[j]);

					// found the substring
					lines[i].spans = new int[] {index,index+highlights[j].length(),(int) (255 * colors[j].r),(int) (255 * colors[j].g),(int) (255 * colors[j].b),(int) (255 * colors[j].a)};
				}
			}

			// horizontal position of the line
			switch(alignX)
			{
				// Case 0 ends the line at half the width: width 540 and text 200 wide give x = 70;
				// other alignX values leave x at 0.
				case 0:
					lines[i].x = ((width)/2) - (int) font.getTextWidth(lines[i].text,fontScale);

					break;

				// Case 1 centres the line on 0: text 200 wide gives -100.
				case 1:

					lines[i].x = (int) (-font.getTextWidth(lines[i].text,fontScale)/2);
					break;

				case 2:

					lines[i].x = -(width / 2);
					break;
			}

			// vertical position of the line
			switch(alignY)
			{
				// Case 5 stacks lines upward so the last line ends at totalHeight/2.
				case 5:

					lines[i].y = (totalHeight / 2) - ((wrapWords.length - (i)) * ((int)font.getLineHeight(fontScale)+spacing));
					
					break;

				case 3:

					// Case 3 stacks lines downward from -totalHeight/2.
					lines[i].y = (-totalHeight / 2) + (((int)font.getLineHeight(fontScale)+spacing) * (i));
					break;

				case 4:

					// Case 4 centres the block on 0: 3 lines at a 30 step give -45, -15, 15.
					lines[i].y = (-(wrapWords.length * ((int)font.getLineHeight(fontScale)+spacing)) / 2) + (((int)font.getLineHeight(fontScale)+spacing) * i);
					break;	
			}

			
		}

		return lines;
	}
	
	public static String[] wrapWords(final String str,int width,FontHolder font,char wrapChar,float fontScale,int maxLines)  
	{
		if(str == null) return null;  
		
		try
		{  
			  // split into lines and wrap each of them at word boundaries
			  EventList stack = new EventList();
				int pos = 0;  
				int cpos = 0;   
				String line;  
				  
				String[] splits = Assets.split(str,"\n");

				for(String s: splits) {  
					cpos = 0;  
					pos = -1;  
					int numLines = 1;  
					
					while(numLines != 0) 
					{  
						// -999 means no limit; otherwise, once maxLines lines exist and more text
						// is left, "..." is added to the last one and the rest is dropped.
						if(maxLines != -999 && stack.size() == maxLines) 
						{  
							String t = (String) stack.get(stack.size() - 1);  
							t += "...";  
							stack.removeAt(stack.size() - 1);  
							stack.add(t);  
						
							return (String[]) stack.toArray();  
						}  
						
						int next;
						while(true) {
							if(pos == s.length())               // if you've reached the end of the string  
							{  
								next = pos;
								numLines = 0;                   // end wrapping  
								break;  
							}  
							  
							next = s.indexOf(wrapChar, pos + 1);   // search for the next white space character  
							if(next == -1)                       // if we've reached the end of the line  
							next = s.length();    
							  
							line = s.substring(cpos, next);  
							  
							// If the first word of a paragraph is already too wide, pos is still
							// -1, the substring below throws, and the whole text is wrapped by
							// wrapChars instead.
							if((int)((font.getTextWidth(line,fontScale)) ) > width)   // if we just overreached into a new line  
							{  
								break;  
							}  
							pos = next;
						}  

						stack.add(s.substring(cpos, pos));       // add the line to the stack   
						// Skips the separator so the next line does not begin with a space.
						cpos = pos + 1;                         // set cpos to start at the beginning of the new word  
						// The next line resumes with the word that did not fit.
						pos = next;
					}  
				} 
				
			  	return (String[]) stack.toArray();
		}
		catch(Exception e)  
		{  
			// Wraps the same text again at the same separator.
			return wrapChars(str, width, font, wrapChar,fontScale);  
		}  
	}
	
	public static String[] wrapChars(final String str,int width,FontHolder font,char wrapChar,float fontScale) 
	{
		if(str == null) return null;

		EventList stack = new EventList();

		int pos = 0;
		int cpos = 0;
		String line;

		String[] splits = Assets.split(str, "\n");

		for(String s: splits)
		{
			cpos = 0;
			pos = -1;
			int numLines = 1;

			while(numLines != 0)
			{
				int next;
				while(true) 
				{
					// Ends are marked at length-1 here; the increment below makes each substring
					// include the character at pos.
					if(pos == s.length()-1)               		// if you've reached the end of the string
					{
						next = pos;
						numLines = 0;                   		// end wrapping
						break;
					}

					next = s.indexOf(wrapChar, pos + 1);	// search for the next white space character      
					if(next == -1)                       // if we've reached the end of the line
					next = s.length()-1;                                               

					line = s.substring(cpos, next);

					if((int) font.getTextWidth(line,fontScale) > width)   // if we just overreached into a new line
					{ 
						break;  
					}  

					pos = next;
				}
				
				pos++;
				stack.add(s.substring(cpos, pos));	// add the line to the stack

				cpos = pos;                     		// set cpos to start at the beginning of the new word
				pos = next;
			}
		}
		return (String[]) stack.toArray();
	}
		
}
