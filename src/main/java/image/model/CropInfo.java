/*
 * Holds one crop's parameters: source and target rectangles, a scale and a rotation. The
 * constructor sets them and getters read them, though every field is public and can be changed
 * directly.
 */
package image.model;

import android.graphics.RectF;

public class CropInfo {
    public RectF sourceRect;
    public RectF targetRect;
    public float scale;
    public float rotation;

    public CropInfo(RectF sourceRect, RectF targetRect, float scale, float rotation) {
        this.sourceRect = sourceRect;
        this.targetRect = targetRect;
        this.scale = scale;
        this.rotation = rotation;
    }

    public RectF getSourceRect() {
        return sourceRect;
    }

    public float getRotation() {
        return rotation;
    }

    public RectF getTargetRect() {
        return targetRect;
    }

    public float getScale() {
        return scale;
    }
}
