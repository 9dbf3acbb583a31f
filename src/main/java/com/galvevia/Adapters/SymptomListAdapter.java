/*
 * Shows each symptom's name in a string_list_cell_plain row, inflating only when no recycled view
 * is passed.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.GroupedAdapter;
import com.galvevia.Model.Symptom;
import com.galvevia.R;

public class SymptomListAdapter extends GroupedAdapter<Symptom> {

	public SymptomListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(Symptom item, View convertView,
			ViewGroup parent) {
		// GroupedAdapter.getView passes null instead of a recycled view whose id is group_title or
		// group_footer.
		if (convertView == null) convertView = inflater.inflate(R.layout.string_list_cell_plain, parent, false);
		
		((TextView)convertView.findViewById(R.id.text_view)).setText(item.getName());
		return convertView;
	}

}
