/*
 * Shows a ChoiceOption as a label-and-spinner row and keeps the spinner's selection in step with
 * the option's value. refresh rebuilds the adapter from the option's current choices, translating
 * each choice's toString() through the Translator, and then reselects the current value. Picking
 * an item writes the matching choice back into the option, and onChanged moves the selection to
 * whatever the option holds.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.fenrenex.android.R;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.android.view.G4ASpinner;
import org.fenrenex.android.view.ViewProvider;
import org.fenrenex.game.option.ChoiceOption;
import org.fenrenex.game.option.Option;
import org.fenrenex.game.option.OptionListener;
import org.fenrenex.annotation2.Marker;

public class OptionSpinner implements AdapterView.OnItemSelectedListener, ViewProvider, OptionListener {

	/**
	 * Supplies the label text, the dropdown prompt, and the display text for a choice's string
	 * form.
	 */
	public interface Translator extends Marker {

		public String label();

		public String prompt();

		public String item(String value);

	}

	private final LinearLayout layout;
	private final TextView label;
	private final Spinner spinner;
	private final ChoiceOption<?> option;
	private final Translator translator;
	private final Context context;
	private final Typeface typeface;

	public OptionSpinner(Context context, ChoiceOption<?> option,
			Map<String, Object> overrides, Translator translator,
			Typeface typeface) {
		super();
		this.context = context;
		this.option = option;
		this.translator = translator;
		this.typeface = typeface;

		this.layout = new LinearLayout(context);
		this.layout.setOrientation(LinearLayout.HORIZONTAL);

		this.label = new TextView(context);
		this.label.setText(translator.label());
		// Label and spinner both have weight 1, so they split the spare width; the label also gets
		// 4dp margins on each side.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		layoutParams.leftMargin = layoutParams.rightMargin = ResourceHelper
				.dpToPx(context.getResources(), 4);
		label.setLayoutParams(layoutParams);
		label.setTextColor(Color.WHITE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);

		this.spinner = new G4ASpinner(context);
		// The spinner has a fixed 40dp height, converted to pixels for the current screen density.
		int height = ResourceHelper.dpToPx(context.getResources(), 40);
		this.spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height, 1.0f));
		this.spinner.setPrompt(translator.prompt());
		this.spinner.setOnItemSelectedListener(this);

		this.layout.addView(this.label);
		this.layout.addView(this.spinner);
		refresh();
	}

	@Override
	public View asView() {
		return layout;
	}

	public void refresh() {
		List<?> list = option.getChoices();
		// The items keep the order of getChoices(), so an adapter position is also an index into
		// the choices.
		String[] items = new String[list.size()];
		for (int i = 0; i < list.size(); ++i) {
			items[i] = translator.item(list.get(i).toString());
		}
		ArrayAdapter<String> adapter = new OptionItemAdapter(context, R.layout.g4a_spinner_item, typeface, items);
		spinner.setAdapter(adapter);
		onChanged();
	}

	@Override
	public void onChanged() {
		// indexOf compares with equals; a value that is not among the choices gives -1, which is
		// passed to setSelection as is.
		int index = option.getChoices().indexOf(option.getValue());
		spinner.setSelection(index);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// ArrayAdapter returns the position as the item id, so id indexes the choices directly;
		// the raw Option cast lets a value of the wildcard type be set.
		Object value = option.getChoices().get((int)id);
		((Option)option).setValue(value);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
