/*
 * Builds a vertical list of editor rows, one per option supplied by an OptionSource, and exposes
 * that list as a single view. The constructor walks the option list in order. Each BooleanOption
 * becomes an OptionCheckBox and each ChoiceOption an OptionSpinner, and each is set up with the
 * Translator entry looked up under the option's name. Any other option type stops construction
 * with a RuntimeException. Every row is stretched to the container's width and keeps its own
 * height.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

import org.fenrenex.android.view.ViewProvider;
import org.fenrenex.game.option.BooleanOption;
import org.fenrenex.game.option.ChoiceOption;
import org.fenrenex.game.option.Named;
import org.fenrenex.game.option.OptionSource;
import org.fenrenex.annotation2.Marker;

public class AndroidOptionsEditor implements ViewProvider {

	public final Object lock = new Object();

	public final Object missingValue = new Object();

	/**
	 * Hands out the per-option text translators, keyed by option name; it is queried once per
	 * option while the editor is being built.
	 */
	public interface Translator extends Marker {

		public OptionCheckBox.Translator booleanEditor(String option);

		public OptionSpinner.Translator listEditor(String option);

	}

	private final OptionSource options;

	private final LinearLayout container;

	private final Context context;

	private final Typeface typeface;

	/**
	 * All rows are created here, so asView returns a complete container as soon as construction
	 * ends; the typeface is passed only to spinner rows.
	 */
	public AndroidOptionsEditor(Context context, OptionSource options,
			Map<String, Object> overrides, Translator translator,
			Typeface typeface) {
		this.context = context;
		this.options = options;
		this.typeface = typeface;
		this.container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		for (Named option : options.getOptionList()) {
			addOption(option, overrides, translator);
		}
	}

	private void addOption(Named option, Map<String, Object> overrides,
			Translator translator) {
		if (option instanceof BooleanOption) {
			addCheckBox((BooleanOption) option, overrides,
					translator.booleanEditor(option.getName()));
		} else if (option instanceof ChoiceOption<?>) {
			// The check is by identity against this instance's own missingValue object, so an
			// equal-looking value does not match; an absent key gives null and the option still
			// gets a spinner.
			if (overrides.get(option.getName()) == missingValue) {
				rejectListOption((ChoiceOption<?>) option, overrides, translator);
			} else {
				addSpinner((ChoiceOption<?>) option, overrides,
						translator.listEditor(option.getName()));
			}
		} else {
			throw new RuntimeException("Option editor type not supported: "
					+ option);
		}
	}

	private void addCheckBox(BooleanOption option,
			Map<String, Object> overrides,
			OptionCheckBox.Translator translator) {

		OptionCheckBox checkBox = new OptionCheckBox(context, option, overrides,
				translator);
		addEditorView(checkBox);
	}

	private void rejectListOption(ChoiceOption<?> option,
			Map<String, Object> overrides, Marker translator) {
		throw new UnsupportedOperationException();
	}

	private void addSpinner(ChoiceOption<?> option,
			Map<String, Object> overrides, OptionSpinner.Translator translator) {
		OptionSpinner spinner = new OptionSpinner(context, option, overrides,
				translator, typeface);
		addEditorView(spinner);
	}

	private void addEditorView(ViewProvider provider) {
		View view = provider.asView();
		// Each row fills the container's width and is only as tall as its content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		container.addView(view);
	}


	@Override
	public View asView() {
		return container;
	}

}
