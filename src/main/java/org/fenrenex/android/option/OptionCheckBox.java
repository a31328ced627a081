/*
 * Shows a BooleanOption as a horizontal row with a white label and a checkbox, and keeps the box
 * and the option in step in both directions. Ticking the box writes the new value into the option.
 * The row also registers as the option's listener, so onChanged copies the option's value back
 * onto the box. refresh uses the option's allowed choices to decide whether the box can be edited
 * at all.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.fenrenex.android.view.ViewProvider;
import org.fenrenex.game.option.BooleanOption;
import org.fenrenex.game.option.OptionListener;
import org.fenrenex.annotation2.Marker;

public class OptionCheckBox implements CompoundButton.OnCheckedChangeListener, ViewProvider,
		OptionListener {

	public interface Translator extends Marker {
		String label();
	}

	private final LinearLayout layout;
	private final TextView label;
	private final CheckBox checkBox;
	private final BooleanOption option;

	public OptionCheckBox(Context context, BooleanOption option,
			Map<String, Object> overrides, Translator translator) {
		super();
		this.option = option;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		checkBox = new CheckBox(context);
		label = new TextView(context);
		label.setText(translator.label());
		label.setTextColor(Color.WHITE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				18.0f);
		
		// The label's weight of 1 takes all spare width and pushes the weight-0 checkbox to the
		// right end, since the label is added first.
		checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
		label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		layout.addView(label);
		layout.addView(checkBox);

		option.addListener(this);

		// refresh runs after this listener is attached, so if refresh changes the box's state,
		// that value is written into the option.
		this.checkBox.setOnCheckedChangeListener(this);

		refresh();
	}

	@Override
	public View asView() {
		return layout;
	}

	public void refresh() {
		List<Boolean> allowed = option.getChoices();
		// A single allowed choice forces the box to that value and disables it. Otherwise exactly
		// two choices are expected, and the box mirrors the current value and stays editable.
		if (allowed.size() == 1) {
			checkBox.setChecked(allowed.get(0));
			checkBox.setEnabled(false);
		} else {
			assert allowed.size() == 2;
			checkBox.setChecked(option.getValue());
			checkBox.setEnabled(true);
		}
	}

	@Override
	public void onChanged() {
		// Copies the option's value onto the box; if that changes the box's state,
		// onCheckedChanged writes the same value back.
		checkBox.setChecked(option.getValue());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		option.setValue(isChecked);
	}

}
