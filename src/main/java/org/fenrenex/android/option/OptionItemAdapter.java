/*
 * An ArrayAdapter of strings that applies one given typeface to every item view. The closed
 * spinner's view gets only the typeface. Dropdown rows are inflated from the same item resource,
 * then given 14dp padding, 18dp text and a dark grey background.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.fenrenex.android.util.ResourceHelper;

public class OptionItemAdapter extends ArrayAdapter<String> {

	private final Typeface typeface;

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getDropDownItemView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	public OptionItemAdapter(Context context, int textViewResourceId, Typeface typeface, String[] items) {
		super(context, textViewResourceId, items);
		this.typeface = typeface;
	}

	/**
	 * The cast requires the item resource's root to be a TextView.
	 */
	public TextView getItemView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView)super.getView(position, convertView, parent);
		view.setTypeface(typeface);
		return view;
	}

	public TextView getDropDownItemView(int position, View convertView, ViewGroup parent) {
		// super.getView is used rather than the dropdown inflater, so the dropdown rows reuse the
		// item resource passed to the constructor.
		TextView view = (TextView)super.getView(position, convertView, parent);
		int padding = ResourceHelper.dpToPx(getContext().getResources(), 14);
		view.setPadding(padding, padding, padding, padding);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				18.0f);
		view.setTypeface(typeface);
		view.setBackgroundColor(0xFF333333);
		return view;
	}


}
