/*
 * Serializable contact record, with constants naming the Contact table and its columns for the id,
 * name, short number, address and department fields. Account, raw short-number bytes and
 * relationship are extra fields without column constants, and relationship starts as "".
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class Contact implements Serializable { 

	/**
	 * A fixed serialVersionUID keeps previously serialized contacts readable as long as later
	 * changes to the class stay compatible.
	 */
	private static final long serialVersionUID = 5542771586560635780L;
	/**
	 * Database table name of contacts
	 */
	public static final String TABLE_NAME = "Contact";

	/**
	 * Contact id in database
	 */
	public static final String CONTACTID = "contactId";
	
	public static final String CONTACTNAME = "contactName";
	public static final String CONTACTSHORTNUM = "contactShortNum";
	public static final String CONTACTADDRESS = "contactAddress";
	public static final String CONTACTDEPART = "contactDepart";
	
	private int contactId;
	private String contactName;
	private String contactShortNum;
	private String contactAddress;
	private String contactDepart;
	private String userAccount;
	/**
	 * Stored and returned as the same array reference, so a caller's later writes to that array
	 * show up in this contact.
	 */
	private byte[] shortNumBytes;
	private String relationship = "";
	
	public byte[] getShortNumBytes() {
		return shortNumBytes;
	}

	/**
	 * @return the relationship
	 */
	public String getRelationship() {
		return relationship;
	}

	/**
	 * @param relationship the relationship to set
	 */
	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public void setShortNumBytes(byte[] shortNumBytes) {
		this.shortNumBytes = shortNumBytes;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public Contact(){
		
	}
	
	/**
	 * Sets only the five fields that have column constants; userAccount and shortNumBytes stay
	 * null and relationship stays "".
	 */
	public Contact(int contactId, String contactName, String contactShortNum,
			String contactAddress, String contactDepart) {
		this.contactId = contactId;
		this.contactName = contactName;
		this.contactShortNum = contactShortNum;
		this.contactAddress = contactAddress;
		this.contactDepart = contactDepart;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}


	public String getContactShortNum() {
		return contactShortNum;
	}

	public void setContactShortNum(String contactShortNum) {
		this.contactShortNum = contactShortNum;
	}

	public String getContactAddress() {
		return contactAddress;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}

	public String getContactDepart() {
		return contactDepart;
	}

	public void setContactDepart(String contactDepart) {
		this.contactDepart = contactDepart;
	}
	
	/**
	 * Prints only the five column-backed fields; account, short-number bytes and relationship are
	 * left out.
	 */
	@Override
	public String toString() {
		return "Contact [contactId=" + contactId + ", contactName="
				+ contactName + ", contactShortNum=" + contactShortNum
				+ ", contactAddress=" + contactAddress + ", contactDepart="
				+ contactDepart + "]";
	}

}
