/*
 * Extends GroupedAdapter so that any position whose item is the shared EmptyObject or null is
 * drawn from the empty_view layout, while other positions use the parent's getView. It also adds
 * hasMore and isLoadingMore, two flags that are only stored here and are set false by the
 * constructor and by clear.
 */
package com.galvevia.Adapters.Base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.R;

/** 扩展 GroupedAdapter，将纯数据列表扩展为带有加载更多功能 */
public abstract class LoadMoreGroupedAdapter<T> extends GroupedAdapter<T> {
	
	/** 用来描述item为空的对象，显示为 empty view */
	public static class EmptyObject {
		
	}
	
	/** 用来描述item是refreshing对象 */
	public static class RefreshingObject {
		
	}
	
	/** 一个空的item对象 */
	private static EmptyObject emptyObject = new EmptyObject(); 
	
	private boolean hasMore;
	
	private boolean isLoadingMore;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isLoadingMore() {
		return isLoadingMore;
	}

	public void setLoadingMore(boolean isLoadingMore) {
		this.isLoadingMore = isLoadingMore;
	}

	public LoadMoreGroupedAdapter(Context context) {
		super(context);
		hasMore = false;
		isLoadingMore = false;
	}
	
	@Override
	public void clear() {
		// Both flags are reset before the groups are cleared and the list notified.
		hasMore = false;
		isLoadingMore = false;
		super.clear();
	}
	
	/* 判断指定位置的元素是否是可点击的，这里将组的头部也加入列表中，但是不能点击 */
	@Override
	public boolean isEnabled(int position) {
		// Only titles are excluded here, so footer rows count as enabled, unlike in
		// GroupedAdapter.
		return !items.isTitle(position);
	}


	/* 根据适配器的数据返回视图个数，包括数据元素和组的头部 */
	@Override
	public int getCount() {
		return items.getCount();
	}

	/* 获取指定位置 Item 的在组数据中的数据，如果是组的标题或尾部，那么返回对应的字符串 */
	@Override
	public Object getItem(int position) {
		return items.getItem(position);
	}
	
	/* 设置指定位置 Item 的在组数据中的数据，如果是组的标题，那么不能设置，这里的 position 是包括 header 的位置 */
	@Override
	public void setItem(int position, Object obj) {
		items.setItem(position, obj);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/* 根据 item 是否为 empty 来绘制view，如果 item 为空对象，那么就绘制为 empty view */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The identity test against emptyObject, then the null test, send placeholder positions to
		// empty_view; a position past the last row also yields null and is drawn that way. A
		// recycled view is reused for it only when its id is empty_view.
		Object info = getItem(position);
		View item_view;

		// 判断是否为空对象
		if(info == emptyObject || info == null) {
		    // empty 对象或者 null 对象，统一用 empty 绘制
			if (convertView!=null && convertView.getId()==R.id.empty_view) item_view = convertView;
			else item_view = inflater.inflate(R.layout.empty_view, parent, false);
		}
		else {
			// Real items, titles and footers are drawn by GroupedAdapter.getView.
			item_view = super.getView(position, convertView, parent);
		}		
		return item_view;
	}
	
	@Override
	protected View getTitleView(String title, View convertView, ViewGroup parent) {
		// Unlike the parent, the text is set on the inflated root itself, so list_group_title's
		// root is used as the TextView.
		if (title == null || title.length()==0) convertView = null;
		else {
			if (convertView == null) convertView = inflater.inflate(R.layout.list_group_title, parent, false);
			((TextView)convertView).setText(title);
		}
		return convertView;
	}
}
