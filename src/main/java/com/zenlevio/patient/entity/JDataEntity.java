/*
 * Holds one decoded JData element as plain String fields plus three nested lists, all read back
 * through getters. isDefault is the only field with a setter, so it is the only value a screen can
 * change after parsing. Gson writes the private fields directly by name, and it ignores keys it
 * cannot match, so renaming a field here silently stops it being filled. Images is an inner class
 * for picture URLs, and toString walks the instance's fields by reflection, so log output follows
 * the field list without extra code.
 */
package com.zenlevio.patient.entity;

import com.zenlevio.patient.entity.data.Attachments;
import com.zenlevio.patient.entity.data.IndexImage;

import java.io.Serializable;
import java.util.List;

/**
 * One element of an answer's JData. Gson fills the fields by name (typos kept: couponsMeony,
 * defualtId, getWay ...); every value arrives as a String, and any field may be null (screens
 * also pad grids with empty instances).
 */
public class JDataEntity implements Serializable {
	/**
	 * Fixed at 1 so streams written before fields were added still read back; fields that are
	 * absent from an old stream come back null.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every scalar field is a String whatever the value looks like, so callers parse numbers and
	 * dates themselves and must allow null when the key was absent.
	 */
	private String account;
	private String address;
	private String addressDesc;
	private String afternoon;
	private String age;
	private String appid;
	private String callBackTime;
	private String cardId;
	private String certificateUrl;
	private String comboCount;
	private String comboDesc;
	private String comboImgUrl;
	private String comboName;
	private String complainedIllness;
	private String complete;
	private String consultationAfternoon;
	private String consultationForenoon;
	private String consultingMemo;
	private String consultingReply;
	private String consultingReplyDate;
	private String consultingTime;
	private String consultingTitle;
	/**
	 * Paired fields such as contactAallergy and contactAallergyInput are stored independently, and
	 * nothing in this class links one to the other.
	 */
	private String contactAallergy;
	private String contactAallergyInput;
	private String couponsFees;
	private String couponsMeony;
	private String couponsPar;
	private String couponsSerial;
	private String createDate;
	private String credentialsUrl1;
	private String credentialsUrl2;
	private String credentialsUrl3;
	private String day;
	private String defualtId;
	/**
	 * depar, deparName and departName are three separate keys. Gson fills each only from its exact
	 * name, so a reply that uses one of them leaves the other two null.
	 */
	private String depar;
	private String deparName;
	private String departName;
	private String doctor;
	private String doctorLevel;
	private String doctorName;
	private String doctorType;
	private String drugAallergy;
	private String drugAallergyInput;
	private String educationBackground;
	private String evaluation;
	private String evaluationMemo;
	private String evaluationVal;
	private String evaluationValue;
	/**
	 * Count-like values such as this one stay text; a caller that needs a number has to parse it
	 * and handle null or non-numeric strings.
	 */
	private String expertFaceToFCount;
	private String expertOnlineCount;
	private String faceToFaceAfternoon;
	private String faceToFaceForenoon;
	private String faceToFees;
	private String familyHistory;
	private String familyHistoryInput;
	/**
	 * fees, faceToFees, couponsFees, payMoney, realPayMoney and the other money fields are all
	 * strings, and no arithmetic or formatting happens here.
	 */
	private String fees;
	private String focusNumber;
	private String forenoon;
	private String getWay;
	private String headImgUrl;
	private String hospital;
	private String hospitalName;
	private String htmUrl;
	/**
	 * id is read by ContactlistFragment as the doctor id it sends to the card lookup, and account
	 * as the name it prefixes with "e".
	 */
	private String id;
	private String introductionMemo;
	/**
	 * The value is stored exactly as received, and no check limits it to particular strings.
	 */
	private String isDefault;
	private String isfocus;
	private String membersId;
	private String membersNumber;
	private String memo;
	private String mobile;
	private String mobile1;
	private String mobile2;
	private String month;
	private String obstericalHistory;
	private String orderAmount;
	private String orderCode;
	private String orderStatus;
	private String pathogenesis;
	private String patientName;
	private String payAmount;
	private String payMoney;
	private String payStatus;
	private String phoneConsultingCount;
	private String professionalField;
	private String qrcode;
	private String realPayMoney;
	private String recommend;
	private String reservationCallBackTime;
	private String reservationCount;
	private String reservationDate;
	private String reservationType;
	private String ruleHtmUrl;
	private String ruleTitle;
	private String sex;
	private String sourceId;
	private String startDate;
	private String surgery;
	private String surgeryInput;
	private String taboo;
	private String tabooInput;
	private String time;
	private String timeLong;
	private String title;
	private String totalAmount;
	private String useThresholdMoney;
	private String validityDate;
	private String visitingTime;
	private String workExperience;
	private String workTime;
	private String year;
	/**
	 * The three lists stay null, not empty, when their key is missing, so callers check for null
	 * before iterating.
	 */
	private List<Images> images;
	/**
	 * Elements are IndexImage objects from the data package, each with its own toString used in
	 * this class's log output.
	 */
	private List<IndexImage> indexImage;
	/**
	 * These are Attachments from the data package, which expose getters only, so their contents
	 * are fixed once Gson has filled them.
	 */
	private List<Attachments> attachments;

	/**
	 * The no-argument constructor leaves every field null, so getters on a blank instance return
	 * null rather than empty strings.
	 */
	public JDataEntity() {
	}

	/**
	 * Getters hand back the stored references unchanged; a list returned here is not copied, so a
	 * caller that changes it changes this entity.
	 */
	public String getAccount() { return account; }
	public String getAddress() { return address; }
	public String getAddressDesc() { return addressDesc; }
	public String getAfternoon() { return afternoon; }
	public String getAge() { return age; }
	public String getAppid() { return appid; }
	public String getCallBackTime() { return callBackTime; }
	public String getCardId() { return cardId; }
	public String getCertificateUrl() { return certificateUrl; }
	public String getComboCount() { return comboCount; }
	public String getComboDesc() { return comboDesc; }
	public String getComboImgUrl() { return comboImgUrl; }
	public String getComboName() { return comboName; }
	public String getComplainedIllness() { return complainedIllness; }
	public String getComplete() { return complete; }
	public String getConsultationAfternoon() { return consultationAfternoon; }
	public String getConsultationForenoon() { return consultationForenoon; }
	public String getConsultingMemo() { return consultingMemo; }
	public String getConsultingReply() { return consultingReply; }
	public String getConsultingReplyDate() { return consultingReplyDate; }
	public String getConsultingTime() { return consultingTime; }
	public String getConsultingTitle() { return consultingTitle; }
	public String getContactAallergy() { return contactAallergy; }
	public String getContactAallergyInput() { return contactAallergyInput; }
	public String getCouponsFees() { return couponsFees; }
	public String getCouponsMeony() { return couponsMeony; }
	public String getCouponsPar() { return couponsPar; }
	public String getCouponsSerial() { return couponsSerial; }
	public String getCreateDate() { return createDate; }
	public String getCredentialsUrl1() { return credentialsUrl1; }
	public String getCredentialsUrl2() { return credentialsUrl2; }
	public String getCredentialsUrl3() { return credentialsUrl3; }
	public String getDay() { return day; }
	public String getDefualtId() { return defualtId; }
	public String getDepar() { return depar; }
	public String getDeparName() { return deparName; }
	public String getDepartName() { return departName; }
	public String getDoctor() { return doctor; }
	public String getDoctorLevel() { return doctorLevel; }
	public String getDoctorName() { return doctorName; }
	public String getDoctorType() { return doctorType; }
	public String getDrugAallergy() { return drugAallergy; }
	public String getDrugAallergyInput() { return drugAallergyInput; }
	public String getEducationBackground() { return educationBackground; }
	public String getEvaluation() { return evaluation; }
	public String getEvaluationMemo() { return evaluationMemo; }
	public String getEvaluationVal() { return evaluationVal; }
	public String getEvaluationValue() { return evaluationValue; }
	public String getExpertFaceToFCount() { return expertFaceToFCount; }
	public String getExpertOnlineCount() { return expertOnlineCount; }
	public String getFaceToFaceAfternoon() { return faceToFaceAfternoon; }
	public String getFaceToFaceForenoon() { return faceToFaceForenoon; }
	public String getFaceToFees() { return faceToFees; }
	public String getFamilyHistory() { return familyHistory; }
	public String getFamilyHistoryInput() { return familyHistoryInput; }
	public String getFees() { return fees; }
	public String getFocusNumber() { return focusNumber; }
	public String getForenoon() { return forenoon; }
	public String getGetWay() { return getWay; }
	public String getHeadImgUrl() { return headImgUrl; }
	public String getHospital() { return hospital; }
	public String getHospitalName() { return hospitalName; }
	public String getHtmUrl() { return htmUrl; }
	public String getId() { return id; }
	public String getIntroductionMemo() { return introductionMemo; }
	public String getIsDefault() { return isDefault; }
	public String getIsfocus() { return isfocus; }
	public String getMembersId() { return membersId; }
	public String getMembersNumber() { return membersNumber; }
	public String getMemo() { return memo; }
	public String getMobile() { return mobile; }
	public String getMobile1() { return mobile1; }
	public String getMobile2() { return mobile2; }
	public String getMonth() { return month; }
	public String getObstericalHistory() { return obstericalHistory; }
	public String getOrderAmount() { return orderAmount; }
	public String getOrderCode() { return orderCode; }
	public String getOrderStatus() { return orderStatus; }
	public String getPathogenesis() { return pathogenesis; }
	public String getPatientName() { return patientName; }
	public String getPayAmount() { return payAmount; }
	public String getPayMoney() { return payMoney; }
	public String getPayStatus() { return payStatus; }
	public String getPhoneConsultingCount() { return phoneConsultingCount; }
	public String getProfessionalField() { return professionalField; }
	public String getQrcode() { return qrcode; }
	public String getRealPayMoney() { return realPayMoney; }
	public String getRecommend() { return recommend; }
	public String getReservationCallBackTime() { return reservationCallBackTime; }
	public String getReservationCount() { return reservationCount; }
	public String getReservationDate() { return reservationDate; }
	public String getReservationType() { return reservationType; }
	public String getRuleHtmUrl() { return ruleHtmUrl; }
	public String getRuleTitle() { return ruleTitle; }
	public String getSex() { return sex; }
	public String getSourceId() { return sourceId; }
	public String getStartDate() { return startDate; }
	public String getSurgery() { return surgery; }
	public String getSurgeryInput() { return surgeryInput; }
	public String getTaboo() { return taboo; }
	public String getTabooInput() { return tabooInput; }
	public String getTime() { return time; }
	public String getTimeLong() { return timeLong; }
	public String getTitle() { return title; }
	public String getTotalAmount() { return totalAmount; }
	public String getUseThresholdMoney() { return useThresholdMoney; }
	public String getValidityDate() { return validityDate; }
	public String getVisitingTime() { return visitingTime; }
	public String getWorkExperience() { return workExperience; }
	public String getWorkTime() { return workTime; }
	public String getYear() { return year; }
	public List<Images> getImages() { return images; }
	public List<IndexImage> getIndexImage() { return indexImage; }
	public List<Attachments> getAttachments() { return attachments; }

	/** "1" marks the default family member, "0" the others. */
	public void setIsDefault(String isDefault) { this.isDefault = isDefault; }

	/** A picture of an order or case; built by Gson or with jDataEntity.new Images(). */
	public class Images implements Serializable {
		/**
		 * Images has its own serialization id. Because it is an inner class, serializing one also
		 * writes the enclosing JDataEntity it refers to.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * This is the only data an Images holds; it is null until Gson or setImgUrl sets it.
		 */
		private String imgUrl;

		public String getImgUrl() { return imgUrl; }
		public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }

		/**
		 * This is the form in which each picture appears inside JDataEntity's own toString, since
		 * List.toString calls it for every element.
		 */
		@Override
		public String toString() { return "Images{imgUrl=" + imgUrl + "}"; }
	}

	/** Lists the fields that are set, for the logs. */
	@Override
	public String toString() {
		// Each non-null field appends "name=value, ". For example, an entity with id "7" and
		// account "a" prints as JDataEntity{id=7, account=a, }, with the trailing separator left
		// in.
		StringBuilder sb = new StringBuilder("JDataEntity{");
		// getDeclaredFields returns only fields declared in this class, private ones included. The
		// JDK does not promise their order, so log lines may list the fields in any order.
		for (java.lang.reflect.Field f : JDataEntity.class.getDeclaredFields()) {
			// This skips serialVersionUID, so only per-instance values are printed.
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				// List-valued fields print through List.toString, which calls the toString of
				// Images, IndexImage or Attachments for each element.
				Object v = f.get(this);
				// Null fields are left out entirely, so a blank padding instance prints as
				// JDataEntity{}.
				if (v != null) {
					sb.append(f.getName()).append('=').append(v).append(", ");
				}
			} catch (IllegalAccessException e) {
				// own fields are always readable
			}
		}
		return sb.append('}').toString();
	}
}
