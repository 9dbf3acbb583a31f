/*
 * Fills rows of recommended_article_item_view with an article's picture, title, read count and the
 * start of its content, for a grouped list that loads more. Child views are looked up once per
 * inflated row and kept in the view's tag, and any row from another layout is replaced.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Model.RecommendedArticle;
import com.galvevia.R;
import com.galvevia.View.WebImageView;

public class RecommendedArticleListAdapter extends LoadMoreGroupedAdapter<RecommendedArticle>
{
	private static class ViewHolder
	{
		WebImageView imageView;
		TextView titleView;
		TextView readCountView;
        TextView contentView;
	}
	
	public RecommendedArticleListAdapter(Context context)
	{
		super(context);
	}

	@Override
	public View getItemView(RecommendedArticle item,
			View convertView, ViewGroup parent)
	{
		View view = convertView;

        // Only rows inflated from this layout carry a holder of this type, so any other
        // convertView is discarded.
        if ( view == null || view.getId() != R.id.recommended_article_item_view)
        {
        	view = inflater.inflate(R.layout.recommended_article_item_view, parent, false);

        	ViewHolder holder = new ViewHolder();
        	holder.imageView = (WebImageView)view.findViewById(R.id.image);
			holder.titleView = (TextView)view.findViewById(R.id.title);
			holder.readCountView = (TextView)view.findViewById(R.id.read_count);
            holder.contentView = (TextView)view.findViewById(R.id.content);

			view.setTag(holder);
		}

        ViewHolder holder = (ViewHolder)view.getTag();
        // Dropping the old drawable prevents a reused row from showing another article's image;
        // the row stays blank when imageUrl is empty.
        holder.imageView.setImageDrawable(null);
        if (!TextUtils.isEmpty(item.imageUrl))
        {
        	holder.imageView.setNeedEncrypt(false);
        	holder.imageView.setIsRefresh(false);
        	holder.imageView.setIsShowAnimation(false);
        	
	        holder.imageView.setImageURL(item.imageUrl);
	        
	        ImageLoader.getInstance(context).showImage(holder.imageView);	        
        }

		holder.titleView.setText(item.title);
		holder.readCountView.setText(String.format("%s 人阅读", item.readCount));
        // Takes at most 20 characters, trims the surrounding whitespace and always appends "...";
        // for example, "  abc" becomes "abc...".
        holder.contentView.setText(item.content.substring(0, Math.min(20, item.content.length())).trim()+"...");
		return view;
	}
}
