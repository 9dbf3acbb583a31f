/*
 * Checks the local disease database through DatabaseHelper's own queries, after the same
 * first-start set-up the welcome screen runs. The tests cover the set-up flags and the seeded
 * symptom count, the order of a symptom's diseases, and the link between symptoms and disease
 * rows. They also check the sections of one disease detail and the empty detail returned for an
 * unknown id.
 */
package com.galvevia.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvevia.AppTestCase;
import com.galvevia.Model.Disease;
import com.galvevia.Model.DiseaseDetail;
import com.galvevia.Model.Symptom;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The local database through DatabaseHelper's own calls, set up as WelcomeActivity sets it up. */
public class DatabaseHelperTest extends AppTestCase {

	/**
	 * A fresh helper each test, because the base class clears the DatabaseHelper singleton before
	 * getInstance runs.
	 */
	private DatabaseHelper db;

	@Before
	public void setUpAsTheSplashDoes() {
		db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		db.initDatabaseNew();
	}

	@Test
	public void setUpMarksTheDatabaseReadyAndRunsOnce() {
		assertTrue(db.databaseJoined());
		assertTrue(db.databaseVersionsMatch());
		List<Symptom> symptoms = db.getNewAllSymptom();
		// 53 is the number of seeded symptoms, with the first one at id 1.
		assertEquals(53, symptoms.size());
		assertEquals(1, symptoms.get(0).getId());
		// The disease count is taken before the second set-up and compared after it.
		int diseases = db.getNewAllDisaese().size();

		// a later start finds the flags set and leaves the tables as they are
		db.releaseAllDiseases();
		db.initDatabaseNew();
		assertEquals(53, db.getNewAllSymptom().size());
		assertEquals(diseases, db.getNewAllDisaese().size());
	}

	@Test
	public void aSymptomsDiseasesAreItsSeedRowsInOrderAndEachHasARow() {
		List<Disease> diseases = db.getNewDiseasesBySymptom(1);
		List<Integer> ids = new ArrayList<Integer>();
		for (Disease d : diseases) {
			ids.add(d.getId());
			// names split on ";; " carry no leading space
			assertFalse(d.getName().startsWith(" "));
		}
		// Symptom 1 lists diseases 37, 38 and 39, in that order.
		assertEquals(List.of(37, 38, 39), ids);

		// every disease a symptom names has its row in the disease table
		for (Symptom s : db.getNewAllSymptom())
			for (Disease d : db.getNewDiseasesBySymptom(s.getId()))
				assertEquals(d.getId(), db.getNewDiseaseDetail(d.getId()).getDiseaseId());
	}

	@Test
	public void aDiseasesDetailHoldsItsSeedNameAndSections() {
		Disease first = db.getNewDiseasesBySymptom(1).get(0);
		DiseaseDetail detail = db.getNewDiseaseDetail(first.getId());
		assertEquals(first.getName(), detail.getName());
		assertEquals("病因多样，需由医生结合病史判断。", detail.getYuanYin());
		assertEquals("请在医生指导下规范治疗。", detail.getZhiLiao());
		// The other three sections are only checked to be non-empty.
		for (String section : new String[] { detail.getLinChuang(), detail.getZhenDuan(), detail.getBingFa() })
			assertFalse(section.isEmpty());

		// an id with no row gives an empty detail
		DiseaseDetail none = db.getNewDiseaseDetail(9999);
		assertEquals(0, none.getDiseaseId());
		assertNull(none.getName());
	}
}
