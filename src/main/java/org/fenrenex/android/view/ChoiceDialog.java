/*
 * Alert-style dialog built on ActivityDialog, with a title, a message, optional details, a slot
 * for extra content views and a caller-chosen number of equally wide buttons. The constructor
 * inflates the alert layout and applies the application typeface when one is set. It then creates
 * each button with an id looked up by an index-based name. A button press dismisses the dialog and
 * then reports the button's index to the listener given to setOnButtonClickListener.
 */
package org.fenrenex.android.view;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.ResourceHelper;

public class ChoiceDialog extends ActivityDialog implements View.OnClickListener {
    
    private final TextView titleView;
    private final TextView messageView;
    private final TextView detailsView;
    private final LinearLayout contentPanel;
    private final LinearLayout buttonPanel;
    private final Button[] buttons;
    
    private DialogInterface.OnClickListener clickListener;

    public ChoiceDialog(FenreNexActivity activity, int numberOfButtons) {
	super(activity, android.R.style.Theme_Panel);
	setContentView(R.layout.g4a_alert_dialog);

	titleView = (TextView) findViewById(R.id.g4a_alertDialogTitle);
	messageView = (TextView) findViewById(R.id.g4a_alertDialogMessage);
	detailsView = (TextView) findViewById(R.id.g4a_alertDialogDetails);
	contentPanel = (LinearLayout) findViewById(R.id.g4a_alertDialogContent);
	
	Typeface typeface = getGameApplication().getTypeface();
	
	if (typeface != null) {
	    titleView.setTypeface(typeface);
	    messageView.setTypeface(typeface);
	    detailsView.setTypeface(typeface);
	}
	
	buttonPanel = (LinearLayout) findViewById(R.id.g4a_alertDialogButtons);	
	ResourceHelper resourceHelper = new ResourceHelper(activity);
	buttons = new Button[numberOfButtons];
	for (int i = 0; i < numberOfButtons; i++) {
	    Button button = new G4AButton(activity);
	    if (typeface != null) {
		button.setTypeface(typeface);
	    }
	    buttons[i] = button;
	    // Ids are resolved by name (g4a_dialogButton0, g4a_dialogButton1, and so on), so each
	    // button can be found by its index.
	    button.setId(resourceHelper.getViewId("g4a_dialogButton" + i));
	    button.setOnClickListener(this);
	    // Zero width with weight 1 splits the panel's width evenly among the buttons.
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	    // Integer division shrinks the side margins as buttons are added: 1 button gets 12dp, 2
	    // get 6dp, 3 get 4dp, 5 get 2dp, and 13 or more get 0dp.
	    int margin = 12 / numberOfButtons;
	    
	    layoutParams.leftMargin= resourceHelper.dpToPx(margin);
	    layoutParams.rightMargin = resourceHelper.dpToPx(margin);
	    
	    button.setLayoutParams(layoutParams);
	    buttonPanel.addView(button);
	}
    }

    public void addContent(View view) {
	contentPanel.addView(view);
    }

    @Override
    public void setTitle(int resourceId) {
	this.titleView.setText(resourceId);
    }

    public void setTitleText(String text) {
	titleView.setText(text);
    }

    public void setMessageResource(int resourceId) {
	messageView.setText(resourceId);
    }

    public void setMessageText(String text) {
	messageView.setText(text);
    }

    public void setDetailsResource(int resourceId) {
	// Setting details also makes the details view visible.
	detailsView.setVisibility(View.VISIBLE);
	detailsView.setText(resourceId);
    }

    public void setButtonTextResource(int buttonIndex, int resourceId) {
	buttons[buttonIndex].setText(resourceId);
    }

    public void setButtonText(int buttonIndex, String text) {
	buttons[buttonIndex].setText(text);
    }

    @Override
    public void onClick(View v) {
        int i = 0;
        while (i < buttons.length) {
            if (v == buttons[i]) {
                // Dismissing first means the dialog is already closed when the listener runs with
                // the pressed index; with no listener set, a press only dismisses the dialog.
                this.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(this, i);
                }
                break;
            }
            i++;
        }
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
	clickListener = listener;
    }
        
}
