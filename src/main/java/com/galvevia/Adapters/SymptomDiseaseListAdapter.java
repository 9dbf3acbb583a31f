/*
 * Fills each disease row with the disease name from the symptom_disease_list_view layout, looking
 * up the TextView with findViewById on every call.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.GroupedAdapter;
import com.galvevia.Model.Disease;
import com.galvevia.R;

public class SymptomDiseaseListAdapter extends GroupedAdapter<Disease> {

	public SymptomDiseaseListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(Disease item, View convertView, ViewGroup parent) {
		
		// Any non-null recycled view is reused as is; GroupedAdapter.getView has already swapped
		// recycled title and footer views for null.
		if (convertView == null) convertView = inflater.inflate(R.layout.symptom_disease_list_view, parent, false);
		
		TextView titleView = (TextView) convertView.findViewById(R.id.title);
		titleView.setText(item.getName());
				
		return convertView;
	}

}
