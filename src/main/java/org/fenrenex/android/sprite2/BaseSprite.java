/*
 * Base for sprite images whose reported size is the natural size unless an override is set, with
 * -1 meaning no override. The constructor calls reset to clear both overrides. Pivot, rotation and
 * skew have getters only, and this class never assigns them.
 */
package org.fenrenex.android.sprite2;

public abstract class BaseSprite implements SpriteImage {

    private int widthOverride;
    private int heightOverride;
    
    private float pivotX;
    
    private float pivotY;
    
    private float rotation;
    
    private float skew;
    
    public BaseSprite() {
        reset();
    }
    
    @Override
    public int getHeight() {
        return heightOverride == -1 ? getNaturalHeight() : heightOverride;
    }

    @Override
    public int getWidth() {
        return widthOverride == -1 ? getNaturalWidth() : widthOverride;
    }
    
    public void reset() {
        widthOverride = -1;
        heightOverride = -1;
     }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getRotation() {
        return rotation;
    }

    public float getSkew() {
        return skew;
    }
    
}
