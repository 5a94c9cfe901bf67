/*
 * Plain record holding a doctor name, hospital, department, complaint, pathogenesis and visiting
 * date as strings, plus a list of AttachmentsEntity. Setters store values as given, and getters
 * return null until set.
 */
package com.zenlevio.patient.chat.chatui.entity;

import java.util.List;

public class FamilyHistorysEntity {

	public FamilyHistorysEntity() {
		super();
	}

	private String doctorName;
	private String hospital;
	private String depar;
	private String complainedIllness;
	private String pathogenesis;
	private String visitingDate;

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public void setDepar(String depar) {
		this.depar = depar;
	}

	public void setComplainedIllness(String complainedIllness) {
		this.complainedIllness = complainedIllness;
	}

	public void setPathogenesis(String pathogenesis) {
		this.pathogenesis = pathogenesis;
	}

	public void setVisitingDate(String visitingDate) {
		this.visitingDate = visitingDate;
	}

	/**
	 * The list is stored by reference, so later changes the caller makes to it show through
	 * getAttachments.
	 */
	public void setAttachments(List<AttachmentsEntity> attachments) {
		this.attachments = attachments;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public String getHospital() {
		return hospital;
	}

	public String getDepar() {
		return depar;
	}

	public String getComplainedIllness() {
		return complainedIllness;
	}

	public String getPathogenesis() {
		return pathogenesis;
	}

	/**
	 * Returned as the string it was set with; no date parsing happens here.
	 */
	public String getVisitingDate() {
		return visitingDate;
	}

	public List<AttachmentsEntity> getAttachments() {
		return attachments;
	}

	private List<AttachmentsEntity> attachments;

}
