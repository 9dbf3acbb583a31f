/*
 * Lets one list show several BaseListAdapter sections back to back and hands count, item, id,
 * enabled state and view creation to the section that owns a position. Sections keep their
 * insertion order, and counts are summed afresh on every call, so no stored offsets can fall out
 * of date.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galvevia.Adapters.Base.BaseListAdapter;

import java.util.LinkedList;

/**
 * Concatenates several adapters into one list; positions are mapped to the
 * owning sub-adapter by subtracting the counts of the preceding ones.
 */
public class MultiSectionBaseAdapter extends BaseListAdapter {

	private LinkedList<BaseListAdapter> adapterList = new LinkedList<BaseListAdapter>();

	public MultiSectionBaseAdapter(Context context) {
		super(context);
	}

	public void addAdapter(BaseListAdapter adapter) {
		adapterList.add(adapter);
		notifyDataSetChanged();
	}
	
	/**
	 * The index follows LinkedList.add, so a value below 0 or above the number of sections throws
	 * IndexOutOfBoundsException.
	 */
	public void insertAdapter(BaseListAdapter adapter, int index) {
		adapterList.add(index, adapter);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int totleCount = 0;
		for (int i = 0; i < adapterList.size(); i++) {
			totleCount += adapterList.get(i).getCount();
		}
		return totleCount;
	}

	@Override
	public Object getItem(int position) {
		int tempPosition = position;
		for (int i = 0; i < adapterList.size(); i++) {
			// Example: with sections of 3 and 5 rows, position 4 fails the first test, drops to 1,
			// and is served as row 1 of the second section; positions past the total fall through
			// to null.
			if (tempPosition < adapterList.get(i).getCount()) {
				return adapterList.get(i).getItem(tempPosition);
			} else {
				tempPosition -= adapterList.get(i).getCount();
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		int tempPosition = position;
		for (int i = 0; i < adapterList.size(); i++) {
			if (tempPosition < adapterList.get(i).getCount()) {
				return adapterList.get(i).getItemId(tempPosition);
			} else {
				tempPosition -= adapterList.get(i).getCount();
			}
		}
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		int tempPosition = position;
		for (int i = 0; i < adapterList.size(); i++) {
			if (tempPosition < adapterList.get(i).getCount()) {
				return adapterList.get(i).isEnabled(tempPosition);
			} else {
				tempPosition -= adapterList.get(i).getCount();
			}
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int tempPostion = position;
		for (int i = 0; i < adapterList.size(); i++) {
			if (tempPostion < adapterList.get(i).getCount()) {
				// convertView is passed on unchanged even when another section produced it, so
				// each section has to check the recycled view's type itself, as the id checks in
				// the item adapters do.
				return adapterList.get(i).getView(tempPostion, convertView, parent);
			} else {
				tempPostion -= adapterList.get(i).getCount();
			}
		}
		return null;
	}
}
