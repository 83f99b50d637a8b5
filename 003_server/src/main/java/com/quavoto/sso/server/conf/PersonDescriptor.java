/*
 * Holds one contact person's company, given name, surname, email addresses and telephone numbers.
 * IDPDescriptor fills it through the protected setters and adders, and callers read it through the
 * public getters.
 */
package com.quavoto.sso.server.conf;

import java.util.ArrayList;
import java.util.List;

public class PersonDescriptor {
	private String company;
	private String givenName;
	private String surName;
	
	private List emailList;
	private List telList;
	
	public PersonDescriptor() {
		// The lists start empty and are never replaced, so getEmail and getTel can test the size
		// without a null check.
		emailList = new ArrayList();
		telList = new ArrayList();
	}
	
	protected void setCompany(String company) {
		this.company = company;
	}
	
	protected void setGivenName(String givenName) {
		this.givenName = givenName;
	}
	
	protected void setSurName(String surName) {
		this.surName = surName;
	}
	
	protected void addEmail(String email) {
		emailList.add(email);
	}
	
	protected void addTel(String tel) {
		telList.add(tel);
	}
	
	public String getCompany() {
		return company;
	}
	
	public String getGivenName() {
		return givenName;
	}
	
	public String getSurName() {
		return surName;
	}
	
	/**
	 * Returns the internal list itself, so changes made through it change this descriptor.
	 */
	public List getEmailList() {
		return emailList;
	}
	
	public String getEmail() {
		if (emailList.size() > 0) {
			return (String)emailList.get(0);
		}
		return null;
	}
	
	public List getTelList() {
		return telList;
	}
	
	public String getTel() {
		if (telList.size() > 0) {
			return (String)telList.get(0);
		}
		return null;
	}
}
