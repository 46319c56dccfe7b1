/*
 * Wraps one image as a libGDX texture plus a vertically flipped sprite, and offers static helpers
 * that draw bitmaps, lines, rectangles, outlines and text through a PolygonSpriteBatch. A path is
 * first rewritten through the asset mapping read from mapDataMapping.csv. The image is then taken
 * from the packaged atlases, from the AtlasPacker for the current render mode, or from a
 * standalone file. GL work requested from a thread other than MainGame.mainThreadId is posted to
 * Gdx.app, and the caller polls a flag (created, atlasLoaded or disposed) until the posted
 * runnable sets it. init() must run before any drawing, because pixel, font, selectionCorner and
 * scratchSprite are created there.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.esotericsoftware.spine.SkeletonRenderer;

import app.debug.DebugLog;
import app.ui.BitmapFont2;
import app.ui.Display;
import app.ui.MathUtil;

public class Bitmap {

    /**
     * Sequence number taken from nextId by every constructor, including the no-argument one that
     * createSubBitmap uses.
     */
    public int index;
    public String path;

    public Texture texture;
    public Sprite sprite;
    public Pixmap pixmap;

    /**
     * The render mode that was active when the path constructor ran; createSubBitmap copies it and
     * dispose logs it.
     */
    public DrawLayer renderLayer;

    /**
     * Completion flag for runnables posted by the path constructor, setFilters and loadSprite. The
     * waiting thread resets it to false, then spins until the runnable sets it to true.
     */
    public boolean created = false;
    /**
     * Guard that makes loadAtlasWithRegions callers wait while an atlas is being re-pointed into a
     * package.
     */
    public static boolean loading;
    /**
     * Set by the posted runnable in dispose; it is only reset and awaited when dispose runs off
     * the main thread.
     */
    public boolean disposed = false;

    /**
     * While true, drawFull outlines each whole-image draw and labels it with debugLabelIndex,
     * which increments once per label.
     */
    public static boolean debugBounds;
    public static int debugLabelIndex;
    /**
     * Source path to replacement path, filled by loadAssetMapping and consulted by the path
     * constructor.
     */
    public static ObjectMap assetMapping;

    public static int nextId;
    /**
     * Read by toFilter and by the texture constructors that take it, so it should be set before
     * bitmaps are loaded.
     */
    public static boolean useMipMaps;

    public static Bitmap selectionCorner, pixel;
    public static BitmapFont2 font;

    /**
     * Color built by the latest drawFull call; the sub-region branch tints scratchSprite with it.
     */
    public static Color tintColor;
    /**
     * A single Sprite that every sub-region draw reuses, so its origin, rotation and scale persist
     * between those draws.
     */
    public static Sprite scratchSprite;

    public static int textureSize;
    public static MainGame state;

    /**
     * Chooses the AtlasPacker in atlasSources that the path constructor loads from; NONE makes it
     * load files directly.
     */
    public static DrawLayer renderMode = Bitmap.DrawLayer.NONE;
    /**
     * Changes only when setRenderMode receives a mode different from the current one.
     */
    public static DrawLayer previousRenderMode = renderMode;

    public static boolean initialized = false;

    /**
     * atlasSources is keyed by DrawLayer and holds AtlasPacker values. atlasPackages is keyed by
     * atlas file path, which must be a String because it is cast, and holds TextureAtlas values.
     */
    public static ObjectMap atlasSources, atlasPackages;

    /**
     * Uses the same search as findRegion but returns only whether a match exists. The path is
     * normalised to forward slashes and loses ".png". Each package key's directory, the text up to
     * its last slash, is then removed before the atlas lookup; key "packs/ui.atlas" and path
     * "packs\icons\a.png" give "icons/a". It returns false before init creates atlasPackages.
     */
    public static boolean existsInPackages(String path) {
        if(atlasPackages == null)
            return false;

        path = path.replace('\\', '/').replace(".png", "");

        Object[] keys = atlasPackages.keys();

        for(int i=0; i<keys.length; i++) {
            TextureAtlas t = (TextureAtlas)atlasPackages.get(keys[i]);

            if(t.findRegion(path.replace(((String)keys[i]).substring(0, ((String)keys[i]).lastIndexOf("/") + 1), "")) != null)
                return true;
        }
        return false;
    }

    /**
     * all() builds a new array on each call, so callers may change the array they get.
     */
    public static enum DrawLayer {
        NONE,
        HUD,
        DEFAULT;

        public static DrawLayer[] all() {
            return new DrawLayer[]{NONE, HUD, DEFAULT};
        }
    }

    /**
     * Only assigns index; the caller must fill texture, sprite and path itself, as createSubBitmap
     * does.
     */
    public Bitmap() {
        index = nextId++;
    }

    /**
     * Creates a new bitmap from a string path.
     * @param path Path to the file. (i.e. /2dgraphics/map/tile1.png)
     */
    public Bitmap(String path) {
        // The mapping is tried with the exact path, then with ".png" appended, then, for a ".tex"
        // path, with ".tex" swapped for ".png". Only the last lookup can miss, and then get
        // returns null and the original path is kept.
        String mapped = path;

        if(assetMapping != null)
            if(assetMapping.containsKey(mapped)) {
                mapped = (String)assetMapping.get(mapped);
                DebugLog.info("/*-/*-/*-/-" + path + " found on location " + mapped + ".tex");
            }
            else if(assetMapping.containsKey(mapped + ".png")) {
                mapped = (String)assetMapping.get(mapped + ".png");
            }
            else if(mapped.endsWith(".tex")) {
                mapped = (String)assetMapping.get(mapped.replace(".tex", "") + ".png");
            }

        if(mapped != null)
            path = mapped;

        // A bare name gets ".png"; "donotdelete/pixel" becomes "donotdelete/pixel.png".
        if(!path.endsWith(".png") && !path.endsWith(".tex"))
            path += ".png";

         if(path.startsWith("Content/"))
        path = path.replace("Content/", "");

        // Leading slash removed for Gdx.files.internal; "/SelectionCorner.png" becomes
        // "SelectionCorner.png".
        if(path.startsWith("/"))
            path = path.substring(1);

        DebugLog.log("Loading Bitmap..." + path, DebugLog.ENGINE);
        boolean found = false;

        this.path = path;

        // The AtlasPacker branch sets sprite and texture through loadSprite. found stops the file
        // load below, but a packaged region found next still replaces that sprite.
        if (!path.endsWith(".tex") && renderMode != DrawLayer.NONE) {
            sprite = loadSprite((AtlasPacker)atlasSources.get(renderMode), path);
            found = true;
        }

        TextureAtlas.AtlasRegion region = Bitmap.findRegion(path);

        if (region != null) {
            sprite = new Sprite(region);
            texture = sprite.getTexture();
        } else if(!found) {
            // Textures need the GL context on the main thread, so from another thread creation is
            // posted and this thread polls created every 5 ms. This branch skips the pixmap copy
            // that the main-thread branch makes.
            if(Thread.currentThread().getId() != MainGame.mainThreadId) {
                created = false;
                final String fileName = path;

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        texture = new Texture(Gdx.files.internal(fileName), useMipMaps);
                        created = true;
                    }
                });

                while (!created) {
                    PlatformService.sleep(5);
                }
            } else {
                // The file is loaded, its pixels are copied into a new RGBA8888 pixmap kept in
                // this.pixmap, both originals are disposed, and the texture is rebuilt from the
                // copy with the useMipMaps setting.
                texture = new Texture(Gdx.files.internal(path));

                Pixmap pixmap = getPixmap();
                this.pixmap = new Pixmap(texture.getWidth(), texture.getHeight(), Pixmap.Format.RGBA8888);
                this.pixmap.drawPixmap(pixmap, 0, 0);
                pixmap.dispose();
                texture.dispose();

                texture = new Texture(this.pixmap, useMipMaps);
            }

            sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
        }

        // Flipped vertically, as the texture constructor and createSubBitmap also do.
        sprite.flip(false, true);

        setFilters(2, 2);    // linear filtering

        // Assigned after loading, so a load that throws does not use up an id.
        index = nextId++;

        renderLayer = renderMode;    //record which pack this texture2d was loaded in
        // TextureCache.addManaged ignores textures that libGDX already manages.
        TextureCache.addManaged(texture);

    }

    /**
     * Creates a bitmap that wraps an existing texture.
     */
    public Bitmap (Texture texture2d) throws Exception {
        // Unlike the path constructor, this sets no filters, no renderLayer and no path, and it
        // does not register the texture with TextureCache.
        if (texture2d == null)
            throw new Exception("texture2d null");

        texture = texture2d;

        sprite = new Sprite(texture2d, 0, 0, texture2d.getWidth(), texture2d.getHeight());
        sprite.flip(false, true);

        index = nextId++;
    }

    /**
     * Sprite size truncated to int; drawFull changes only scale, so the size stays the image size.
     */
    public int getHeight() {
        return (int) sprite.getHeight();
    }

    public int getWidth() {
        return (int) sprite.getWidth();
    }

    /**
     * Setting the current mode again leaves previousRenderMode untouched.
     */
    public static void setRenderMode(DrawLayer drawLayer) {
        if (drawLayer != renderMode) {
            previousRenderMode = renderMode;
            renderMode = drawLayer;
        }
    }

    /**
     * The result depends only on the static useMipMaps, not on the bitmap passed.
     */
    public static Texture.TextureFilter filterFor (Bitmap bitmap, int filter) {
        return bitmap.toFilter(filter);
    }

    public static void clearScreen() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * draws the specified bitmap
     */
    public static void draw (PolygonSpriteBatch spritebatch, Bitmap img, float x, float y) {
        drawFull(spritebatch, img, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0f, 0f, 0f, 1f, 1f);
    }

    /**
     * draws the specified bitmap
     */
    public static void drawScaled (PolygonSpriteBatch batch, Bitmap bm, float x, float y, float ofX, float ofY, float rot, float scaleX, float scaleY) {
        // Unlike draw, this truncates x and y to whole units before drawing.
        drawFull(batch, bm, (int)x, (int)y, -1, -1, -1, -1, 255, 255, 255, 255, ofX, ofY, rot, scaleX, scaleY);
    }

    /**
     * draws the specified bitmap
     */
    public static void drawFull(PolygonSpriteBatch batch, Bitmap bm, float x, float y, int imageX, int imageY, int imageWidth, int imageHeight, int r, int g, int b, int opac, float ofX, float ofY, float rot, float scaleX, float scaleY) {
        // While the shader effect is active it draws instead. imageX to imageHeight, ofX, ofY and
        // scaleY are then ignored.
        ShaderEffect eff = ShaderEffect.current;

        if(eff != null && eff.enabled && eff.isValid()) {
            // opac is passed twice, as a fraction (128 gives about 0.502) and as the raw 0 to 255
            // value.
            ShaderEffect.current.apply(batch, bm, x, y, rot, scaleX, opac / 255f, r, g, b, opac);
            return;
        }

        // Channels map from 0 to 255 onto 0 to 1, and the rotation set on the sprite is -rot, so
        // rot 90 sets -90.
        float angle = -rot;
        Color c = new Color(Color.WHITE);
        c.r = (float)r/255;
        c.g = (float)g/255;
        c.b = (float)b/255;
        c.a = (float)opac/255;

        tintColor = c;

        // All four -1 means the whole image; any other value draws a sub-region through
        // scratchSprite.
        if(imageX == -1 && imageY == -1 && imageWidth == -1 && imageHeight == -1) {
            bm.sprite.setColor(c);
            bm.sprite.setPosition(x, y);

            // Setters run only when a value differs, because each call makes the Sprite recompute
            // its vertices. The values stay on bm.sprite after the draw.
            if(bm.sprite.getOriginX() != ofX || bm.sprite.getOriginY() != ofY)
                bm.sprite.setOrigin(ofX, ofY);
            if(bm.sprite.getRotation() != angle)
                bm.sprite.setRotation(angle);
            if(bm.sprite.getScaleX() != scaleX || bm.sprite.getScaleY() != scaleY)
                bm.sprite.setScale(scaleX, scaleY);

            bm.sprite.draw(batch);

            // Pixel and font images are skipped. debugBounds is cleared while the outline and
            // label draw, because drawOutline calls back into drawFull, and it is set again
            // afterwards.
            if(debugBounds && batch != null && (bm.path == null || !bm.path.contains("pixel.png") && !bm.path.contains("font"))) {
                debugBounds = false;

                float[] vertices = bm.sprite.getVertices();

                if(imageX != -1 || imageY != -1 || imageWidth != -1 || imageHeight != -1)
                    vertices = scratchSprite.getVertices();

                // Keeps the outline about one screen pixel thick: scale 0.5 gives 2, and scale 3
                // gives 1, the thinnest line that still shows.
                int thickness = Math.max(1, Math.round(1 / Display.instance.scale));

                // A Sprite stores 5 floats per corner (x, y, color, u, v), so indices 0, 5, 10 and
                // 15 hold the four corner x values.
                drawOutline(batch,
                        new float[]{
                        vertices[0], vertices[1],
                        vertices[5], vertices[6],
                        vertices[10], vertices[11],
                        vertices[15], vertices[16]
                }, thickness, 4, 226, 70, 226, 255, 0, 0);

                if(bm.path != null)
                    drawText(batch, "" + (debugLabelIndex++) + ": " + bm.path, x, y, 0, 0, 255, 255, 0.5f);

                debugBounds = true;
            }
        } else {
            // bm.sprite's two flip flags are saved and cleared before its region offsets are read.
            // They are restored afterwards, so bm itself is unchanged.
            boolean bmFlipH = bm.sprite.isFlipX();
            boolean bmFlipY = bm.sprite.isFlipY();

            bm.sprite.setFlip(false, false);

            scratchSprite.setTexture(bm.texture);
            // Offsets are relative to the bitmap's own region; a region at (64, 32) with imageX 8
            // starts reading at x 72.
            scratchSprite.setRegion(imageX + bm.sprite.getRegionX(), imageY + bm.sprite.getRegionY(), imageWidth, imageHeight);
            // The size uses absolute values, so a negative width or height still gives a positive
            // sprite size.
            scratchSprite.setSize(Math.abs(imageWidth), Math.abs(imageHeight));
            scratchSprite.flip(false, true);

            bm.sprite.setFlip(bmFlipH, bmFlipY);

            scratchSprite.setColor(tintColor);
            scratchSprite.setPosition(x, y);

            if(scratchSprite.getOriginX() != ofX || scratchSprite.getOriginY() != ofY)
                scratchSprite.setOrigin(ofX, ofY);
            if(scratchSprite.getRotation() != angle)
                scratchSprite.setRotation(angle);
            if(scratchSprite.getScaleX() != scaleX || scratchSprite.getScaleY() != scaleY)
                scratchSprite.setScale(scaleX, scaleY);

            scratchSprite.draw(batch);
        }
    }

    public static void drawTinted (PolygonSpriteBatch batch, Bitmap bitmap, int x, int y, int r, int g, int b, int opacity) {
        drawFull(batch, bitmap, x, y, -1, -1, -1, -1, r, g, b, opacity, 0, 0, 0, 1, 1);
    }

    /**
     * Draws a line from (x0, y0) to (x1, y1) using the pixel bitmap.
     *
     * @param width Thickness of the line.
     */
    public static void drawLine(PolygonSpriteBatch spritebatch, float x0, float y0, float x1, float y1, int width, int r, int g, int b, int opacity) {
        // The pixel image is rotated about its start point and scaled by the segment length along
        // x and by width along y. For (0,0) to (3,4) the length is 5 and angleX is about -53.13,
        // which drawFull turns back into a rotation of 53.13.
        double dy = y1 - y0;
        double dx = x1 - x0;

        float angleX = -(float)(Math.atan2(dy, dx)*180/Math.PI);
        float length = (float)Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));

        drawFull(spritebatch, pixel, (int)x0, (int)y0, -1, -1, -1, -1, r, g, b, opacity, 0, 0, angleX, length, width);
    }

    /**
     * draws a poly outline
     *
     * @param spritebatch The spriteBatch to draw the outline on.
     * @param coords Coordinates of the points of the polygon.
     * @param width Width of the line.
     * @param r Red component.
     * @param g Green component.
     * @param b Blue component.
     * @param opacity Opacity of the outline. (255 = 1 = 100%, 0 = 0% opacity))
     */
    public static void drawOutline(PolygonSpriteBatch spritebatch, float[] coords, int width, int points, int r, int g, int b, int opacity, float xoffset, float yoffset) {
        // coords holds points pairs. The loop draws points-1 edges, and the last line closes the
        // shape: with 4 points it draws 0-1, 1-2, 2-3, then 3-0. Zero or fewer points draws
        // nothing.
        if(points > 0) {
            for(int i = 0; i < points*2 - 2; i += 2) {
                float x0 = coords[i] + xoffset;
                float y0 = coords[i + 1] + yoffset;

                float x1 = coords[i + 2] + xoffset;
                float y1 = coords[i + 3] + yoffset;

                drawLine(spritebatch, x0, y0, x1, y1, width, r, g, b, opacity);
            }

            /* close the outline */
            drawLine(spritebatch, coords[points * 2 - 2] + xoffset, coords[points * 2 - 1] + yoffset, coords[0] + xoffset, coords[1] + yoffset, width, r, g, b, opacity);
        }
    }

    /**
     * (px, py) is the box centre and x, y its size. Each corner image is centred on a box corner
     * by subtracting half its size and is mirrored about its centre with a negative scale. With a
     * 16-wide corner, centre 100 and width 40, the left corner x is 100-20-8 = 72.
     */
    public static void drawSelectionCorners(PolygonSpriteBatch spritebatch, float px, float py, float x, float y) {
        //Top left.
        float px1 = px - x / 2;
        px1 -= selectionCorner.getWidth() / 2;
        float py1 = py - y / 2;
        py1 -= selectionCorner.getHeight() / 2;
        drawFull(spritebatch, selectionCorner, px1, py1, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, 1, 1);

        //Bottom left.
        px1 = px - x / 2;
        px1 -= selectionCorner.getWidth() / 2;
        py1 = py + y / 2;
        py1 -= selectionCorner.getHeight() / 2;
        drawFull(spritebatch, selectionCorner, px1, py1, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, 1, -1);

        //Top right.
        px1 = px + x / 2;
        px1 -= selectionCorner.getWidth() / 2;
        py1 = py - y / 2;
        py1 -= selectionCorner.getHeight() / 2;
        drawFull(spritebatch, selectionCorner, px1, py1, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, -1, 1);

        //Bottom right.
        px1 = px + x / 2;
        px1 -= selectionCorner.getWidth() / 2;
        py1 = py + y / 2;
        py1 -= selectionCorner.getHeight() / 2;
        drawFull(spritebatch, selectionCorner, px1, py1, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, -1, -1);
    }

    public static void drawPlaced(PolygonSpriteBatch spritebatch, SpriteRegion placed, float x0, float y0) {
        // SpriteRegion supplies the bitmap and its frame offset; the sum is truncated to int.
        drawFull(spritebatch, placed.region, (int)(x0 + placed.frameX), (int)(y0 + placed.frameY), -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    public static void drawText (PolygonSpriteBatch spritebatch, String text, float x, float y, int r, int g, int b, int opac, float scale) {
        // Needs init to have created font.
        font.draw(text, spritebatch, x, y, r, g, b, opac, scale);
    }

    public static void drawTextSized(PolygonSpriteBatch spritebatch, String text, int x, int y, int size, int r, int g, int b, int a) {
        font.drawSized(text, spritebatch, x, y, size, r, g, b, a);
    }

    /**
     * Draws a filled rectangle using the pixel bitmap.
     */
    public static void drawRect(PolygonSpriteBatch spritebatch, float x0, float y0, float x, float y, int r, int g, int b, int opacity) {
        // The pixel image is scaled by x and y as width and height, and the position is truncated
        // to int.
        drawFull(spritebatch, pixel, (int)x0, (int)y0, -1, -1, -1, -1, r, g, b, opacity, 0, 0, 0, x, y);
    }

    /**
     * Draws a flat colored rectangle
     */
    public static void drawQuad(PolygonSpriteBatch spritebatch, int x, int y, int sx, int sy, int r, int g, int b, int a) {
        drawFull(spritebatch, pixel, x, y, -1, -1, -1, -1, r, g, b, a, 0.0f, 0.0f, 0.0f, sx, sy);
    }

    /**
     * Order matters. The mapping must exist before any Bitmap is built. The atlas maps must exist,
     * and the mode must be NONE, so that pixel and selectionCorner load as standalone files.
     * nextId restarts at 0, so pixel gets index 0.
     */
    public static void init() {
        loading = false;

        nextId = 0;
        tintColor = new Color(Color.WHITE);

        assetMapping = new ObjectMap();
        loadAssetMapping();

        textureSize = PlatformService.maxTextureSize();
        setRenderMode(DrawLayer.NONE);

        atlasSources = new ObjectMap();
        atlasPackages = new ObjectMap();

        pixel = new Bitmap("donotdelete/pixel");
        font = new BitmapFont2("donotdelete/font");
        selectionCorner = new Bitmap("/SelectionCorner.png");

        state = MainGame.instance;
        scratchSprite = new Sprite();
        debugBounds = false;
    }

    /**
     * Entries are separated by ';' and written "from->to", both sides trimmed; "a.png -> b.tex"
     * maps "a.png" to "b.tex". Entries without "->" are logged and skipped, and a later duplicate
     * replaces an earlier one. If reading fails, the existing map is kept unchanged.
     */
    public static void loadAssetMapping() {
        if(!ResourceReader.exists("mapDataMapping.csv")) {
            assetMapping = new ObjectMap();
            DebugLog.info("Asset Mapping file not found");
            return;
        }

        TextLineReader reader;

        try {
            reader = new TextLineReader("mapDataMapping.csv");
        }
        catch(Exception ex) {
            DebugLog.info("Asset Mapping file not found");
            ex.printStackTrace();

            return;
        }

        String[] lines;

        try {
            lines = reader.readAll().split(";");
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return;
        }

        if(assetMapping == null)
            assetMapping = new ObjectMap();

        assetMapping.clear();

        for(int i=0; i<lines.length; i++) {
            String[] columns = lines[i].split("->");

            if(columns.length < 2) {
                DebugLog.info("Stop");
            }
            else {
                DebugLog.info("Added " + columns[0] + " -> " + columns[1]);

                assetMapping.put(columns[0].trim(), columns[1].trim());
            }
        }

        try {
            reader.close();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the atlas from the latest loadAtlas call; loadAtlasWithRegions also writes it.
     */
    public static TextureAtlas atlas;
    public static boolean atlasLoaded;

    /**
     * Off the main thread, atlas creation is posted and the caller polls atlasLoaded every 1 ms.
     * Every texture of the atlas is registered with TextureCache.
     */
    public static TextureAtlas loadAtlas(final String path) {
        atlas = null;

        if (Thread.currentThread().getId()!= MainGame.mainThreadId) {
            atlasLoaded = false;

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    atlas = new TextureAtlas(Gdx.files.internal(path));
                    atlasLoaded = true;
                }
            });

            while (!atlasLoaded) PlatformService.sleep(1);
        } else
            atlas = new TextureAtlas(Gdx.files.internal(path));

        for(Texture t : atlas.getTextures())
            TextureCache.addManaged(t);

        return atlas;
    }

    /**
     * Callers of this method wait for one another. loading is set only once the atlas has loaded,
     * so a load that throws leaves later callers free.
     */
    public static synchronized TextureAtlas loadAtlasWithRegions(final String path) {
        while(loading) {
            PlatformService.sleep(2);
        }

        atlas = loadAtlas(path);

        loading = true;

        // When the atlas image is itself packed in a package, each region is re-pointed at the
        // package texture and shifted by the package region's position. With a package region at
        // (256,128), a region at (10,20) moves to (266,148) and keeps its size.
        if (existsInPackages(path.replace(".atlas", ""))) {
            TextureRegion packageRegion = findRegion(path.replace(".atlas", ""));
            Array regions = atlas.getRegions();
            TextureRegion r;

            for(int j=0; j<regions.size; j++) {
                r = (TextureAtlas.AtlasRegion)regions.get(j);

                int sx = packageRegion.getRegionX() + r.getRegionX();
                int sy = packageRegion.getRegionY() + r.getRegionY();

                int w = r.getRegionWidth();
                int h = r.getRegionHeight();

                r.setTexture(packageRegion.getTexture());
                r.setRegion(sx, sy, w, h);
            }
        } else {
            loading = false;
            return atlas;
        }

        loading = false;
        return atlas;
    }

    /**
     * Packages are searched in HashMap key order, whose order is unspecified, and the first atlas
     * holding the name wins. Path handling matches existsInPackages.
     */
    public static TextureAtlas.AtlasRegion findRegion(String path) {
        if(atlasPackages == null)
            return null;

        path = path.replace('\\', '/').replace(".png", "");

        Object[] keys = atlasPackages.keys();

        for(int i=0; i<keys.length; i++) {
            TextureAtlas atlas = (TextureAtlas)atlasPackages.get(keys[i]);

            if(atlas.findRegion(path.replace(((String)keys[i]).substring(0, ((String)keys[i]).lastIndexOf("/") + 1), "")) != null) {
                DebugLog.log("***Found in package: Bitmap: " + path + ", Package:" + keys[i], DebugLog.ENGINE);
                return atlas.findRegion(path.replace(((String)keys[i]).substring(0, ((String)keys[i]).lastIndexOf("/") + 1), ""));
            }
        }

        return null;
    }

    /**
     * Creates a bitmap showing a part of the source bitmap's texture.
     */
    public static Bitmap createSubBitmap(Bitmap source, int x, int y, int width, int height) {
        // The new bitmap shares the source texture. It gets no filters and is not registered with
        // TextureCache.
        Bitmap result = new Bitmap();
        result.path = source.path;
        result.texture = source.texture;

        // A vertically flipped sprite reports its bottom edge as region y, so subtracting the
        // height recovers the top. A source at top 32 with height 16 reports 48, and 48-16+y gives
        // 32+y.
        result.sprite = new Sprite(result.texture, source.sprite.getRegionX() + x, source.sprite.getRegionY() - source.getHeight() + y, width, height);
        result.sprite.flip(false, true);

        result.renderLayer = source.renderLayer;
        return result;
    }

    /**
     * Reuses the created flag, so created is false while this waits. With useMipMaps,
     * setFilters(2, 2) yields MipMapLinearNearest for minification; magnification never takes a
     * mipmap filter.
     */
    public void setFilters(final int minFilter, final int magFilter) {
        // Magnification is Nearest only for 1 and Linear otherwise. Minification goes through
        // toFilter, directly or through filterFor in the posted runnable, with the same result.
        final Texture.TextureFilter mag = magFilter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
        if (Thread.currentThread().getId()!= MainGame.mainThreadId) {
            created = false;

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    texture.setFilter(filterFor(Bitmap.this, minFilter), mag);
                    created = true;
                }
            });

            while (!created) {
                DebugLog.trace("SLEEP THREAD.....1");
                PlatformService.sleep(1);
            }
        } else
            texture.setFilter(toFilter(minFilter), mag);
    }

    /**
     * Both branches remove the texture from TextureCache. A second dispose is caught and logged.
     */
    public void dispose() {
        // Off the main thread the caller waits on disposed after resetting it; on the main thread
        // disposed is not changed.
        if (Thread.currentThread().getId()!= MainGame.mainThreadId) {
            disposed = false;

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    DebugLog.info("Disposing: " + path + " packing: " + renderLayer);

                    try  {
                        TextureCache.removeManaged(texture);
                        texture.dispose();
                    } catch(GdxRuntimeException ex) {
                        DebugLog.info("Already disposed");
                    }

                    disposed = true;
                }
            });

            while (!disposed)  PlatformService.sleep(1);
        } else {
            DebugLog.info("Disposing: " + path + " packing: "+ renderLayer);

            try {
                TextureCache.removeManaged(texture);
                texture.dispose();
            } catch(GdxRuntimeException ex) {
                DebugLog.info("Already disposed");
            }
        }
    }

    @Override
    public void finalize() {
    }

    /**
     * Prepares the texture data when needed, then takes its pixmap; the path constructor disposes
     * that pixmap after copying it.
     */
    public Pixmap getPixmap() {
        // We ensure there's pixmap data available
        if (!texture.getTextureData().isPrepared()) {
            texture.getTextureData().prepare();
        }
        return texture.getTextureData().consumePixmap();
    }

    public final Texture.TextureFilter toFilter(int filter) {
        // 1 selects nearest filtering, any other value linear
        if(useMipMaps)
            return filter == 1 ? Texture.TextureFilter.MipMapNearestNearest : Texture.TextureFilter.MipMapLinearNearest;

        return filter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
    }

    public static int getFontSize() {
        return font.getSize();
    }

    public static int getTextWidth(String value) {
        return font.getTextWidth(value);
    }

    public String toString() {
        return super.toString() + " : " + path;
    }

    /**
     * Hands the load to MathUtil.runOnMainThread and polls created every 5 ms. The runnable also
     * sets this bitmap's sprite and texture, besides the value returned.
     */
    public final Sprite loadSprite(final AtlasPacker pack, final String path) {
        created = false;

        MathUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TextureAtlas.AtlasRegion region = pack.loadRegion(path);
                sprite = new Sprite(region);
                texture = sprite.getTexture();

                created = true;
            }
        });

        while(!created) {
            DebugLog.trace("SLEEP THREAD.....658734");
            PlatformService.sleep(5);
        }

        return sprite;
    }
}
