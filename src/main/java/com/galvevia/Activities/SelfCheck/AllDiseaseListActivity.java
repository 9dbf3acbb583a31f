/*
 * Loads every disease from the local database, sorts the diseases by first pinyin letter and then
 * by name order, and shows them in an indexable list grouped under each letter. Tapping a disease
 * opens its local detail screen. onCreate builds the list view and calls loadDiseaseList, which
 * reads the rows and hands them to showDiseaseList for sorting, grouping and display. onDestroy
 * asks the database helper to release the disease data.
 */
package com.galvevia.Activities.SelfCheck;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galvevia.Activities.Base.MXingActivity;
import com.galvevia.Adapters.Base.GroupedAdapter;
import com.galvevia.Adapters.DiseaseListAdapter;
import com.galvevia.Db.DatabaseHelper;
import com.galvevia.Model.Disease;
import com.galvevia.R;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.PinyinUtility;
import com.galvevia.View.CommonListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class AllDiseaseListActivity extends MXingActivity {
	
	public enum Mode {
		Normal,
		Search,
		DirectSearch
	}
	
	/**
	 * mode is not reassigned anywhere in this class, so showDiseaseList always takes its Normal
	 * branch and builds letter groups.
	 */
	private Mode mode = Mode.Normal;

	private CommonListView commonListView;
	private DatabaseHelper dbHelper;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.all_disease_list_view);
		
		navigationBar.setTitle("性健康疾病库");
		commonListView = new CommonListView(this, null);
        commonListView.getListView().setIndexableEnabled(true);
		commonListView.getListView().setFocusable(true);
		dbHelper = DatabaseHelper.getInstance(this);
		
		loadDiseaseList();
		
		commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The instanceof check means a tap only opens a detail screen when the row's item
				// is a Disease.
				Object obj = parent.getItemAtPosition(position);
				if (obj instanceof Disease) {
					Disease disease = (Disease)obj;
					ActivityUtility.gotoLocalDiseaseDetail(AllDiseaseListActivity.this, disease.getId(), disease.getName());
				}
			}
		});
	}
	
	private void loadDiseaseList() {
		try {
			List<Disease> diseases;
			diseases = dbHelper.getNewAllDisaese();
			
			showDiseaseList(diseases);
		} catch (Exception ex) {
		}
	}
	
	private void showDiseaseList(List<Disease> diseases) {
		
		// sort by first pinyin letter, then by name order
		Collections.sort(diseases, new Comparator<Disease>() {
			@Override
			public int compare(Disease object1, Disease object2) {
				// The capital is worked out only on first comparison and stored on the Disease, so
				// later comparisons of the same object reuse it.
				if (object1.getCapital() == null) {
					object1.setCapital(PinyinUtility.firstPinyinLetter(object1.getName()));
				}
				if (object2.getCapital() == null) {
					object2.setCapital(PinyinUtility.firstPinyinLetter(object2.getName()));
				}
				int py = object1.getCapital().compareTo(object2.getCapital());
				if (py == 0) {
					// Ties on the letter fall back to nameOrder. For example, two "A" diseases
					// with nameOrder 3 and 5 give 3 - 5 = -2, so the first sorts ahead.
					py = object1.getNameOrder() - object2.getNameOrder();
				}
				return py;
			}
		});
		
		GroupedAdapter<Disease> adapter = null;
		if (mode == Mode.Normal) {
			
			adapter = new DiseaseListAdapter(this);
			
			if (diseases.size() > 0) {
				LinkedList<Disease> listObj = new LinkedList<Disease>();
				// Sorting puts equal letters next to each other, so one pass can cut the list
				// wherever the letter changes.
				String capital = PinyinUtility.firstPinyinLetter(diseases.get(0).getName()); 
				listObj.add(diseases.get(0));
				
				for (int i = 1; i < diseases.size(); ++i) {
					String curCapital = PinyinUtility.firstPinyinLetter(diseases.get(i).getName()); 
					if (capital.equals(curCapital)) {
						listObj.add(diseases.get(i));
						continue;
					}
					
					// A letter change closes the current group. For example, letters A, A, B add
					// group A with two diseases here and start a new group holding the B disease.
					adapter.addGroup(capital, listObj);
					listObj.clear();
					listObj.add(diseases.get(i));
					capital = curCapital; 
				}
				
				// The last group is never closed inside the loop, so it is added here.
				if (listObj.size() > 0) {
					adapter.addGroup(capital, listObj);
				}
			}
		}
		
		commonListView.getListView().setAdapter(adapter);
		// A non-empty adapter sets the list to idle; otherwise the empty state shows the
		// no_content message.
		if (adapter.getCount() > 0)
			commonListView.setStatus(CommonListView.ListStatus.IDLE);
		else
			commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.releaseAllDiseases();
	}
}
