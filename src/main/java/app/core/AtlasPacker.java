package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Packs image files into one runtime TextureAtlas, adding a region per path the first time it is
 * requested.
 */
public class AtlasPacker {
    public String name;
    public TextureAtlas atlas;
    public PixmapPacker packer;
    public boolean needsFlush = false;

    public AtlasPacker(String name, int pageWidth, int pageHeight, int padding, boolean duplicateBorder, boolean useSkyline) {
        this.name = name;
        this.packer = new PixmapPacker(pageWidth, pageHeight, Pixmap.Format.RGBA8888, padding, duplicateBorder, useSkyline ? new PixmapPacker.SkylineStrategy() : new PixmapPacker.GuillotineStrategy());
        this.atlas = new TextureAtlas();
    }

    public TextureAtlas.AtlasRegion loadRegion(String path) {
        // Regions are cached by path, so each file is read and packed only once.
        TextureAtlas.AtlasRegion region = this.atlas.findRegion(path);
        if (region != null) {
            return region;
        }
        // The packer copies the image into its page, so the file's pixmap is freed at once.
        Pixmap source = new Pixmap(Gdx.files.internal(path));
        this.packer.pack(path, source);
        source.dispose();
        // The atlas textures are refreshed after every pack. Mipmapped minification is used when
        // Bitmap.useMipMaps is set, and linear filtering otherwise.
        if (Bitmap.useMipMaps) {
            this.packer.updateTextureAtlas(this.atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear, true);
            region = this.atlas.findRegion(path);
        } else {
            this.packer.updateTextureAtlas(this.atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            region = this.atlas.findRegion(path);
        }
        return region;
    }
}
