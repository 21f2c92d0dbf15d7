/*
 * Holds one shareable pass record as text: id, name, code, QR image value, statuses and seconds,
 * with plain getters and setters. Only passSeconds has a default ("0"); every other field is null
 * until set.
 */
package com.renrivel.model;

public class SharePassModel {

	private String ID;
	private String Pass_Name;
	private String Unique_Code;
	private String Expire_Status;
	private String QR_Image;
	private String pass_status;
	private String pass_active_status;
    /**
     * Defaults to "0", so parsing it as a number before any set yields 0 instead of failing.
     */
    private String passSeconds="0";
    /**
     * Separate from Expire_Status: setExpire_Status and setExpireStatus write different fields, so
     * a reader must use the same accessor pair the writer used.
     */
    private String expireStatus;

    public String getExpireStatus() {
        return expireStatus;
    }

    public void setExpireStatus(String expireStatus) {
        this.expireStatus = expireStatus;
    }
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getPass_Name() {
		return Pass_Name;
	}
	public void setPass_Name(String pass_Name) {
		Pass_Name = pass_Name;
	}
	public String getUnique_Code() {
		return Unique_Code;
	}
	public void setUnique_Code(String unique_Code) {
		Unique_Code = unique_Code;
	}
	public String getExpire_Status() {
		return Expire_Status;
	}
	public void setExpire_Status(String expire_Status) {
		Expire_Status = expire_Status;
	}
	public String getQR_Image() {
		return QR_Image;
	}
	public void setQR_Image(String qR_Image) {
		QR_Image = qR_Image;
	}
	public String getPass_status() {
		return pass_status;
	}
	public void setPass_status(String pass_status) {
		this.pass_status = pass_status;
	}
	public String getPass_active_status() {
		return pass_active_status;
	}
	public void setPass_active_status(String pass_active_status) {
		this.pass_active_status = pass_active_status;
	}
    public String getPassSeconds() {
        return passSeconds;
    }

    public void setPassSeconds(String passSeconds) {
        this.passSeconds = passSeconds;
    }
}
