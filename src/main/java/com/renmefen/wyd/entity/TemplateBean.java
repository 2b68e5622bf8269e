/*
 * Plain data holder for a template record: twelve string fields, each with a getter and setter,
 * plus a toString for logging. The setters assign without "this." because each parameter name
 * differs from its field only in the case of the first letter, so the unqualified name on the left
 * is the field. No field is validated or defaulted, so any value a caller never sets stays null.
 */
package com.renmefen.wyd.entity;

public class TemplateBean {

	private String Template_ID;
	private String Uid;
	private String Type;
	private String Merchant_ID;
	private String User_ID;
	private String Content;
	private String ContentAddr;
	private String Signature;
	private String Addr_ID;
	private String Create_Time;
	private String Tempstatus;
	private String Status;
	public String getTemplate_ID() {
		return Template_ID;
	}
	public void setTemplate_ID(String template_ID) {
		Template_ID = template_ID;
	}
	public String getUid() {
		return Uid;
	}
	public void setUid(String uid) {
		Uid = uid;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getMerchant_ID() {
		return Merchant_ID;
	}
	public void setMerchant_ID(String merchant_ID) {
		Merchant_ID = merchant_ID;
	}
	public String getUser_ID() {
		return User_ID;
	}
	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getContentAddr() {
		return ContentAddr;
	}
	public void setContentAddr(String contentAddr) {
		ContentAddr = contentAddr;
	}
	public String getSignature() {
		return Signature;
	}
	public void setSignature(String signature) {
		Signature = signature;
	}
	public String getAddr_ID() {
		return Addr_ID;
	}
	public void setAddr_ID(String addr_ID) {
		Addr_ID = addr_ID;
	}
	public String getCreate_Time() {
		return Create_Time;
	}
	public void setCreate_Time(String create_Time) {
		Create_Time = create_Time;
	}
	public String getTempstatus() {
		return Tempstatus;
	}
	public void setTempstatus(String tempstatus) {
		Tempstatus = tempstatus;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	@Override
	public String toString() {
		return "TemplateBean [Template_ID=" + Template_ID + ", Uid=" + Uid
				+ ", Type=" + Type + ", Merchant_ID=" + Merchant_ID
				+ ", User_ID=" + User_ID + ", Content=" + Content
				+ ", ContentAddr=" + ContentAddr + ", Signature=" + Signature
				+ ", Addr_ID=" + Addr_ID + ", Create_Time=" + Create_Time
				+ ", Tempstatus=" + Tempstatus + ", Status=" + Status + "]";
	}
}
