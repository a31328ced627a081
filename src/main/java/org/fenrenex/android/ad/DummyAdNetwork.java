package org.fenrenex.android.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenrenex.android.util.ResourceHelper;

/**
 * The "dummy" network that AdController forces in test mode: it shows a plain placeholder in the
 * slot, sized to the slot's format, and reports it as loaded.
 */
public class DummyAdNetwork implements AdNetwork {

    private AdNetwork.Listener listener;

    @Override
    public String getName() {
        return "dummy";
    }

    @Override
    public void setListener(AdNetwork.Listener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(final AdSlot slot, String unitId) {
        Activity activity = slot.getActivity();
        // Without an activity no view can be made: it returns null and reports no load.
        if (activity == null)
            return null;

        TextView view = new TextView(activity);
        view.setText("test ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        AdFormat format = slot.getFormat();
        // The format's width and height are in dp and are converted to pixels for this screen
        // before the view is added to the slot.
        slot.getContainer().addView(view, new LinearLayout.LayoutParams(
                ResourceHelper.dpToPx(activity.getResources(), format.getWidth()),
                ResourceHelper.dpToPx(activity.getResources(), format.getHeight())));

        // reported after the controller has made this the slot's network
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // setListener must have been called before this posted run, or it throws
                // NullPointerException.
                listener.onAdLoaded(DummyAdNetwork.this, slot);
            }
        });
        return view;
    }

    /**
     * Nothing to release here; the view stays in the slot's container.
     */
    @Override
    public void destroy(AdSlot slot) {
    }
}
