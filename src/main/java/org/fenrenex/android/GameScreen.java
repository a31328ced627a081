/*
 * Concrete screen that hosts a GameView inside a FrameLayout with a vertical gradient background
 * and exposes that frame as its view. Once content is attached, a settings listener makes the
 * content re-layout and redraw on each settings change. The listener's handle is kept in
 * subscriptions and released by dispose. The stage, menu and dismissal hooks from BaseScreen are
 * forwarded to the content.
 */
package org.fenrenex.android;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.view.GameView;
import org.fenrenex.android.view.ViewProvider;
import org.fenrenex.broadcast.Registrations;
import org.fenrenex.schedule.ControlledScheduler;

public class GameScreen<T extends GameView> extends BaseScreen implements ViewProvider {

    private final T content;
    private final FrameLayout frame;
    private final Registrations subscriptions;

    public GameScreen(FenreNexActivity activity, ControlledScheduler taskRunner, T content) {
        super(activity, taskRunner);
        this.content = content;

        frame = new FrameLayout(activity);
        frame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // The shader is rebuilt for each size. It runs down the centre column from one eighth of
        // the height to the bottom, and CLAMP fills the top strip with the first colour.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(width / 2, height / 8, width / 2,
                        height, 0xFFE7F3F7, 0xFF00B2FF,
                        Shader.TileMode.CLAMP);
            }
        };
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        frame.setBackgroundDrawable(p);


        // subscriptions is created before attachContent, because attachContent adds the listener
        // handle to it.
        this.subscriptions = new Registrations();
        attachContent();
    }

    /**
     * With null content, nothing is added to the frame and no settings listener is registered.
     */
    protected void attachContent() {
        if (content != null) {
            addContentView(content);
            SettingsStore prefs = getActivity().getGameApplication().getOptionsEditor();
            subscriptions.addHandle(prefs.addListener(new SettingsStore.SettingsListener() {
                public void onSettingsChanged() {
                    // requestLayout picks up size-related setting changes, and invalidate forces a
                    // redraw even when the size stays the same.
                    getContent().requestLayout();
                    getContent().invalidate();
                }}));
        }
    }

    protected void addContentView(View view) {
        view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        frame.addView(view);
    }

    public T getContent() {
        return content;
    }

    @Override
    public View asView() {
        return frame;
    }

    @Override
    public void refresh() {
        if (content != null) {
            content.requestLayout();
        }
    }

    @Override
    public void dispose() {
        content.reset();
        // Handles registered in attachContent, including the settings listener, are processed and
        // cleared here after the content is reset.
        subscriptions.runAndClear();
    }
    
    @Override
    protected void applyStage(int delayMillis) {
        // The delay passed by BaseScreen becomes the content's wait duration.
        content.beginWait(delayMillis);
    }

    @Override
    public SpriteManager getMenuModel() {
        return content.getViewManager();
    }
    
    @Override
    protected void onDismissed() {
        // The overlay is removed before super.onDismissed runs onAfterDialog and resumes the
        // scheduler.
        getContent().removeOverlay();
        super.onDismissed();
    }

}
