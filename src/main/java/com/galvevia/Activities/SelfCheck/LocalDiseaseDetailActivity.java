/*
 * Shows the details of one locally stored disease. It reads the disease name and id from the
 * launching intent's extras and uses the name as the title. It then loads the detail record
 * through the shared database helper, wraps it in an adapter and binds that adapter to a list view
 * with no dividers.
 */
package com.galvevia.Activities.SelfCheck;

import android.os.Bundle;

import com.galvevia.Activities.Base.MXingActivity;
import com.galvevia.Adapters.LocalDiseaseDetailAdapter;
import com.galvevia.Db.DatabaseHelper;
import com.galvevia.Model.DiseaseDetail;
import com.galvevia.R;
import com.galvevia.View.CommonListView;

public class LocalDiseaseDetailActivity extends MXingActivity {

    /**
     * Extras key for the title text; callers must put a String under it.
     */
    public static final String EXTRAS_DISEASE_NAME_KEY = "diseaseName";

    /**
     * Extras key for the disease id passed to the database lookup; callers must put an int under
     * it.
     */
    public static final String EXTRAS_DISEAES_ID_KEY = "diseaseId";

    private String diseaseName;
    private int diseaseId;

    private CommonListView diseaseCommonListView;
    private LocalDiseaseDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.local_disease_detail_view);

        // The launching intent must carry extras; if the id is absent, getInt yields 0.
        Bundle bundle = this.getIntent().getExtras();
        diseaseName = bundle.getString(EXTRAS_DISEASE_NAME_KEY);
        diseaseId = bundle.getInt(EXTRAS_DISEAES_ID_KEY);
        navigationBar.setTitle(diseaseName);
        DatabaseHelper helper = DatabaseHelper.getInstance(this);
        // A failure while loading or binding leaves the screen with only its title set.
        try {
			DiseaseDetail disease = helper.getNewDiseaseDetail(diseaseId);
			adapter = new LocalDiseaseDetailAdapter(this,disease);
			
			diseaseCommonListView = new CommonListView(this, null);
			diseaseCommonListView.getListView().setDividerHeight(0);
			diseaseCommonListView.getListView().setAdapter(adapter);
		} catch (Exception e) {

		}
        
    }
    
}
