/*
 * Carries the model batch and sprite batch handed together to Display.draw.
 */
package app.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class RenderBatches {
    public ModelBatch modelBatch;
    public PolygonSpriteBatch spriteBatch;
}
