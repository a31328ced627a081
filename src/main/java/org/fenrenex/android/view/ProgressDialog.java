/*
 * Panel-themed dialog built on ActivityDialog that inflates the progress layout and offers setters
 * for its title, its message text and whether the progress bar is indeterminate.
 */
package org.fenrenex.android.view;

import android.widget.ProgressBar;
import android.widget.TextView;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;

public class ProgressDialog extends ActivityDialog {

    private final TextView titleView;
    private final ProgressBar progressBar;
    private final TextView messageView;

    public ProgressDialog(FenreNexActivity activity) {
	super(activity, android.R.style.Theme_Panel);
	setContentView(R.layout.g4a_progress_dialog);
	titleView = (TextView) findViewById(R.id.g4a_progressDialogTitle);
	progressBar = (ProgressBar) findViewById(R.id.g4a_progressDialogProgress);
	messageView = (TextView) findViewById(R.id.g4a_progressDialogMessage);
    }

    /**
     * Writes the title into the layout's own title view instead of the dialog window's title.
     */
    @Override
    public void setTitle(int resourceId) {
	this.titleView.setText(resourceId);
    }

    public void setTitleText(String text) {
	titleView.setText(text);
    }

    public void setMessageText(String text) {
	messageView.setText(text);
    }

    public void setProgressIndeterminate(boolean on) {
	progressBar.setIndeterminate(on);
    }
}
