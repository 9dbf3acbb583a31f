/*
 * Shows a paged list of assessments for one doctor, with pull-to-refresh and load-more. onCreate
 * reads the doctor id, builds a refreshable list whose retry, refresh and load-more hooks all call
 * loadData with different flags, and starts the first load. loadData uses the adapter's loading
 * flag to skip overlapping requests, and it resets paging unless it is loading more. Each request
 * asks for one item more than a page, and the extra item tells whether another page exists.
 * Results replace or extend assessmentList, and showListView rebuilds the adapter from it and sets
 * the list status.
 */
package com.galvevia.Activities.Problem;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.DoctorAssessmentListAdapter;
import com.galvevia.Model.DoctorAssessment;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetDoctorAssessmentListOperation;
import com.galvevia.R;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView;

import java.util.ArrayList;

public class AssessmentListActivity extends MXingNetworkActivity {

    private CommonRefreshableListView commonListView;

    /**
     * Extras key for the doctor id, which is read as a long; if the key is missing, an error toast
     * is shown and back is pressed.
     */
    public static final String EXTRAS_DOCTOR_ID = "doctor_id";

    private DoctorAssessmentListAdapter adapter;
    private ArrayList<DoctorAssessment> assessmentList;

    private long doctorId;

    /**
     * Page size; each request asks for one item more than this.
     */
    private static final int REQUEST_LIMIT = 20;

    /**
     * Offset sent with the next request; set to 0 on an initial load or refresh, and advanced by
     * REQUEST_LIMIT only when a full page plus one arrives.
     */
    private int startNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.assessment_list_view);

        navigationBar.setTitle("医生评价");

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(EXTRAS_DOCTOR_ID)) {
            doctorId = extras.getLong(EXTRAS_DOCTOR_ID);
        } else {
            Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        // Retry makes an initial load, pull-down makes a refresh, and reaching the bottom makes a
        // load-more.
        commonListView = new CommonRefreshableListView(this, new CommonListView.OnRetryLoadingListListener() {
            @Override
            public void retryLoadingList() {
                loadData(false, false);
            }
        }, new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true, false);
            }

            @Override
            public void onLoadMore() {
                loadData(false, true);
            }
        });
        adapter = new DoctorAssessmentListAdapter(this);
        commonListView.getListView().setAdapter(adapter);
        commonListView.getListView().setRefreshEnabled(true);
        commonListView.getListView().setLoadMoreEnabled(true);

        commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        loadData(false, false);
    }

    private void loadData(final boolean isRefreshing, final boolean isLoadingMore) {
        // The adapter's loading flag acts as an in-flight guard; while a request is pending, a new
        // call only ends the refresh or load-more animation so the list does not keep spinning.
        if (adapter.isLoadingMore()) {
            if (isRefreshing) {
                commonListView.getListView().onRefreshComplete();
            }
            if (isLoadingMore) {
                commonListView.getListView().onLoadMoreComplete();
            }
            return;
        }

        // Set before sending; cleared in showListView on success or in the failure callback.
        adapter.setLoadingMore(true);

        // An initial load or refresh starts from offset 0 and drops old items. It also turns
        // load-more back on, since an earlier last page may have turned it off.
        if (!isLoadingMore) {
            startNum = 0;
            if (assessmentList != null) {
                assessmentList.clear();
            }

            commonListView.getListView().setLoadMoreEnabled(true);
            if (!isRefreshing) {
                commonListView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
            } else {
                commonListView.setStatus(CommonListView.ListStatus.REFRESH, R.string.pull_to_refresh_refreshing_label);
            }
        }


        // Asks for REQUEST_LIMIT + 1 = 21 items starting at startNum.
        getScheduler().sendOperation(new GetDoctorAssessmentListOperation(doctorId, startNum, REQUEST_LIMIT + 1, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult data) {
                GetDoctorAssessmentListOperation.DoctorAssessmentResult requestedData = (GetDoctorAssessmentListOperation.DoctorAssessmentResult) data.getResponseContent();
                if (requestedData == null) {
                    operationExecutedFailed(op, null);
                } else {
                    if (!TextUtils.isEmpty(requestedData.message)) {
                        Toast.makeText(context, requestedData.message, Toast.LENGTH_SHORT).show();
                    }

                    // If 21 items arrive, startNum goes from 0 to 20 and the 21st is dropped; the
                    // next request, starting at 20, fetches it again. If 15 arrive, all are kept
                    // and load-more is turned off.
                    if (requestedData.assessmentList.size() < REQUEST_LIMIT + 1) {
                        commonListView.getListView().setLoadMoreEnabled(false);
                    } else {
                        startNum += REQUEST_LIMIT;
                        requestedData.assessmentList.remove(REQUEST_LIMIT);
                    }

                    // A fresh load replaces the list with the response list; load-more appends to
                    // the existing one.
                    if (!isLoadingMore) {
                        assessmentList = requestedData.assessmentList;
                    } else {
                        assessmentList.addAll(requestedData.assessmentList);
                        commonListView.getListView().onLoadMoreComplete();
                    }
                    showListView(isLoadingMore);

                    if (isRefreshing) {
                        commonListView.getListView().onRefreshComplete();
                    }
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception e) {
                // Clears the guard so the user can retry or refresh.
                adapter.setLoadingMore(false);

                // A failed initial load or refresh shows the error status with its retry hook. A
                // failed load-more keeps the shown items and only shows a toast.
                if (!isLoadingMore) {
                    commonListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
                } else {
                    Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();

                    commonListView.getListView().onLoadMoreComplete();
                    commonListView.getListView().requestLayout();
                }

                if (isLoadingMore) {
                    commonListView.getListView().onLoadMoreComplete();
                }

                if (isRefreshing) {
                    commonListView.getListView().onRefreshComplete();
                }
            }
        }));
    }

    private void showListView(final boolean isLoadingMore) {
        // Rebuilds the adapter from the whole list as one group with an empty title, so appended
        // pages appear together with earlier ones.
        adapter.clear();
        adapter.addGroup("", assessmentList);

        adapter.setLoadingMore(false);

        // After a fresh load, the adapter is set again and the list scrolls to the top; after
        // load-more, only a relayout runs so the scroll position is kept.
        if (!isLoadingMore) {
            commonListView.getListView().setAdapter(adapter);
            commonListView.getListView().requestLayout();
            commonListView.getListView().setSelection(0);
        } else {
            commonListView.getListView().requestLayout();
        }

        // An empty result shows the no-content status instead of the list.
        if (assessmentList.size() > 0) {
            commonListView.setStatus(CommonListView.ListStatus.IDLE);
        } else {
            commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
        }
    }
}
