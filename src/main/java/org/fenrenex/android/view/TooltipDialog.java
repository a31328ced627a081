/*
 * Shows a single Tooltip in a panel dialog. Its title is shown as plain text and its content is
 * rendered from HTML; both strings are resolved from the dialog's resources. The close button
 * dismisses the dialog.
 */
package org.fenrenex.android.view;

import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.Tooltip;

public class TooltipDialog extends ActivityDialog implements
		View.OnClickListener {
	
	private final TextView titleView;
	private final TextView contentTextView;
	private final Button closeButton;

	public TooltipDialog(final FenreNexActivity activity) {
		super(activity, android.R.style.Theme_Panel);
		
		setContentView(R.layout.g4a_tooltip);
		
		titleView = (TextView) findViewById(R.id.g4a_tooltipTitle);
		contentTextView = (TextView) findViewById(R.id.g4a_tooltipContent);
		closeButton = (Button) findViewById(R.id.g4a_closeButton);
		closeButton.setOnClickListener(this);
	}

	/**
	 * Fills both views; it can be called again to replace the text on a dialog that is already
	 * open.
	 */
	public void setTooltipContent(Tooltip tooltip) {
		Resources resources = getContext().getResources();
		String title = tooltip.getTitle(resources);
		String content = tooltip.getContent(resources);
		
		titleView.setText(title);
		contentTextView.setText(Html.fromHtml(content));
	}	
	
	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			dismiss();
		}
	}

}
