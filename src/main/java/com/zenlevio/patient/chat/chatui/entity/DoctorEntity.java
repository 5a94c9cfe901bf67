/*
 * Holds one doctor's profile as strings while also being an EMConversation, so a doctor record can
 * stand in the chat layer under a conversation name given at construction. Setters store values as
 * given and getters return them unchanged, null until set; nothing is parsed or checked.
 * ContactAdapter reads the name, account, head image URL and the wrapped JDataEntity, and matches
 * the account against conversation user names.
 */
package com.zenlevio.patient.chat.chatui.entity;

import com.easemob.chat.EMConversation;
import com.zenlevio.patient.entity.JDataEntity;

/**
 * Only the constructor touches the EMConversation side; every other member here is a plain field
 * with its accessor pair.
 */
public class DoctorEntity extends EMConversation {
	/**
	 * id is kept apart from the conversation name passed to the constructor; nothing here links
	 * the two.
	 */
	private String id;
	private String doctorName;// 医生名称
	private String doctorLevel;// 医生级别
	private String hospitalName;// 医院名称
	private String deparName;// 科室名称
	/**
	 * Fees are plain strings, so any formatting or currency text comes from whoever sets them.
	 */
	private String couponsFees;// 优惠费用
	private String faceToFees;// 专家门诊，面诊费用
	private String professionalField;// 专业领域
	private String headImgUrl;// 图像URL
	private String evaluation;// 评价
	private String timeLong;// 时长
	/**
	 * Stored as the raw string; no member converts it to a boolean.
	 */
	private String isfocus;// 是否关注，T si F no
	/**
	 * ContactAdapter compares conversation user names to this value with equals to find the
	 * doctor's chat, so it must match the chat user name exactly, including case.
	 */
	private String account;
	private String workTime;// 执医时间
	private String educationBackground;// 教育背景
	private String workExperience;// 工作经历
	private String introductionMemo;// 自我介绍
	private String certificateUrl;// 证书
	private String specialty;// 专长
	/**
	 * The full JDataEntity record is kept alongside the copied fields; ContactAdapter passes it as
	 * an intent extra when the avatar is tapped.
	 */
	private JDataEntity jDataEntity;

	public JDataEntity getjDataEntity() {
		return jDataEntity;
	}

	public void setjDataEntity(JDataEntity jDataEntity) {
		this.jDataEntity = jDataEntity;
	}

	/**
	 * conversationName goes straight to the EMConversation constructor.
	 */
	public DoctorEntity(String conversationName) {
		super(conversationName);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public void setDoctorLevel(String doctorLevel) {
		this.doctorLevel = doctorLevel;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public void setDeparName(String deparName) {
		this.deparName = deparName;
	}

	public void setCouponsFees(String couponsFees) {
		this.couponsFees = couponsFees;
	}

	public void setFaceToFees(String faceToFees) {
		this.faceToFees = faceToFees;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public void setTimeLong(String timeLong) {
		this.timeLong = timeLong;
	}

	public void setIsfocus(String isfocus) {
		this.isfocus = isfocus;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setProfessionalField(String professionalField) {
		this.professionalField = professionalField;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public void setEducationBackground(String educationBackground) {
		this.educationBackground = educationBackground;
	}

	public void setWorkExperience(String workExperience) {
		this.workExperience = workExperience;
	}

	public void setIntroductionMemo(String introductionMemo) {
		this.introductionMemo = introductionMemo;
	}

	public void setCertificateUrl(String certificateUrl) {
		this.certificateUrl = certificateUrl;
	}

	public String getId() {
		return id;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public String getDoctorLevel() {
		return doctorLevel;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getDeparName() {
		return deparName;
	}

	public String getCouponsFees() {
		return couponsFees;
	}

	public String getFaceToFees() {
		return faceToFees;
	}

	public String getSpecialty() {
		return specialty;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public String getTimeLong() {
		return timeLong;
	}

	public String getIsfocus() {
		return isfocus;
	}

	public String getAccount() {
		return account;
	}

	public String getProfessionalField() {
		return professionalField;
	}

	public String getWorkTime() {
		return workTime;
	}

	public String getEducationBackground() {
		return educationBackground;
	}

	public String getWorkExperience() {
		return workExperience;
	}

	public String getIntroductionMemo() {
		return introductionMemo;
	}

	public String getCertificateUrl() {
		return certificateUrl;
	}

}
