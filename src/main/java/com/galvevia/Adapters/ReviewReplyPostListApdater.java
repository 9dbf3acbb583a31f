/*
 * Draws each reply post as one TextView line: a display name, an "@", the post content and a
 * relative time. Separate colour spans cover each part, and the time also gets a fixed 30-pixel
 * size. The child TextView is kept in a ViewHolder tag.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Model.CircleReplyFloorPost;
import com.galvevia.R;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.Utility.TimeUtility;

public class ReviewReplyPostListApdater extends LoadMoreGroupedAdapter<CircleReplyFloorPost> {

	public ReviewReplyPostListApdater(Context context) {
		super(context);
	}
	
	private static class ViewHolder {
		public TextView contentView;
	}

	@Override
	public View getItemView(CircleReplyFloorPost item, View convertView,
			ViewGroup parent) {

		ViewHolder holder = null;

		// A recycled view with another id is not reused, so the tag read below is a ViewHolder set
		// when this layout was inflated.
		if (convertView == null || convertView.getId() != R.id.review_reply_post_item_view) {

			convertView = inflater.inflate(R.layout.review_reply_post_item_view, parent, false);

			holder = new ViewHolder();
			holder.contentView = (TextView) convertView
					.findViewById(R.id.content);
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		
		StringBuffer contentBuffer = new StringBuffer();
		String name;
		if (TextUtils.isEmpty(item.getUserName())) {
			name = HelperUtility.conversePhoneNumber(item.getUserPhoneNumber());
		} else {
			name = item.getUserName();
		}
		contentBuffer.append(name);
		// The content must have at least one character, and its first character is left out. The
		// span offsets below still add the full content length: they count " @" as two characters
		// where the text has three (" @ "), and the missing content character makes up the
		// difference.
		contentBuffer.append(" @ " + item.getContent().substring(1));
		String time = TimeUtility
				.getRelativeTimeRepresentation(context, item.getCreateTime());
		contentBuffer.append("   " + time);

		// Trace for a 3-character name and 4-character content: name at 0-2, " @ " at 3-5, three
		// content characters at 6-8, three spaces at 9-11 and the time from 12. This matches the
		// time span start 3+2+4+3 = 12.
		SpannableString ss = new SpannableString(contentBuffer.toString());
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.bg_green)), 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Colours only the "@" at index name.length()+1.
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.review_reply_post_at)), name.length() + 1,
				name.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Runs from the space after "@" to the end of the content at name.length()+2 plus the
		// content length.
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.text_black)), name.length() + 2, name.length() + 2
				+ item.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.text_light_black)), name.length() + 2
						+ item.getContent().length() + 3, name.length() + 2
						+ item.getContent().length() + 3 + time.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// AbsoluteSizeSpan with one int argument takes pixels, so the time's size does not scale
		// with screen density.
		ss.setSpan(new AbsoluteSizeSpan(30), name.length() + 2
				+ item.getContent().length() + 3, name.length() + 2
				+ item.getContent().length() + 3 + time.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.contentView.setText(ss);

		return convertView;
	}
}
