/*
 * Cuts a sprite sheet into named regions described by a "<name>.sprites" text file that sits
 * beside "<name>.png". load counts the "<spr" entries, loads the sheet once and adds it to the
 * static bitmaps list. For each entry it then builds a sub-bitmap and records the frame offsets
 * and size.
 */
package app.core;

public class SpriteRegion{

	public Bitmap sheet;
	public Bitmap region;
	public int frameX;
	public int frameY;
	public int frameWidth;
	public int frameHeight;

	public static ObjectList bitmaps=new ObjectList();

	/**
	 * Parses by plain string search, not by XML parsing. Within each entry the attributes must
	 * appear in the order name, x, y, w, h, fx, fy, fw, fh, because each one is searched for after
	 * the one before. For name="hero" x="0" y="32" w="16" h="16", the region is the 16 by 16 area
	 * at (0, 32), and its path gains "/hero". A non-numeric value makes parseInt throw.
	 */
	public static SpriteRegion[] load(String filename)
	{
		if(filename.endsWith("/"))
			 filename=filename.substring(0,filename.length()-1);
		
		int marker;
		
		String xml= ( ResourceReader.readText( filename  +".sprites" ));

		//let's count the number of parts
		marker=0;
		int count = 0;
		while(true){
			marker=xml.indexOf("<spr",marker+1);
			if(marker==-1)
				break;
			else
				count++;
		}

		SpriteRegion regions[]   = new SpriteRegion[count];
		Bitmap sheet = new Bitmap(filename+ ".png" );
		// Recreated if it has been set to null elsewhere.
		if(SpriteRegion.bitmaps==null){
			SpriteRegion.bitmaps=new ObjectList();
		}
		SpriteRegion.bitmaps.add(sheet);
		marker=0;
		for(int i=0; i<count;i++)
		{
			regions[i]=new SpriteRegion();
			regions[i].sheet=sheet;

			marker=xml.indexOf("<spr",marker);
			marker=xml.indexOf("name=\"",marker);
			int name_offset    = marker+6; int temp;
			String name   = xml.substring(name_offset, xml.indexOf("\"",name_offset));

			temp=xml.indexOf("x=\"",name_offset)+3;
			int sx= Integer.parseInt(xml.substring(temp,xml.indexOf("\"",temp)));

			temp=xml.indexOf("y=\"",temp)+3;
			int sy = Integer.parseInt(xml.substring(temp,xml.indexOf("\"",temp)));

			temp=xml.indexOf("w=\"",temp)+3;
			int sw = Integer.parseInt(xml.substring(temp,xml.indexOf("\"",temp)));

			temp=xml.indexOf("h=\"",temp)+3;
			int sh = Integer.parseInt(xml.substring(temp,xml.indexOf("\"",temp)));

			temp=xml.indexOf("fx=\"",temp)+4;
			regions[i].frameX =Integer.parseInt(xml.substring(temp,xml.indexOf("\"",temp)));

			temp=xml.indexOf("fy=\"",temp)+4;
			regions[i].frameY = Integer.parseInt(xml.substring(temp,xml.indexOf("\"",temp)));

			temp=xml.indexOf("fw=\"",temp)+4;
			regions[i].frameWidth = Integer.parseInt(xml.substring(temp,xml.indexOf("\"",temp)));

			temp=xml.indexOf("fh=\"",temp)+4;
			regions[i].frameHeight = Integer.parseInt(xml.substring(temp,xml.indexOf("\"",temp)));

			regions[i].region=Bitmap.createSubBitmap(sheet,sx,sy,sw,sh);
			regions[i].region.path=regions[i].region.path+"/"+name;
			// Moves on to the next entry after this entry's fh value.
			marker=xml.indexOf("<spr",temp);
		}

		return regions;
	}
}
