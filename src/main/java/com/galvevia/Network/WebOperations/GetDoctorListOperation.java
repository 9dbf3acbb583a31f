/*
 * Fetches one page of doctors for a department section and turns the JSON reply into a
 * DoctorListResult. The constructor stores the filter and paging values. buildUrlQuery picks the
 * recommended or the plain endpoint and fills the same three values into either one.
 * parseResponseString then reads the reply into a doctor list and a department list, and the
 * department list always starts with a synthetic entry whose id is -1. Any JSONException during
 * parsing discards the partly built result, so the callback receives a wrapper around null.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.Department;
import com.galvevia.Model.DoctorDetail;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDoctorListOperation extends WebOperation
{
    /**
     * Filled only by parseResponseString, and only when the whole reply parses. message stays null
     * when the reply has no "message" key, while result, doctorList and departmentList are set on
     * every successful parse.
     */
    public static class DoctorListResult
    {
        public String result;
        public String message;
        public List<DoctorDetail> doctorList;
        public ArrayList<Department> departmentList;
    }

    /**
     * Fixed at construction and read only by buildUrlQuery, so a new operation is needed for each
     * page or section.
     */
    private long departmentId;
    private int startNum;
    private int limit;
    private boolean isRecommended;
    /**
     * isRecommended only chooses the endpoint path. startNum is the paging offset and limit is the
     * page size, and both go to the server unchanged.
     */
    public GetDoctorListOperation(boolean isRecommended, long departmentId, int startNum, int limit, WebOperationCallback webOperationCallback) {
        super(webOperationCallback);
        this.departmentId = departmentId;
        this.startNum = startNum;
        this.limit = limit;
        this.isRecommended = isRecommended;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.Get;
    }

    @Override
    public String buildUrlQuery() {
        // Both branches put the same three values in the same order, so only the path differs. For
        // example, isRecommended false, departmentId 5, startNum 20 and limit 10 give
        // "/api/export/doctorlist.do?sectionid=5&start_num=20&limit=10".
        String paramsString = null;
        if(isRecommended) {
            paramsString = String.format("/api/export/redoctorlist.do?sectionid=%d&start_num=%d&limit=%d", departmentId, startNum, limit);
        } else {
            paramsString = String.format("/api/export/doctorlist.do?sectionid=%d&start_num=%d&limit=%d", departmentId, startNum, limit);
        }
        return paramsString;
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseCode) {
        // The raw reply is logged before parsing, so a malformed reply still shows up under the
        // "doctor_list" tag.
        MXingLog.log("doctor_list", responseCode);
        DoctorListResult result = new DoctorListResult();
        try {
            JSONObject response = new JSONObject(responseCode);
            // "result" is required, and getString throws JSONException when it is absent, which
            // nulls the whole result. "message" is optional, which is why it is checked with has
            // first.
            result.result = response.getString("result");
            if(response.has("message")) {
                result.message = response.getString("message");
            }
            // "doctorinfo" and "sections" are both required arrays. When both are empty, the
            // result has an empty doctor list and a department list holding only the default
            // entry.
            JSONArray doctors = response.getJSONArray("doctorinfo");
            result.doctorList = new ArrayList<DoctorDetail>();
            for(int i = 0; i < doctors.length(); i++) {
                JSONObject doctor = doctors.getJSONObject(i);
                DoctorDetail d = new DoctorDetail();
                // doctorid arrives as a string and is parsed to a long. Non-numeric text throws
                // NumberFormatException, which is not a JSONException, so the catch below does not
                // handle it and it leaves the method.
                d.setDoctorId(Long.parseLong(doctor.getString("doctorid")));
                // Every one of these six keys is required. One missing key in any doctor aborts
                // the whole parse instead of skipping that doctor.
                d.setDoctorName(doctor.getString("doctor_name"));
                d.setDoctorAvatar(doctor.getString("doctor_avatar"));
                d.setDoctorTitle(doctor.getString("doctor_title"));
                d.setDepartment(doctor.getString("section"));
                d.setHospital(doctor.getString("hospital"));
                d.setGoodAt(doctor.getString("good_at"));
                result.doctorList.add(d);
            }
            JSONArray departments = response.getJSONArray("sections");
            result.departmentList = new ArrayList<Department>();
            // add one default "all"
            {
                // The synthetic entry is added before any server section, so it is always at index
                // 0 and real sections start at index 1. Three sections in the reply give a list of
                // size 4.
                Department department = new Department();
                department.setDepartmentId(-1L);
                department.setDepartmentName("全部");
                result.departmentList.add(department);
            }
            for(int i = 0; i < departments.length(); i++) {
                JSONObject dep = departments.getJSONObject(i);
                Department department = new Department();
                department.setDepartmentId(dep.getLong("id"));
                department.setDepartmentName(dep.getString("name"));
                result.departmentList.add(department);
            }
        } catch (JSONException e) {
            // Replacing the result with null here drops any doctors or departments already
            // collected, so callers never see half-filled lists.
            result = null;
        }
        return new WebOperationRequestResult(result);
    }

    private String fakeString() {
        JSONObject result = new JSONObject();
        try {
            result.put("result", "1");

            JSONArray doctors = new JSONArray();
            {
                JSONObject doctor = new JSONObject();
                doctor.put("doctorId", 12315);
                doctor.put("doctorName", "张三");
                doctor.put("doctorAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
                doctor.put("doctorTitle", "主任医师");
                doctor.put("department", "皮肤病科");
                doctor.put("hospital", "北京友谊医院");
                doctor.put("goodAt", "常见皮肤病、性病、激光医学美容");
                doctors.put(doctor);
            }
            {
                JSONObject doctor = new JSONObject();
                doctor.put("doctorId", 12315);
                doctor.put("doctorName", "张三");
                doctor.put("doctorAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
                doctor.put("doctorTitle", "主任医师");
                doctor.put("department", "皮肤病科");
                doctor.put("hospital", "北京友谊医院");
                doctor.put("goodAt", "常见皮肤病、性病、激光医学美容");
                doctors.put(doctor);
            }
            {
                JSONObject doctor = new JSONObject();
                doctor.put("doctorId", 12315);
                doctor.put("doctorName", "张三");
                doctor.put("doctorAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
                doctor.put("doctorTitle", "主任医师");
                doctor.put("department", "皮肤病科");
                doctor.put("hospital", "北京友谊医院");
                doctor.put("goodAt", "常见皮肤病、性病、激光医学美容");
                doctors.put(doctor);
            }
            {
                JSONObject doctor = new JSONObject();
                doctor.put("doctorId", 12315);
                doctor.put("doctorName", "张三");
                doctor.put("doctorAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
                doctor.put("doctorTitle", "主任医师");
                doctor.put("department", "皮肤病科");
                doctor.put("hospital", "北京友谊医院");
                doctor.put("goodAt", "常见皮肤病、性病、激光医学美容");
                doctors.put(doctor);
            }
            result.put("doctors", doctors);

            JSONArray departments = new JSONArray();
            {
                JSONObject department = new JSONObject();
                department.put("departmentId", 12312141);
                department.put("departmentName", "皮肤性病科");
                departments.put(department);
            }
            {
                JSONObject department = new JSONObject();
                department.put("departmentId", 12312141);
                department.put("departmentName", "妇产科");
                departments.put(department);
            }
            {
                JSONObject department = new JSONObject();
                department.put("departmentId", 12312141);
                department.put("departmentName", "泌尿科");
                departments.put(department);
            }
            {
                JSONObject department = new JSONObject();
                department.put("departmentId", 12312141);
                department.put("departmentName", "性病科");
                departments.put(department);
            }
            result.put("departments", departments);
        } catch (JSONException e){}
        return result.toString();
    }
}
