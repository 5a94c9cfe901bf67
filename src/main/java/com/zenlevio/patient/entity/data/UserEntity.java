/*
 * Holds the signed-in patient's profile as a serializable bean with a getter and setter for every
 * field. Apart from sex, which starts at 2, each field starts null until it is set. toString
 * builds a log line from all fields except passwd and headpic.
 */
package com.zenlevio.patient.entity.data;

import java.io.Serializable;

/**
 * The signed-in patient as stored by MyPreferences and sent by Submit. The password is kept plain;
 * Submit sends its MD5. Sex: 0 = female, 1 = male, 2 = unknown.
 */
public class UserEntity implements Serializable {
	/**
	 * Fixed at 1. The subclass in the entity package declares its own id, so each class's stream
	 * identity is set separately.
	 */
	private static final long serialVersionUID = 1L;
	private String mobile;
	private String passwd;
	private String region_id;
	private String residents_id;
	/**
	 * A freshly built entity therefore reads as the unknown value until setSex runs.
	 */
	private int sex = 2;
	private String name;
	private String cardId;
	private String address;
	private String age;
	private String qrcode;
	private String headImgUrl;
	/**
	 * headpic and headImgUrl are separate fields; setting one does not touch the other, and only
	 * headImgUrl is printed by toString.
	 */
	private String headpic;
	private String recommend;

	public UserEntity() {
	}

	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getPasswd() { return passwd; }
	public void setPasswd(String passwd) { this.passwd = passwd; }
	public String getRegion_id() { return region_id; }
	public void setRegion_id(String region_id) { this.region_id = region_id; }
	public String getResidents_id() { return residents_id; }
	public void setResidents_id(String residents_id) { this.residents_id = residents_id; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCardId() { return cardId; }
	public void setCardId(String cardId) { this.cardId = cardId; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getAge() { return age; }
	public void setAge(String age) { this.age = age; }
	public String getQrcode() { return qrcode; }
	public void setQrcode(String qrcode) { this.qrcode = qrcode; }
	public String getHeadImgUrl() { return headImgUrl; }
	public void setHeadImgUrl(String headImgUrl) { this.headImgUrl = headImgUrl; }
	public String getHeadpic() { return headpic; }
	public void setHeadpic(String headpic) { this.headpic = headpic; }
	public String getRecommend() { return recommend; }
	public void setRecommend(String recommend) { this.recommend = recommend; }

	/** For the logs: the password and the Base64 avatar are left out. */
	@Override
	public String toString() {
		// Every other field appears, and string concatenation prints null values as the text
		// "null", for example "age=null".
		return "UserEntity{mobile=" + mobile + ", name=" + name + ", sex=" + sex + ", age=" + age
				+ ", cardId=" + cardId + ", address=" + address + ", region_id=" + region_id
				+ ", residents_id=" + residents_id + ", qrcode=" + qrcode + ", headImgUrl="
				+ headImgUrl + ", recommend=" + recommend + "}";
	}
}
