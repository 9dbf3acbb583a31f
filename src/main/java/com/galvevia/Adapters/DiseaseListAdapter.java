/*
 * Shows each disease's name as a single text row in a grouped list.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.GroupedAdapter;
import com.galvevia.Model.Disease;
import com.galvevia.R;

public class DiseaseListAdapter extends GroupedAdapter<Disease> {
	public DiseaseListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(Disease e, View convertView, ViewGroup parent) {
		// Any recycled view is reused without an id check, and the text view is looked up on every
		// bind, with no holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.string_list_view_for_indexable_list, parent, false);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.text_view);
		textView.setText(e.getName());

		return convertView;
	}
}
