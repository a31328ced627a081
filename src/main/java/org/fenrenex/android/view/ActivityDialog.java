/*
 * Base dialog owned by a FenreNexActivity that reports its own lifecycle. On start it registers
 * itself with the activity through showDialog and with the application's test harness, and on stop
 * it undoes both. It keeps whichever view was set as content, so subclasses can walk that view to
 * apply typefaces and so a dialog id can be derived from it. Options menus come from the owner
 * activity for subscribed or premium users. The hint button is shown normally, shown with the
 * in-cart image, or hidden, depending on premium state and whether a hint is available.
 */
package org.fenrenex.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;

public class ActivityDialog extends Dialog {

	private final GameApplication application;
	private View contentView;

	private int dialogId = -1;
	
	public ActivityDialog(FenreNexActivity activity, int resourceId) {
		super(activity, resourceId);
		this.application = activity.getGameApplication();
		setOwnerActivity(activity);
	}

	/**
	 * Recursively descends the view hierarchy and sets the typeface of all
	 * text views in the content view.
	 */
	protected void applyTypeface(Typeface tf) {
		applyTypefaceTo(getContentView(), tf);
	}

	/**
	 * Depth-first walk: a ViewGroup is only descended into, and any other TextView, including
	 * buttons, gets the typeface; other leaf views are left unchanged.
	 */
	private void applyTypefaceTo(View parent, Typeface tf) {
		if (parent instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) parent;
			int n = vg.getChildCount();
			for (int i = 0; i < n; i++) {
				applyTypefaceTo(vg.getChildAt(i), tf);
			}
		} else if (parent instanceof TextView) {
			((TextView) parent).setTypeface(tf);
		}
	}

	public FenreNexActivity getGameActivity() {
		return (FenreNexActivity) getOwnerActivity();
	}

	public String getDialogName() {
		return getClass().getSimpleName();
	}

	@Override
	protected void onStart() {
		// Registering before super.onStart lets the activity and the test harness see this dialog
		// as showing; onStop reverses this and passes null to the harness to say no dialog is
		// shown.
		getGameActivity().showDialog(this);
		application.getTestHarness().onDialogShown(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		getGameActivity().dismissDialog(this);
		application.getTestHarness().onDialogShown(null);
		super.onStop();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Going through setContentView(View) keeps contentView set and installs the long-press
		// listener for layout resources as well.
		View v = LayoutInflater.from(getContext()).inflate(layoutResID, null);
		setContentView(v);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		contentView = view;
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				FenreNexActivity activity = getGameActivity();
				// A long press on the content produces a report only when the application says it
				// is ad-free; returning false otherwise leaves the long press unconsumed.
				if (activity.getGameApplication().isAdFree()) {
					activity.generateReport();
					return true;
				} else {
					return false;
				}
			}
		});
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		contentView = view;
	}

	public View getContentView() {
		return contentView;
	}

	public int getDialogId() {
		// -1 means no id was set, so until setDialogId is called the content view's own id is
		// returned.
		if (dialogId == -1) {
			return contentView.getId();
		} else {
			return dialogId;
		}
	}
	
	public void setDialogId(int id) {
		dialogId = id;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // For subscribed or premium users the owner activity's menu is created and then prepared
	    // in one step; without an owner activity the dialog's default menu handling is used.
	    if (application.isSubscribed() || application.isPremium()) {
		Activity activity = getOwnerActivity();
		if (activity != null) {
		    if (activity.onCreateOptionsMenu(menu)) {
			return activity.onPrepareOptionsMenu(menu);
		    } else {
			return false;
		    }
		}
	    }
	    return super.onCreateOptionsMenu(menu);
	}

	public boolean isCurrent() {
		FenreNexActivity activity = getGameActivity();
		return activity.getTopDialog() == this;
	}

	protected void updateHintButton() {
		ImageButton hintButton = (ImageButton) findViewById(R.id.g4a_hintButton);
		if (hintButton != null) {
			FenreNexActivity activity = getGameActivity();
			GameApplication app = activity.getGameApplication();

			// Premium gets the normal hint image; otherwise an available hint gets the in-cart
			// image; with neither, the button is made invisible but still keeps its space.
			if (activity.isPremium()) {
				hintButton.setBackgroundResource(R.drawable.g4a_button_hint);
				hintButton.setVisibility(View.VISIBLE);
				hintButton.setEnabled(true);
			} else if (app.isHintAvailable()) {
				hintButton
						.setBackgroundResource(R.drawable.g4a_button_hint_in_cart);
				hintButton.setVisibility(View.VISIBLE);
				hintButton.setEnabled(true);
			} else {
				hintButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void refresh() {
		updateHintButton();
	}

	protected GameApplication getGameApplication() {
		return application;
	}
	
	

}
