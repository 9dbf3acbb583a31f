/*
 * Flattens an ordered list of groups into the single position space a ListView asks for, where
 * each group can give a title row, its data items and a footer row. ListGroup holds one group.
 * ListGroups keeps the groups in order and maps a flat position to a group and an offset by
 * summing group row counts, and GroupedAdapter answers the BaseAdapter calls from that mapping.
 * getView sends each position to getTitleView, getFooterView or the abstract getItemView, and
 * passes on a recycled view only when its id fits that kind of row. Every addGroup overload and
 * clear notify the list after changing data.
 */
package com.galvevia.Adapters.Base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 添加了对分组支持的基本List适配器，注意本Adapter没有实现任何基于view的细节，任何继承自本类的适
 * 配器需要重写该类的 getItemView 方法，否则无法使用。所有子类需要添加的内容应该都在
 * getItemView 方法中来设置和操作
 * 
 * 本适配器内部采用 ListGroups类来维护内部的数据和结构
 */
public abstract class GroupedAdapter<T> extends BaseListAdapter {
	
	/** ListGroup主要维持一个分组的信息，包括组名，尾部，tag，组内元素 */
	private static class ListGroup<T> {
		public String title;
		public String footer;
		public Object tag;
		public List<T> items;
		
		public ListGroup(String title, List<T> items, Object tag) {
			this(title, null, items, tag);
		}
		
		public ListGroup(String title, String footer, List<T> items, Object tag) {
			this.title = title;
			// A null list stays null and counts as zero rows; otherwise the items go into a new
			// ArrayList, so later adds or removes on the caller's list don't reach the adapter.
			if(items == null) this.items=null;
			else {
				this.items = new ArrayList<T>(items.size());
				this.items.addAll(items);
			}
			this.tag = tag;
			
			this.footer = footer;
		}
		
		public ListGroup(String title, List<T> items) {
			this(title, null, items, null);
		}

		public ListGroup(String title, String footer, List<T> items) {
			this(title, footer, items, null);
		}
		
		/**
		 * Rows this group takes in the flat list: title "A", three items and no footer give 1+3+0
		 * = 4; an empty title or footer adds no row.
		 */
		public int getCount() {
			return (hasTitle() ? 1 : 0) + (items==null ? 0 : items.size()) + (hasFooter() ? 1 : 0);
		}
		
		public int getItemCount() {
			return items.size();
		}
		
		/**
		 * position is relative to the group: with a title, three items and a footer, 0 is the
		 * title, 1 to 3 map to items 0 to 2, and 4 is the footer.
		 */
		public Object getItem(int position) {
			if (hasTitle() && position==0) return title;
			else if (hasFooter() && position==getCount()-1) return footer;
			else return items.get(getRealPosition(position));
		}
		
		@SuppressWarnings("unchecked")
		public void setItem(int position, Object obj) {
			// Title and footer rows hold strings, so writes to them are ignored; the cast to T is
			// unchecked, so the value's type is not checked here.
			if ((hasTitle() && position==0) || (hasFooter() && position==getCount()-1)) return;
			else items.set(getRealPosition(position), (T) obj);
		}
		
		public boolean hasTitle() {
			return !TextUtils.isEmpty(title);
		}
		
		public boolean hasFooter() {
			return !TextUtils.isEmpty(footer);
		}
		
		// 因为有可能包含头部，即title，需要得到去掉title的真实position
		public int getRealPosition(int position) {
			return hasTitle() ? position-1 : position;
		}
	}
	
	/** ListGroups 主要维持所有的ListGroup的列表 */
	public static class ListGroups<T> {
		
		/**
		 * Kept in insertion order; every flat position is resolved by walking this list from the
		 * start.
		 */
		private List<ListGroup<T>> groups;
		
		protected ListGroups() {
			groups = new LinkedList<ListGroup<T>>();
		}
		
		public int getGroupCount() {
			return groups.size();
		}
		
		public int getCount() {
			int count = 0;
			for(ListGroup<T> group : groups) count += group.getCount();
			return count;
		}
		
		public int getItemCount() {
			int count = 0;
			for(ListGroup<T> group : groups) count += group.getItemCount();
			return count;			
		}
		
		/**
		 * Subtracts each group's row count until the position falls inside a group, skipping
		 * groups of zero rows. With counts 4 and 3, position 4 leaves pos 0 at the second group,
		 * so that group's title flag decides.
		 */
		public boolean isTitle(int position) {
			boolean result = false;
			int pos = position;
			for(ListGroup<T> group : groups) {
				if(pos == 0 && group.getCount() > 0) {
					result = group.hasTitle();
					break;
				}
				if(pos < group.getCount()) break;
				pos -= group.getCount();
			}
			return result;
		}
		/**
		 * Same walk as isTitle, but tests the group's last row: with counts 4 and 3, position 6
		 * becomes 2 at the second group, its last index, so that group's footer flag decides.
		 */
		public boolean isFooter(int position) {
			boolean result = false;
			int pos = position;
			for(ListGroup<T> group : groups) {
				if(pos == group.getCount()-1) {
					result = group.hasFooter();
					break;
				}
				if(pos < group.getCount()-1) break;
				pos -= group.getCount();
			}
			return result;			
		}

		/**
		 * count is the running row total, and position-count+group.getCount() turns the flat
		 * position into an offset in the group. For example, counts 4 and 3 with position 5 give
		 * 5-7+3 = 1. Past the last row this returns null.
		 */
		public Object getItem(int position) {
			int count = 0;
			for(ListGroup<T> group : groups) {
				count += group.getCount();
				if(position < count) {
					return group.getItem(position-count+group.getCount());
				}
			}
			return null;
		}
		
		/**
		 * Uses the same offset as getItem and stops at the first matching group; a position past
		 * the end changes nothing.
		 */
		public void setItem(int position, Object obj) {
			int count = 0;
			for(ListGroup<T> group : groups) {
				count += group.getCount();
				if(position < count) {
					group.setItem(position-count+group.getCount(), obj);
					break;
				}
			}
		}
		/**
		 * Index of the group holding the flat position, or -1 past the last row.
		 */
		public int findGroup(int position) {
			int count = 0;
			int index = 0;
			for (ListGroup<T> group : groups) {
				count += group.getCount();
				if (position < count) return index; 
				index ++;
			}
			return -1;
		}
		
		// 根据三个项来添加组
		public void addGroup(String title, List<T> items, Object tag) {
			groups.add(new ListGroup<T>(title, items, tag));
		}
		
		public void addGroup(String title, List<T> items) {
			groups.add(new ListGroup<T>(title, items));
		}

		public void addGroup(String title, String footer, List<T> items) {
			groups.add(new ListGroup<T>(title, footer, items));
		}

		public void addGroup(String title, String footer, List<T> items, Object tag) {
			groups.add(new ListGroup<T>(title, footer, items, tag));
		}

		// 根据组ID获得一个Group
		public ListGroup<T> getGroup(int id) {
			return groups.get(id);
		}
		
		// 删除指定的组
		public void removeGroupAt(int id) {
			// Ids at or past the group count are ignored.
			if (id < groups.size()) groups.remove(id);
		}
		
		// 清空所有的组
		public void clear() {
			groups.clear();
		}
	}

	/**
	 * Sole store of group data; every position query of this adapter goes through it.
	 */
	protected ListGroups<T> items;
	
	public GroupedAdapter(Context context) {
		super(context);
		this.items = new ListGroups<T>();
	}
	
	/**
	 * 添加一个含有头部的组
	 * @param header 组头部的String
	 * @param items 组内的元素
	 * @param tag 组的tag
	 */
	public void addGroup(String header, List<T> items, Object tag) {
		this.items.addGroup(header, items, tag);
		// Each addGroup tells observers the data set is invalid, so the list rereads counts and
		// rows.
		this.notifyDataSetInvalidated();
	}
	
	/**
	 * 添加一个同时含有头部和尾部的组
	 * @param header 组头部的String
	 * @param footer 组尾部的String
	 * @param items 组内的元素
	 * @param tag 组的tag
	 */
	public void addGroup(String header, String footer, List<T> items,
			Object tag) {
		this.items.addGroup(header, footer, items, tag);
		this.notifyDataSetInvalidated();
	}
	
	/**
	 * 添加一个含有头部的组
	 * @param header 组头部的String
	 * @param items 组内的元素
	 */
	public void addGroup(String header, List<T> items) {
		this.items.addGroup(header, items);
		this.notifyDataSetInvalidated();
	}
	
	/**
	 * 添加一个同时含有头部和尾部的组
	 * @param header 组头部的String
	 * @param footer 组尾部的String
	 * @param items 组内的元素
	 */	
	public void addGroup(String header, String footer, List<T> items) {
		this.items.addGroup(header, footer, items);
		this.notifyDataSetInvalidated();
	}
	
	/**
	 * 删除一个组
	 * @param id 组的id
	 */
	public void removeGroupAt(int id) {
		// Unlike addGroup this sends no notification, so the list shows the removal only after a
		// later notify call.
		this.items.removeGroupAt(id);
	}
	
	/**
	 * 获取指定组的数组
	 * @param id 组的下标
	 * @return 该组下的数组
	 */
	public List<T> getGroupItems(int id){
		// Returns the group's own list, so edits made through it change the adapter's data without
		// notifying; it is null for a group added with null items.
		return items.groups.get(id).items;
	}
	
	/**
	 * 获取指定位置的item所在组的下标
	 * @param position
	 * @return 组的下标，找不到时返回 -1
	 */
	public int getGroupId(int position){
		return items.findGroup(position);
	}
	
	/**
	 * 获取一个组的tag
	 * @param id 组的下标
	 * @return 该组的tag
	 */
	public Object getGroupTag(int id) {
	    return items.getGroup(id).tag;
	}
	
	/* 获得组标题的String数组 */
	public String[] getGroups() {
		String[] groups = new String[items.getGroupCount()];
		// A null title becomes an empty string, so the array has one non-null entry per group.
		for(int i = 0; i<items.getGroupCount(); ++i) groups[i] = items.getGroup(i).title==null ? "" : items.getGroup(i).title;
		return groups;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled per position, which is how title and
		// footer rows are kept from being clicked.
		return false;
	}
	
	/* 判断指定位置的元素是否是可点击的，这里将组的头部也加入列表中，但是不能点击 */
	@Override
	public boolean isEnabled(int position) {
		return !(items.isTitle(position) || items.isFooter(position));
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
	public void setItem(int position, Object obj) {
		items.setItem(position, obj);
	}

	@Override
	public long getItemId(int position) {
		// The flat position doubles as the id, so a row's id shifts when groups before it are
		// added or removed.
		return position;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object info = getItem(position);
		View item_view;

		// 判断是组的标题还是组的元素
		if(items.isTitle(position)) {
			// Only a recycled view with the group_title id is reused for a title; any other is
			// swapped for null so getTitleView inflates a fresh one.
			item_view = (convertView!=null && convertView.getId()!=R.id.group_title ? null : convertView);
			item_view = getTitleView((String) info, item_view, parent);
		}
		else if(items.isFooter(position)) {
			item_view = (convertView!=null && convertView.getId()!=R.id.group_footer ? null : convertView);
			item_view = getFooterView((String) info, item_view, parent);
		}
		else {
			// Only views whose id is neither group_title nor group_footer reach getItemView;
			// others are replaced by null.
			item_view = getItemView((T) info, (convertView!=null && (convertView.getId()==R.id.group_title || convertView.getId() == R.id.group_footer) ? null : convertView), parent);
		}
		return item_view;
	}

	/**
	 * 获取指定数据，这里需要重写实现，因为不同的列表有不同的显示方式
	 * @param info Item 在组数据中的信息
	 * @param convertView 如果不是null，那么就是可以复用的view
	 * @param parent 父view
	 * @return View对象，显示在列表的指定位置上
	 */
	public abstract View getItemView(T info, View convertView, ViewGroup parent);
	
	/**
	 * 获取组头部的view
	 * @param title 头部信息
	 * @param convertView 如果不是null，那么就是可以复用的view
	 * @param parent 父view
	 * @return 头部的view对象
	 */
	protected View getTitleView(String title, View convertView, ViewGroup parent) {
		// An empty title gives a null view, though getView only calls this where isTitle holds,
		// which needs a non-empty title.
		if (title == null || title.length()==0) convertView = null;
		else {
			if (convertView == null) convertView = inflater.inflate(R.layout.list_group_title, parent, false);
			((TextView)convertView.findViewById(R.id.group_title)).setText(title);
		}
		return convertView;
	}
	
	protected View getFooterView(String footer, View convertView, ViewGroup parent) {
		if (footer == null || footer.length() == 0) convertView = null;
		else {
			// The footer layout's root itself is used as the TextView.
			if (convertView == null) convertView = inflater.inflate(R.layout.list_group_footer, parent, false);
			((TextView)convertView).setText(footer);
		}
		return convertView;
	}
	
	public void clear() {
		items.clear();
		this.notifyDataSetInvalidated();
	}
	
	public int getItemCount() {
		return items.getItemCount();
	}
	
	// 获取指定组在列表中的起始位置，即它之前所有组的行数之和
	public int getPositionForSection(int section) {
		// Sums the row counts of the groups before section: with counts 4 and 3, section 1 starts
		// at 4; a section at or past the group count gives the total row count.
		int pos = 0;
		for (int i = 0; i < items.getGroupCount(); i++) {
			if (i == section) break;
			pos += items.getGroup(i).getCount();
		}
		return pos;
	}
}
