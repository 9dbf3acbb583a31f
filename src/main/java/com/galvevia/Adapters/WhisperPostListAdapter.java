/*
 * Binds a whisper post to a row showing the user's name, its first character as a badge, the
 * content, a relative time and a hot count. Child views are kept in a ViewHolder tag on views
 * inflated here. The badge background is one of four drawables, picked by the post id modulo 4.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Model.WhisperPost;
import com.galvevia.R;
import com.galvevia.Utility.TimeUtility;

public class WhisperPostListAdapter extends LoadMoreGroupedAdapter<WhisperPost> {

	public WhisperPostListAdapter(Context context) {
		super(context);
	}
	
	private static class ViewHolder {
	    public TextView nameLogoView;
	    public TextView nameView;
	    public TextView timeView;
	    public TextView contentView;
	    public View hotView;
	    public TextView hotNumView;
	}

	@Override
	public View getItemView(WhisperPost item, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled views with another id are not reused, so the tag cast below gets a ViewHolder.
		if (convertView == null || convertView.getId()!=R.id.whisper_post_item_view) {
		    convertView = inflater.inflate(R.layout.whisper_post_item_view, parent, false);
		    holder = new ViewHolder();
		    holder.nameLogoView = (TextView)  convertView.findViewById(R.id.name_logo);
		    holder.nameView = (TextView) convertView.findViewById(R.id.name);
		    holder.timeView = (TextView) convertView.findViewById(R.id.time);
		    holder.contentView = (TextView) convertView.findViewById(R.id.content);
		    holder.hotView = convertView.findViewById(R.id.hot_view);
		    holder.hotNumView = (TextView) convertView.findViewById(R.id.hot_num);
		    convertView.setTag(holder);
        }
		
		holder = (ViewHolder) convertView.getTag();
		holder.contentView.setText(item.content);
		holder.timeView.setText(TimeUtility.getRelativeTimeRepresentation(context, item.time));
		// userName must have at least one character for substring(0, 1).
		holder.nameLogoView.setText(item.userName.substring(0, 1));
		holder.nameView.setText(item.userName);
		
		
		// postId must parse as an int; for example "6" gives 6 % 4 = 2 and the
		// self_check_male_icon drawable.
		int id = Integer.parseInt(item.postId);
		switch (id % 4) {
		case 0:
			holder.nameLogoView.setBackgroundResource(R.drawable.self_check_symptom_icon);
			break;
		case 1:
			holder.nameLogoView.setBackgroundResource(R.drawable.self_check_disease_icon);
			break;
		case 2:
			holder.nameLogoView.setBackgroundResource(R.drawable.self_check_male_icon);
			break;
		case 3:
			holder.nameLogoView.setBackgroundResource(R.drawable.self_check_female_icon);
			break;
		// Java's % keeps the sign, so a negative id such as -5 gives -1 and lands here.
		default: 
			holder.nameLogoView.setBackgroundResource(R.drawable.self_check_symptom_icon);
			break;
		}
		
		// An empty count or "0" hides the hot view with INVISIBLE, which keeps its space in the
		// row.
		if (TextUtils.isEmpty(item.hotNum) || item.hotNum.equals("0")) holder.hotView.setVisibility(View.INVISIBLE);
		else {
			holder.hotView.setVisibility(View.VISIBLE);
			holder.hotNumView.setText(item.hotNum);
		}
		
		return convertView;
	}
}
