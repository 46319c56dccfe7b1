/*
 * Records textures that libGDX does not manage, each with its TextureData. reloadAll can then load
 * every recorded texture again from that data; Bitmap adds textures and removes them on dispose.
 */
package app.core;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;

public class TextureCache {
    public static ObjectMap textures = new ObjectMap();

    /**
     * Managed textures are skipped, since libGDX reloads those itself.
     */
    public static void addManaged(Texture texture)
    {
        if(texture.isManaged()) return;

        textures.put(texture, texture.getTextureData());
    }

    /**
     * Each recorded texture is loaded again from the data stored when it was added.
     */
    public static void reloadAll()
    {
        IteratorCursor iterator = textures.keyIterator();

        while(iterator.advance()) {
            Texture texture = (Texture)iterator.getCurrent();

            texture.load((TextureData)textures.get(texture));
        }
    }

    public static void removeManaged(Texture texture)
    {
        textures.remove(texture);
    }
}
