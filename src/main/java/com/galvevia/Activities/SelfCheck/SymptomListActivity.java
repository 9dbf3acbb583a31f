/*
 * Builds an alphabetical, indexable list of all symptoms from the local database and opens a
 * symptom's detail page on tap. onCreate sets the list up in an empty state. loadSymptomList then
 * reads every symptom, and showSymptoms sorts them by the first pinyin letter of the name, breaks
 * ties by name order, and cuts the sorted list into one adapter group per letter.
 */
package com.galvevia.Activities.SelfCheck;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galvevia.Activities.Base.MXingActivity;
import com.galvevia.Adapters.SymptomListAdapter;
import com.galvevia.Db.DatabaseHelper;
import com.galvevia.Model.Symptom;
import com.galvevia.R;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.PinyinUtility;
import com.galvevia.View.CommonListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

//Purpose :  症状列表即疾病症状列表界面
public class SymptomListActivity extends MXingActivity {
	
	//Extras Keys
	public static final String BODYPART_KEY = "bodyPart";
	public static final String GENDER_KEY = "gender";
	
	//UI
	private CommonListView commonListView;
	
	//Adapter
	private SymptomListAdapter adapter;
	
	//数据库
	private DatabaseHelper dbHelper;
	
	//传入参数
	private int gender = 1;
	
	//============================================================================================
	// Override Functions
	//============================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.symptom_list_view);
		navigationBar.setTitle("症状");
		
		commonListView = new CommonListView(this, null);
		commonListView.getListView().setIndexableEnabled(true);
		commonListView.getListView().setFocusable(true);
		// The list starts in the empty state with no text; if loading throws, the exception is
		// swallowed and the list stays that way.
		commonListView.setStatus(CommonListView.ListStatus.EMPTY, "");
		commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				if(obj instanceof Symptom){
					Symptom symptom = (Symptom)obj;
					ActivityUtility.gotoSymptomDetailActivity(context, symptom);
				}
			}
		});
		
		dbHelper = DatabaseHelper.getInstance(this);
		loadSymptomList();
	}

	//============================================================================================
	// Private Function
	//============================================================================================
	private void loadSymptomList(){
		try{	
			List<Symptom> symptoms = null;
			//症状数据
			symptoms = dbHelper.getNewAllSymptom();
			showSymptoms(symptoms);
		}catch(Exception e){
		}
	}
	
	private void showSymptoms(List<Symptom> symptoms){
		//按症状名的拼音首字母排序,首字母相同时按名称序号排序
		Collections.sort(symptoms, new Comparator<Symptom>(){
			@Override
			public int compare(Symptom object1, Symptom object2){
				if(object1.getCapital() == null)
					object1.setCapital(PinyinUtility.firstPinyinLetter(object1.getName()));
				if(object2.getCapital() == null)
					object2.setCapital(PinyinUtility.firstPinyinLetter(object2.getName()));
				int py = object1.getCapital().compareTo(object2.getCapital());
				if(py == 0)
					py = object1.getNameOrder() - object2.getNameOrder();  //排序相同的情形
				return py;
			}
		});
		
		//按拼音首字母分组,展示
		adapter = new SymptomListAdapter(this);
		
		if(symptoms.size() > 0){
			//生成症状列表
			if(symptoms.size() > 0){
				//收集当前症状类别
				LinkedList<Symptom> diseaseList = new LinkedList<Symptom>();

				//当前分组的首字母
				String c=PinyinUtility.firstPinyinLetter(symptoms.get(0).getName());
				diseaseList.add(symptoms.get(0));
				for(int i=1; i<symptoms.size(); i++){
					String cTmp = PinyinUtility.firstPinyinLetter(symptoms.get(i).getName());
					if(c.equals(cTmp)) {
						diseaseList.add(symptoms.get(i));
					}else{
						adapter.addGroup(c, diseaseList);
						diseaseList.clear();
						diseaseList.add(symptoms.get(i));
						c = cTmp;
					}
				}
				
				//剩余未添加的
				if(diseaseList.size() > 0){
					adapter.addGroup( c, diseaseList);
				}	
			}
		}
		
		commonListView.getListView().setAdapter(adapter);
		// An empty database result leaves no groups, which gives the no-content status.
		if(adapter.getCount() > 0) {
			commonListView.setStatus(CommonListView.ListStatus.IDLE);
		}else{
			commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
		}
	}
}
