/*
 * Shows a tooltip in a dialog when a view is long-pressed. attach is the only way to create the
 * listener, and it installs the listener on the view, replacing any earlier long-click listener.
 */
package org.fenrenex.android.util;

import android.view.View;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.TooltipDialog;

public class TooltipClickListener implements View.OnLongClickListener {
	private final FenreNexActivity activity;
	private final Tooltip tooltip;
	
	public static final void attach(FenreNexActivity activity, View view, Tooltip tooltip) {
		view.setOnLongClickListener(new TooltipClickListener(activity, tooltip));
	}
	
	private TooltipClickListener(FenreNexActivity activity, Tooltip tooltip) {
		this.activity = activity;
		this.tooltip = tooltip;
	}

	@Override
	public boolean onLongClick(View v) {
		TooltipDialog dialog = new TooltipDialog(activity);
		dialog.setTooltipContent(tooltip);
		dialog.show();
		
		// Returning true consumes the long press, so no normal click follows it.
		return true;
	}

}
