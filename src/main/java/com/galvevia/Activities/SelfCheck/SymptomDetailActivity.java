/*
 * Shows the diseases linked to one symptom, read from the local database, and opens a disease's
 * local detail page when a row is tapped. onCreate reads the symptom id from the intent extras,
 * queries the database helper once, and showSymptom puts the whole result into the adapter as one
 * untitled group.
 */
package com.galvevia.Activities.SelfCheck;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galvevia.Activities.Base.MXingActivity;
import com.galvevia.Adapters.DiseaseListAdapter;
import com.galvevia.Db.DatabaseHelper;
import com.galvevia.Model.Disease;
import com.galvevia.R;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.View.CommonListView;

import java.util.List;

//Purpose: 症状详情 -> 可能的疾病列表
public class SymptomDetailActivity extends MXingActivity {
	//Extras KEY
	public static final String EXTRAS_SYMPTOM_NAME_KEY = "symptomName";
	public static final String EXTRAS_SYMPTOM_ID_KEY = "symptomId";
	
	//Adapter
	private DiseaseListAdapter adapter;
	
	//Variables
	private String symptomName; //传入症状名字
	/**
	 * Key for the database lookup; taken from the extras, and 0 if the key is absent.
	 */
	private int symptomId;  //传入症状ID
	private List<Disease> diseaseList = null;
	
	//============================================================================================
	// Override Functions
	//============================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.symptom_detail_view);
		
		Bundle extras = this.getIntent().getExtras();
		this.symptomName = extras.getString(EXTRAS_SYMPTOM_NAME_KEY);
		this.symptomId = extras.getInt(EXTRAS_SYMPTOM_ID_KEY);
		navigationBar.setTitle(this.getString(R.string.possible_disease));
		
		adapter = new DiseaseListAdapter(this);
		// The list view gets the adapter before any data exists; showSymptom fills it and
		// notifyDataSetChanged redraws it.
		CommonListView commonListView = new CommonListView(this, null);
		commonListView.getListView().setAdapter(adapter);
		commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition resolves the row through the list view, and rows that are not
				// a Disease are ignored.
				Object obj = parent.getItemAtPosition(position);
				if(obj instanceof Disease){
					Disease disease = (Disease)obj;
					ActivityUtility.gotoLocalDiseaseDetail(SymptomDetailActivity.this, disease.getId(), disease.getName());
				}
			}
		});
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
		diseaseList = dbHelper.getNewDiseasesBySymptom(symptomId);
	
		showSymptom();
	}
	
	//============================================================================================
	// Functions
	//============================================================================================
	private void showSymptom(){
		// Clearing first lets this run again without duplicating rows.
		adapter.clear();
		adapter.addGroup("", diseaseList);
		adapter.notifyDataSetChanged();		
	}
}
