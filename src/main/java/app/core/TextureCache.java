package app.core;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;

/**
 * Maps each registered texture to its data so reloadAll can restore it from that data.
 */
public class TextureCache {
    public static ObjectMap textures = new ObjectMap();

    public static void addManaged(Texture texture)
    {
        if(texture.a0()) return;

        // Registering the same texture again overwrites its entry instead of adding a duplicate.
        textures.put(texture, texture.Y());
    }

    public static void reloadAll()
    {
        IteratorCursor iterator = textures.keyIterator();

        while(iterator.advance()) {
            Texture texture = (Texture)iterator.getCurrent();

            texture.b0((TextureData)textures.get(texture));
        }
    }

    public static void removeManaged(Texture texture)
    {
        textures.remove(texture);
    }
}
