/*
 * Turns one DiseaseDetail into a static list of titled sections followed by a bottom spacer row.
 * The constructor copies each non-empty text field, in a fixed order, into parallel title and
 * content lists, so index i of both lists describes the same section, and getView reads them by
 * position.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.BaseListAdapter;
import com.galvevia.Model.DiseaseDetail;
import com.galvevia.R;

import java.util.ArrayList;

public class LocalDiseaseDetailAdapter extends BaseListAdapter {
	
	/**
	 * Kept index-aligned with contentList; a field that is empty or null adds to neither list.
	 */
	private ArrayList<String> titleList = new ArrayList<>();
	private ArrayList<String> contentList = new ArrayList<>();

	public LocalDiseaseDetailAdapter(Context context, DiseaseDetail diseaseDetail) {
		super(context);
		
		if(!TextUtils.isEmpty(diseaseDetail.getYuanYin())) {
			titleList.add("原因");
			contentList.add(diseaseDetail.getYuanYin());
		}
		if(!TextUtils.isEmpty(diseaseDetail.getLinChuang())) {
			titleList.add("临床表现");
			contentList.add(diseaseDetail.getLinChuang());
		}
		if(!TextUtils.isEmpty(diseaseDetail.getZhiLiao())) {
			titleList.add("治疗方法");
			contentList.add(diseaseDetail.getZhiLiao());
		}
		if(!TextUtils.isEmpty(diseaseDetail.getZhenDuan())) {
			titleList.add("诊断及鉴别诊断");
			contentList.add(diseaseDetail.getZhenDuan());
		}
		if(!TextUtils.isEmpty(diseaseDetail.getBingFa())) {
			titleList.add("并发症");
			contentList.add(diseaseDetail.getBingFa());
		}
	}

	// One extra row for the bottom spacer view
	@Override
	public int getCount() {
		return titleList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Example: with two non-empty fields the count is 3, so positions 0 and 1 are sections and
		// position 2 is the spacer, which is inflated anew on each call; larger positions get an
		// empty view instead of indexing the lists.
		if(position >= getCount()) {
			view = inflater.inflate(R.layout.empty_view, parent, false);
		} else if(position == getCount() - 1) {
			view = inflater.inflate(R.layout.empty_bottom_view, parent, false);
		} else {
			// The spacer layouts have other ids, so a recycled spacer is never reused as a section
			// row.
			if (view == null || view.getId() != R.id.local_disease_item_view) {
				view = inflater.inflate(R.layout.local_disease_item_view, parent, false);
			}

			TextView titleView = (TextView) view.findViewById(R.id.title);
			titleView.setText(titleList.get(position));
			
			TextView contentView = (TextView) view.findViewById(R.id.content);
			// Content is parsed as HTML, so markup in the field renders as styled text instead of
			// showing literally.
			contentView.setText(Html.fromHtml(contentList.get(position)));
		}

		return view;
	}

}
