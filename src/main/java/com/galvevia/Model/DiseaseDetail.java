/*
 * Serializable bean describing one disease: text sections, an id, an error code, department and
 * related-item data, and channel information. Each field has its own setter and getter with no
 * validation or defaults beyond Java's (null, 0, false). The departments value is a list, while
 * level2DiseaseList and drugsList are single strings. hasChannelInfo is a separate flag that no
 * other setter updates.
 */
package com.galvevia.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class DiseaseDetail implements Serializable {

	/**
	 * Changing this value makes previously serialized DiseaseDetail objects fail to deserialize.
	 */
	private static final long serialVersionUID = 4559042702406853728L;
	/**
	 * These five text sections use the names yuanyin, linchuang, zhiliao, zhenduan and bingfa, and
	 * each is reached only through its own accessor pair.
	 */
	private String yuanyin;
	private String linchuang;
	private String zhiliao;
	private String zhenduan;
	private String bingfa;
	/**
	 * Primitive int, so it reads 0 until setError is called.
	 */
	private int error;
	private int diseaseId;
	private String name;
	private String description;
	private String symptomDescription;
	private String etiology;
	private String examination;
	private String treatment;
	private String food;
	private String preventation;
	private String attention;
	/**
	 * The setter stores the caller's list itself, so later changes to that list show up here; the
	 * getter returns null if it was never set.
	 */
	private ArrayList<String> departmentsList;
	/**
	 * Held as one string, not a collection, despite the List suffix; the same holds for drugsList.
	 */
	private String level2DiseaseList;
	private String drugsList;
	
	private  int channelInfoid;
	private String channelInfoName;
	private String channelInfoType;
	private boolean hasChannelInfo;
	
	public DiseaseDetail() {
		
	}
	
	public void setYuanYin(String text) {
		yuanyin = text;
	}

	public String getYuanYin() {
		return yuanyin;
	}
	
	public void setLinChuang(String text) {
		linchuang = text;
	}

	public String getLinChuang() {
		return linchuang;
	}
	
	public void setZhiLiao(String text) {
		zhiliao = text;
	}

	public String getZhiLiao() {
		return zhiliao;
	}
	
	public void setZhenDuan(String text) {
		zhenduan = text;
	}
	
	public String getZhenDuan() {
		return zhenduan;
	}
	
	public void setBingFa(String text) {
		bingfa = text;
	}
	
	public String getBingFa() {
		return bingfa;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public int getDiseaseId() {
		return diseaseId;
	}

	public void setDiseaseId(int diseaseId) {
		this.diseaseId = diseaseId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSymptomDescription() {
		return symptomDescription;
	}

	public void setSymptomDescription(String symptomDescription) {
		this.symptomDescription = symptomDescription;
	}

	public String getEtiology() {
		return etiology;
	}

	public void setEtiology(String etiology) {
		this.etiology = etiology;
	}

	public String getExamination() {
		return examination;
	}

	public void setExamination(String examination) {
		this.examination = examination;
	}

	public String getTreatment() {
		return treatment;
	}

	public void setTreatment(String treatment) {
		this.treatment = treatment;
	}

	public String getFood() {
		return food;
	}

	public void setFood(String food) {
		this.food = food;
	}

	public String getPreventation() {
		return preventation;
	}

	public void setPreventation(String preventation) {
		this.preventation = preventation;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public ArrayList<String> getDepartmentsList() {
		return departmentsList;
	}

	public void setDepartmentsList(ArrayList<String> departmentsList) {
		this.departmentsList = departmentsList;
	}

	public String getLevel2DiseaseList() {
		return level2DiseaseList;
	}

	public void setLevel2DiseaseList(String level2DiseaseList) {
		this.level2DiseaseList = level2DiseaseList;
	}

	public String getDrugsList() {
		return drugsList;
	}

	public void setDrugsList(String drugsList) {
		this.drugsList = drugsList;
	}

	public void setChannelInfoId(int id) {
		channelInfoid = id;
	}
	
	public int getChannelInfoId() {
		return channelInfoid;
	}
	
	/**
	 * The setter is spelled setChanelInfoName while the getter is getChannelInfoName, so callers
	 * must use each exact name.
	 */
	public void setChanelInfoName(String name) {
		channelInfoName = name;
	}

	public String getChannelInfoName() {
		return channelInfoName;
	}
	
	public void setChannelInfoType(String type) {
		channelInfoType = type;
	}

	public String getChannelInfoType() {
		return channelInfoType;
	}
	
	public void setHasChannelInfo(boolean hasChannelInfo) {
		this.hasChannelInfo = hasChannelInfo;
	}

	/**
	 * Defaults to false and changes only through setHasChannelInfo; setting the channel id, name
	 * or type does not update it.
	 */
	public boolean getHasChannelInfo(){
		return hasChannelInfo;
	}
}
