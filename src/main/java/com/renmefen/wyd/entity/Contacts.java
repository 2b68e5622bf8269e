/*
 * Holds one contact record as plain string properties with no validation. The phone listener looks
 * a contact up by number and reads its Link_ID to fetch reservations and to tag the uploaded call
 * log. toString prints every field for debugging.
 */
package com.renmefen.wyd.entity;

/**
 * 联系人实体，对应本地表 Tbl_App_Contacts
 */
public class Contacts {
	/**
	 * The field names keep the column names' spelling and case, and every value, including dates
	 * and status, is kept as a String.
	 */
	private String Link_ID;
	private String Type;
	private String Source;
	private String User_id;
	private String Tel;
	private String User_name;
	private String Sort_key;
	private String Sex;
	private String User_img;
	private String Ownership;
	private String Company;
	private String Birthday;
	private String Hobby;
	private String Car_no;
	private String Wechat_no;
	private String Public_no;
	private String Remark;
	private String Operator_time;
	private String Operator;
	private String Status;
	private String Uid;

	/**
	 * Link_ID is the key the call listener passes on for reservation lookups and for the link_id
	 * of an uploaded call record.
	 */
	public String getLink_ID() { return Link_ID; }
	public void setLink_ID(String link_id) { this.Link_ID = link_id; }
	/**
	 * Type, Source, User_id, Operator_time, Operator, Status and Uid have setters but no getters,
	 * so outside this class they can only be read through toString.
	 */
	public void setType(String type) { this.Type = type; }
	public void setSource(String source) { this.Source = source; }
	public void setUser_id(String user_id) { this.User_id = user_id; }
	public String getTel() { return Tel; }
	public void setTel(String tel) { this.Tel = tel; }
	public String getUser_name() { return User_name; }
	public void setUser_name(String user_name) { this.User_name = user_name; }
	public String getSort_key() { return Sort_key; }
	public void setSort_key(String sort_key) { this.Sort_key = sort_key; }
	public String getSex() { return Sex; }
	public void setSex(String sex) { this.Sex = sex; }
	public String getUser_img() { return User_img; }
	public void setUser_img(String user_img) { this.User_img = user_img; }
	public String getOwnership() { return Ownership; }
	public void setOwnership(String ownership) { this.Ownership = ownership; }
	public String getCompany() { return Company; }
	public void setCompany(String company) { this.Company = company; }
	public String getBirthday() { return Birthday; }
	public void setBirthday(String birthday) { this.Birthday = birthday; }
	public String getHobby() { return Hobby; }
	public void setHobby(String hobby) { this.Hobby = hobby; }
	public String getCar_no() { return Car_no; }
	public void setCar_no(String car_no) { this.Car_no = car_no; }
	public String getWechat_no() { return Wechat_no; }
	public void setWechat_no(String wechat_no) { this.Wechat_no = wechat_no; }
	public String getPublic_no() { return Public_no; }
	public void setPublic_no(String public_no) { this.Public_no = public_no; }
	public String getRemark() { return Remark; }
	public void setRemark(String remark) { this.Remark = remark; }
	public void setOperator_time(String operator_time) { this.Operator_time = operator_time; }
	public void setOperator(String operator) { this.Operator = operator; }
	public void setStatus(String status) { this.Status = status; }
	public void setUid(String uid) { this.Uid = uid; }

	/**
	 * Lists all 21 fields in declaration order, printing "null" for unset ones.
	 */
	@Override
	public String toString() {
		return "Contacts [Link_ID=" + Link_ID
				+ ", Type=" + Type
				+ ", Source=" + Source
				+ ", User_id=" + User_id
				+ ", Tel=" + Tel
				+ ", User_name=" + User_name
				+ ", Sort_key=" + Sort_key
				+ ", Sex=" + Sex
				+ ", User_img=" + User_img
				+ ", Ownership=" + Ownership
				+ ", Company=" + Company
				+ ", Birthday=" + Birthday
				+ ", Hobby=" + Hobby
				+ ", Car_no=" + Car_no
				+ ", Wechat_no=" + Wechat_no
				+ ", Public_no=" + Public_no
				+ ", Remark=" + Remark
				+ ", Operator_time=" + Operator_time
				+ ", Operator=" + Operator
				+ ", Status=" + Status
				+ ", Uid=" + Uid + "]";
	}
}
