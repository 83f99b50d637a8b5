/*
 * Holds the state of one name identifier management exchange: a status meant to take one of the
 * NIM_ constants, the relay state, the current and the replacement name ID maps, and the resulting
 * Status. The two parse methods turn each map into a JSON object string with org.json, so they
 * read whatever map was last set.
 */
package com.quavoto.sso.sp.nameid;

import org.json.JSONObject;
import com.quavoto.sso.saml.protocol.Status;

import java.io.Serializable;
import java.util.Map;

public class NameIDBean implements Serializable {
	public static final int NIM_NEW = 1;
	public static final int NIM_MOD = 2;
	public static final int NIM_TERMINATE = 3;

	private int status;
	private String relayState;
	
	private Map nameID;
	private Map newNameID;
	
	private Status resultStatus;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getRelayState() {
		return relayState;
	}
	public void setRelayState(String relayState) {
		this.relayState = relayState;
	}
	public Map getNameID() {
		return nameID;
	}
	public void setNameID(Map nameID) {
		this.nameID = nameID;
	}
	public String parseNameIDToJSON() {
		JSONObject jsonObject = new JSONObject(nameID);
		return jsonObject.toString();
	}
	public Map getNewNameID() {
		return newNameID;
	}
	public void setNewNameID(Map newNameID) {
		this.newNameID = newNameID;
	}
	public String parseNewNameIDToJSON() {
		JSONObject jsonObject = new JSONObject(newNameID);
		return jsonObject.toString();
	}
	public Status getResultStatus() {
		return resultStatus;
	}
	public void setResultStatus(Status resultStatus) {
		this.resultStatus = resultStatus;
	}
}
