/*
 * Game message panel that shows a line of text above or beside a row of up to eight buttons, and
 * turns a button press into an event dispatched on its element. Each button index pairs with the
 * same index in the choices array, and getEvent exposes that pairing. Setting any message hides
 * every button, and a press clears the message before dispatching. A wrapper holds the button
 * panel together with an invisible dummy button, so the row keeps one button's height even when
 * every button is gone.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenrenex.game.b.event.Element;
import org.fenrenex.game.b.event.Event;
import org.fenrenex.game.b.event.Source;

public class AndroidGameDialog extends LinearLayout implements ViewProvider,
		Source {

	private TextView messageView;
	private LinearLayout buttonPanel;
	private GridLayout buttonGrid;
	private Button[] buttons;
	private Button dummyButton;
	private Element element;

	private Event[] choices;

	public AndroidGameDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);

	}

	private void initViews(Context context) {
		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		addView(messageView);

		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonClicked(v);
			}
		};

		FrameLayout buttonWrapper = new FrameLayout(context);
		buttonPanel = new LinearLayout(context);
		buttonPanel.setOrientation(VERTICAL);
		buttonPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonGrid = new GridLayout(context);
		buttonGrid.setColumns(0);

		// A fixed pool of eight buttons is made once and reused; they are shown or hidden rather
		// than recreated, and GONE ones take no cell in the grid.
		buttons = new Button[8];
		for (int i = 0; i < buttons.length; i++) {
			Button b = new Button(context);
			buttons[i] = b;
			b.setOnClickListener(clickListener);
			buttonGrid.addView(b);
		}
		buttonPanel.addView(buttonGrid);

		buttons[0].setText("Ok");

		buttonWrapper.addView(buttonPanel);

		// invisible one pixel wide button that keeps the wrapper at least as
		// tall as a button
		dummyButton = new Button(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				this.setMeasuredDimension(1, this.getMeasuredHeight());
			}
		};
		dummyButton.setText("Dummy");
		dummyButton.setVisibility(View.INVISIBLE);
		dummyButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		buttonWrapper.addView(dummyButton);

		addView(buttonWrapper);

		updateLayout();
	}

	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		// The base constructor calls this before initViews has made the children; initViews
		// lays them out itself.
		if (messageView != null) {
			updateLayout();
		}
	}

	private void updateLayout() {
		// Horizontally, the message takes the width left over by the buttons (weight 1) and the
		// panel wraps its buttons; vertically, the message is centred across the full width and
		// the grid wraps its content, so the panel's CENTER_HORIZONTAL gravity centres the
		// buttons.
		if (getOrientation() == HORIZONTAL) {
			messageView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			buttonPanel.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		} else {
			messageView.setGravity(Gravity.CENTER);
			messageView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
			buttonPanel.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			buttonGrid.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setMessage(String msg) {
		messageView.setText(msg);
		hideButtonsFrom(0);
		requestLayout();
	}

	private void hideButtonsFrom(int i) {
		while (i < buttons.length) {
			// GONE rather than INVISIBLE, so GridLayout gives hidden buttons no cell; for example,
			// hideButtonsFrom(2) leaves buttons 0 and 1 as they were.
			buttons[i++].setVisibility(View.GONE);
		}

	}

	void onButtonClicked(Object sender) {
		// Only the first choices.length buttons are checked, matched by identity; the message is
		// cleared, which hides all buttons, before the matching choice is dispatched on the
		// element.
		for (int i = 0; i < choices.length; i++) {
			if (buttons[i] == sender) {
				clearMessage();
				element.dispatch(choices[i]);
				break;
			}
		}
	}

	public void clearMessage() {
		setMessage("");
	}

	@Override
	public Element getElement() {
		return element;
	}

	@Override
	public Event getEvent(int index) {
		return choices[index];
	}

	@Override
	public View asView() {
		return this;
	}
}
