/*
 * Abstract base activity that records its content view, options menu and a stack of app dialogs so
 * that scenarios and reports can inspect them. setScreen hands the screen's view to the subclass's
 * onContentReady. The setContentView overrides keep contentView current for the two screenshot
 * methods, which render that view, overlay the test harness's dialog and return PNG bytes in a
 * ReportPayload. Resume and pause are forwarded to the scenario runner when the application has
 * one.
 */
package org.fenrenex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.Stack;

import org.fenrenex.android.BaseScreen;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.analytics.AnalyticsHelper;
import org.fenrenex.android.report.ReplayActivity;
import org.fenrenex.android.report.ReportActivity;
import org.fenrenex.android.report.ReportPayload;
import org.fenrenex.android.test.ScenarioRunner;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.android.view.ChoiceDialog;
import org.fenrenex.android.view.ViewProvider;
import org.fenrenex.logging.LogLevel;

public abstract class FenreNexActivity extends Activity {

    private BaseScreen screen;

    /**
     * Set by every setContentView path. The screenshot methods dereference it, so content must be
     * set before they run.
     */
    private View contentView;

    private Menu optionsMenu;

    /**
     * Dialogs in show order: showDialog pushes and dismissDialog removes, so the top is the most
     * recently shown dialog still recorded.
     */
    private final Stack<ActivityDialog> dialogStack = new Stack<>();

    /**
     * The screen must also implement ViewProvider, or the cast throws ClassCastException before
     * onContentReady runs.
     */
    public void setScreen(BaseScreen screen) {
        this.screen = screen;

        onContentReady(((ViewProvider) screen).asView());
    }

    public GameApplication getGameApplication() {
        return (GameApplication) getApplication();
    }

    public BaseScreen getScreen() {
        return screen;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The harness is optional; null means no scenario is running, and the lifecycle call is
        // not forwarded.
        ScenarioRunner testHarness = getGameApplication().getTestHarness();
        if (testHarness != null) {
            testHarness.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        ScenarioRunner testHarness = getGameApplication().getTestHarness();
        if (testHarness != null) {
            testHarness.onPause(this);
        }
    }

    /**
     * Returns null off the main thread or when a drawing cache cannot be produced. Otherwise the
     * main view's cache is copied, the harness dialog's cache is drawn over it, and the result is
     * optionally shrunk and then PNG-compressed.
     */
    public ReportPayload takeScreenshot(int scale) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(20500);
        Bitmap screenshotBitmap;
        System.err.println("*** START SCREENSHOT");
        contentView.setDrawingCacheEnabled(true);

        Bitmap drawingCache = contentView.getDrawingCache();
        // Without a drawing cache no screenshot is generated.
        if (drawingCache == null) {
            System.err.println("no screen drawing cache so no screenshot");
            return null;
        }

        // The cache is copied because it belongs to the view and is released when caching is
        // turned off on the next line.
        screenshotBitmap = Bitmap.createBitmap(drawingCache);
        contentView.setDrawingCacheEnabled(false);

        System.err.println("*** END SCREENSHOT");

        ActivityDialog dialog = getGameApplication().getTestHarness().getDialog();
        if (dialog != null) {
            View dialogView = dialog.getContentView();
            dialogView.setDrawingCacheEnabled(true);
            drawingCache = dialogView.getDrawingCache();
            // Without a drawing cache no screenshot is generated.
            if (drawingCache == null) {
                System.err.println("no dialog drawing cache so no screenshot");
                return null;
            }

            Bitmap dialogBitmap = Bitmap.createBitmap(drawingCache);
            dialogView.setDrawingCacheEnabled(false);

            int sw = screenshotBitmap.getWidth();
            int sh = screenshotBitmap.getHeight();
            int dw = dialogBitmap.getWidth();
            int dh = dialogBitmap.getHeight();

            // Canvas requires a mutable bitmap, so an immutable capture is swapped for a mutable
            // copy before drawing.
            if (!screenshotBitmap.isMutable()) {
                screenshotBitmap = screenshotBitmap.copy(screenshotBitmap.getConfig(), true);
            }
            Canvas c = new Canvas(screenshotBitmap);

            // center the dialog, then apply its window offset
            int dx = (sw - dw) / 2;
            int dy = (sh - dh) / 2;

            // Example: a 480x800 screen and a 300x200 dialog give 90,300, and the window's x and y
            // offsets then shift the dialog from that centred spot.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

            dx += lp.x;
            dy += lp.y;

            c.drawBitmap(dialogBitmap, dx, dy, new Paint());
        }

        // Integer division, so with scale 2 a 480x800 image becomes 240x400; scale must be at
        // least 1.
        if (scale != 1) {
            Bitmap downSize = Bitmap.createScaledBitmap(screenshotBitmap,
                    screenshotBitmap.getWidth() / scale, screenshotBitmap.getHeight() / scale,
                    true);

            // The full-size bitmap is recycled once the scaled copy exists, which frees its pixels
            // before compression.
            screenshotBitmap.recycle();
            screenshotBitmap = downSize;
        }

        baos.reset();
        System.err.println("starting screenshot compression at: " + System.currentTimeMillis());
        // PNG is lossless, so the encoder ignores the quality value 80.
        screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
        screenshotBitmap.recycle();

        ReportPayload payload = new ReportPayload(baos.toByteArray());
        System.err.println("compression done at: " + System.currentTimeMillis());
        return payload;
    }

    /**
     * Draws the content view directly into a new ARGB_8888 bitmap instead of using the drawing
     * cache, and does not check the calling thread. Returns null until layout has given the view a
     * non-zero width and height.
     */
    public ReportPayload captureScreenshot(int scale) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(20500);

        int width = contentView.getWidth();
        int height = contentView.getHeight();

        if (width > 0 && height > 0) {
            Bitmap screenshotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(screenshotBitmap);

            System.err.println("*** START SCREENSHOT " + width + "x" + height);
            contentView.draw(c);

            ActivityDialog dialog = getGameApplication().getTestHarness().getDialog();

            if (dialog != null) {
                System.err.println("  adding dialog!");
                View dv = dialog.getWindow().getDecorView();
                int dw = dv.getWidth();
                int dh = dv.getHeight();

                // Centres the dialog using its window decor size, then adds the window offset; for
                // a 720-wide screen and a 600-wide decor, tx starts at 60.
                int tx = (width - dw) / 2;
                int ty = (height - dh) / 2;

                WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();

                tx += wlp.x;
                ty += wlp.y;

                System.err.println("dialog: " + dw + "x" + dh + ", offset: " + wlp.x + "," + wlp.y
                        + ", pos: " + dv.getLeft() + "," + dv.getTop());

                View dialogView = dialog.getContentView();

                // Translating moves the canvas origin, so the dialog's content view draws at the
                // computed offset over the main view.
                c.translate(tx, ty);
                dialogView.draw(c);
            }

            System.err.println("*** END SCREENSHOT");

            if (scale != 1) {
                Bitmap downSize = Bitmap.createScaledBitmap(screenshotBitmap,
                        screenshotBitmap.getWidth() / scale, screenshotBitmap.getHeight() / scale,
                        true);

                screenshotBitmap.recycle();
                screenshotBitmap = downSize;
            }

            baos.reset();
            screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
            screenshotBitmap.recycle();

            return new ReportPayload(baos.toByteArray());
        } else {
            System.err.println("no width or height yet, cannot make screenshot");
            return null;
        }
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated here, not by super, so the view object passes through setContentView(View) and
        // gets recorded. With a null parent, layout attributes on the XML root are not applied.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);

        setContentView(view);
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // getOptionsMenu returns null until the framework has called this.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    public Menu getOptionsMenu() {
        return optionsMenu;
    }

    /**
     * Returns null for an empty stack instead of letting peek throw EmptyStackException.
     */
    public ActivityDialog getTopDialog() {
        if (dialogStack.isEmpty()) {
            return null;
        }
        return dialogStack.peek();
    }

    public void showDialog(ActivityDialog dialog) {
        // Names shorter than three characters are still pushed, but they are not logged.
        if (dialog.getDialogName().length() >= 3) {
            AnalyticsHelper.logEvent(dialog.getDialogName());
        }
        dialogStack.push(dialog);
    }

    /**
     * Removes the first equal entry wherever it sits in the stack, not only the top; a mismatch
     * with the top is just logged. A dialog that is not in the stack leaves the stack unchanged.
     */
    public void dismissDialog(ActivityDialog dialog) {
        if (dialog != getTopDialog()) {
            System.err.println("Warning, dismissed dialog: " + dialog + " != top dialog: "
                    + getTopDialog());
        }
        dialogStack.remove(dialog);
    }

    public void clearDialogs() {
        dialogStack.clear();
    }

    public boolean isLicensed() {
        return getGameApplication().isTimeMachineEnabled();
    }

    public boolean isPremium() {
        return getGameApplication().isHintsEnabled();
    }

    protected abstract void onContentReady(View content);

    /**
     * Default implementation is no-op.
     */
    public void onIdle() {
    }

    public void logMessage(LogLevel level, String message) {
        getGameApplication().getLogger().log(level, message);
    }

    public void showReplay() {
        // With no recorded models, a one-button dialog says there is nothing to replay instead of
        // starting ReplayActivity.
        if (getGameApplication().getMatchReport().getModelList().size() == 0) {
            ChoiceDialog dialog = new ChoiceDialog(this, 1);
            dialog.setTitle(R.string.g4a_replayDialogNoStateTitle);
            dialog.setMessageResource(R.string.g4a_replayDialogNoStateMessage);
            dialog.setButtonTextResource(0, R.string.g4a_closeButton);
            dialog.show();
        } else {
            startActivity(new Intent(this, ReplayActivity.class));
        }
    }

    public void hideShowingDialogs() {
        // Calls refresh on each stacked dialog that is currently showing; dialogs that are not
        // showing are skipped.
        for (ActivityDialog dialog : dialogStack) {
            if(dialog.isShowing()) {
                dialog.refresh();
            }
        }
    }

    public void generateReport() {
        Toast.makeText(this, "Generating Report...", Toast.LENGTH_LONG).show();

        // The report is captured before ReportActivity starts, so it reflects state at the moment
        // of the request; request code 1 marks the result.
        getGameApplication().getMatchReport().captureReport();

        startActivityForResult(new Intent(this, ReportActivity.class), 1);
    }
}
