package app.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Compiles its program from the given sources when constructed. Subclasses decide validity and how
 * it is applied when drawing.
 */
public abstract class ShaderEffect{

	public String vertexSource;
	public String fragmentSource;
	public ShaderProgram shader;
	/**
	 * Starts disabled, and nothing in this class turns it on.
	 */
	public boolean enabled=false;
	/**
	 * The 2-D effect Bitmap.drawFull hands its draws to while it is enabled and valid; null for none.
	 */
	public static ShaderEffect current;
	
	public ShaderEffect(String vertexSource,String fragmentSource){
		this.vertexSource=vertexSource; 
		this.fragmentSource=fragmentSource;
		this.shader=new ShaderProgram(vertexSource,fragmentSource);
		ShaderProgram.pedantic=false;
	}
	
	public abstract boolean isValid();	
	public abstract void apply(PolygonSpriteBatch spriteBatch,Bitmap texture,float x, float y,
			 float angle, float scale, float alpha,int r,int g,int b,int a);
	
}
