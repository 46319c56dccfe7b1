/*
 * Holds the sprite batch that MainGame assigns before each draw.
 */
package app.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SpriteBatchHolder {
    public PolygonSpriteBatch batch;
}
