/*
 * LinearLayout that holds an animation listener which takes the panel out of layout, by setting it
 * GONE, when the animation it is attached to ends.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
    
    private int duration = 1000;
    
    private boolean hidden=false;
    
    AnimationListener animationListener = new AnimationListener() {

	public void onAnimationStart(Animation animation) {
	}
	
	public void onAnimationEnd(Animation animation) {
	    // GONE rather than INVISIBLE, so the space the panel used goes back to its siblings.
	    setVisibility(View.GONE);
	    
	}
	
	public void onAnimationRepeat(Animation animation) {
	}
    };
    
    
    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
