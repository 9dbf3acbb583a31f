/*
 * Base adapter that keeps the Context and a LayoutInflater for subclasses, plus helpers that
 * inflate a layout and register it as a ListView header or footer.
 */
package com.galvevia.Adapters.Base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

/** 抽象的列表适配器 */
public abstract class BaseListAdapter extends BaseAdapter {
	
	protected Context context;
	protected LayoutInflater inflater;
	
	/** 构造方法，初始化 Context 等内部变量 */
	public BaseListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/** 创建 Header View */
	public View createHeaderView(int header_layout_resource, ListView listView) {
		// The list is passed as parent but not attached, so the layout's params resolve while
		// addHeaderView does the adding.
		View view = inflater.inflate(header_layout_resource, listView, false);
		listView.addHeaderView(view);		
		return view;
	}

	/** 创建 Footer View */	
	public View createFooterView(int footer_layout_resource, ListView listView) {
		View view = inflater.inflate(footer_layout_resource, listView, false);
		listView.addFooterView(view);
		return view;
	}
}
