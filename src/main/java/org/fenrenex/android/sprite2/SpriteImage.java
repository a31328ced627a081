/*
 * Something that can be painted at a position with an alpha, and that reports both its displayed
 * and its natural size.
 */
package org.fenrenex.android.sprite2;

import android.graphics.Canvas;

public interface SpriteImage {

    void paint(Canvas canvas, int x, int y, int alpha);
    
    int getWidth();
    
    int getHeight();
    
    int getNaturalWidth();
    
    int getNaturalHeight();
    
}
