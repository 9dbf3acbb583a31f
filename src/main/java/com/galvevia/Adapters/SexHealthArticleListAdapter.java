/*
 * Shows each article row as a title plus a read marker that is visible only for read articles. A
 * recycled view is reused only when it carries this layout's id, and the child views are kept in a
 * ViewHolder tag.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Model.SexHealthArticle;
import com.galvevia.R;

public class SexHealthArticleListAdapter extends LoadMoreGroupedAdapter<SexHealthArticle> {

	public SexHealthArticleListAdapter(Context context) {
		super(context);
	}
	
	private static class ViewHolder {
	    public TextView titleView;
	    public TextView isReadView;
	}

	@Override
	public View getItemView(SexHealthArticle item, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null || convertView.getId()!=R.id.sex_health_article_item_view) {
		    convertView = inflater.inflate(R.layout.sex_health_article_item_view, parent, false);
		    holder = new ViewHolder();
		    holder.titleView = (TextView) convertView.findViewById(R.id.title);
		    holder.isReadView = (TextView)  convertView.findViewById(R.id.is_read);
		    convertView.setTag(holder);
        }
		
		holder = (ViewHolder) convertView.getTag();
		holder.titleView.setText(item.title);
		
		if (item.isRead) {		
			holder.isReadView.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE rather than GONE keeps the marker's space, so the row lays out the same
			// for read and unread articles.
			holder.isReadView.setVisibility(View.INVISIBLE);	
		}
		
		return convertView;
	}



}
