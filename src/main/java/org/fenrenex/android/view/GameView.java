/*
 * Abstract game surface that paints subclass content and then its SpriteManager's sprites on top,
 * redrawing whenever the sprite manager reports it is idle. Touches go to the sprite manager and
 * also end any wait in progress. A wait pauses the ControlledScheduler until a touch or a posted
 * timeout resumes it, and a static sequence counter lets only the most recent wait's timeout take
 * effect. The view also opens tooltip dialogs and builds a hidden hint sprite for subclasses to
 * place.
 */
package org.fenrenex.android.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.android.sprite.DrawableSprite;
import org.fenrenex.android.sprite.Sprite;
import org.fenrenex.android.sprite.SpriteListener;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.sprite.TextSprite2;
import org.fenrenex.android.sprite2.PathDrawable;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.schedule.ControlledScheduler;

public abstract class GameView extends ViewGroup {

    /**
     * Static, so it is shared by every GameView; each wait takes the next value, and a timeout
     * acts only if its value is still the latest.
     */
    static private int waitCounter = 0;

    private final SpriteManager viewManager;

    private final ControlledScheduler scheduler;

    private final Handler handler;

    private final FenreNexActivity activity;

    private boolean busy;

    private TextSprite2 overlay;

    public GameView(FenreNexActivity activity, ControlledScheduler scheduler) {
        super(activity);
        this.activity = activity;
        this.scheduler = scheduler;

        viewManager = new SpriteManager(scheduler);

        this.handler = new Handler();

        // ViewGroup skips onDraw by default; clearing this flag lets onDraw paint the content and
        // the sprites.
        setWillNotDraw(false);
        viewManager.registerListener(new SpriteListener() {

            @Override
            public void onDragStart(Sprite dragged) {
            }

            @Override
            public void onDragEnd(Sprite dragged) {
            }

            @Override
            public void onIdle() {
                redraw();
            }

            @Override
            public void onDragAborted(Sprite target) {
                // do nothing
            }

            @Override
            public void onDrag(Sprite source, int across, int down) {
                // do nothing
            }

            @Override
            public void onClick(Sprite source) {
                // do nothing
            }

            @Override
            public void onOwnerChanged(Tooltip old) {
                // do nothing
            }

        });
    }

    protected void redraw() {
        invalidate();
    }

    public FenreNexActivity getActivity() {
        return activity;
    }

    public SpriteManager getViewManager() {
        return viewManager;
    }

    public void reset() {
        viewManager.clearTasks();
    }

    protected SettingsStore getOptions() {
        return activity.getGameApplication().getOptionsEditor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
        // Drawn after drawContent, so sprites appear over the subclass content.
        viewManager.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch during a wait ends it at once; because busy is cleared, a timeout that fires
        // later has nothing to resume.
        if (busy) {
            scheduler.resume();
            busy = false;
        }

        viewManager.onTouchEvent(event);
        return true;
    }

    public void beginWait(int millis) {
        // 0 means no wait, and Integer.MAX_VALUE pauses with no timeout, so only a touch resumes.
        // For example, if one wait takes seq 3 and a second takes seq 4, the first timeout sees 3
        // != 4 and does nothing, and the second resumes the scheduler.
        if (millis != 0) {
            scheduler.pause();
            final int seq = ++waitCounter;

            if (millis != Integer.MAX_VALUE) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onWaitTimeout(seq);
                    }

                }, millis);
            }

            busy = true;
        }
    }

    void onWaitTimeout(int seq) {
        if (seq == waitCounter && busy) {
            scheduler.resume();
            busy = false;
        }
    }

    public void showInfo(Tooltip info) {
        TooltipDialog dialog = new TooltipDialog(getActivity());
        dialog.setTooltipContent(info);
        dialog.show();
    }

    protected DrawableSprite createHintIcon() {
        // The unit d is 6dp in pixels. The path spans 4d by 4d (24dp square): a shaft two units
        // wide rising from the bottom to a triangular head with its point at the top centre.
        float d = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                6, getResources().getDisplayMetrics());

        Path path = new Path();
        path.moveTo(d * 1, d * 4);
        path.lineTo(d * 1, d * 2);
        path.lineTo(d * 0, d * 2);
        path.lineTo(d * 2, d * 0);
        path.lineTo(d * 4, d * 2);
        path.lineTo(d * 3, d * 2);
        path.lineTo(d * 3, d * 4);
        path.close();

        Paint fillPaint = new Paint();
        Paint strokePaint = new Paint();

        fillPaint.setColor(0xFF9CDFFF);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setColor(Color.BLACK);

        strokePaint.setStrokeWidth(1
                * getContext().getResources().getDisplayMetrics().density);

        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);

        PathDrawable pathDrawable = new PathDrawable(path, fillPaint, strokePaint);

        DrawableSprite sprite = new DrawableSprite(pathDrawable);
        // Returned inactive and invisible at depth 400, so nothing shows until the caller changes
        // that.
        sprite.setActive(false);
        sprite.setVisible(false);
        sprite.setAlpha(255);
        sprite.setDepth(400);

        return sprite;
    }

    public void removeOverlay() {
        if (overlay != null) {
            getViewManager().removeSprite(overlay);
        }
    }

    protected void drawContent(Canvas canvas) {
    }

}
