package com.quavoto.sso.server.nameid;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON 타입의 인터페이스를 가진 NameIDManager 구현체를 위한 클래스
 *
 */
public abstract class JSONNameIDManager implements NameIDManager {

	/**
	 * {@inheritDoc}
	 * <p>
	 * 전달받은 문자열을 JSON으로 파싱하여 {@link #newNameID(String, JSONObject)}를 통해 전달
	 */
	public void newNameID(String fromSpID, String newNameID) throws Exception {
		// Parsing happens first, so malformed text throws JSONException and the subclass method is
		// never called.
		JSONObject newNameIDJson = parseJSON(newNameID);
		newNameID(fromSpID, newNameIDJson);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * 전달받은 문자열을 JSON으로 각각 파싱하여 {@link #changeNameID(String, JSONObject, JSONObject)}를 통해 전달
	 */
	public void changeNameID(String fromSpID, String nameID, String newNameID)
			throws Exception {
		JSONObject nameIDJson = parseJSON(nameID);
		// Both strings are parsed before delegating; if either fails, the subclass changeNameID
		// does not run.
		JSONObject newNameIDJson = parseJSON(newNameID);
		changeNameID(fromSpID, nameIDJson, newNameIDJson);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * 전달받은 문자열을 JSON으로 파싱하여 {@link #terminateNameID(String, JSONObject)}를 통해 전달
	 */
	public void terminateNameID(String fromSpID, String nameID)
			throws Exception {
		JSONObject nameIDJson = parseJSON(nameID);
		terminateNameID(fromSpID, nameIDJson);
	}

	/**
	 * JSON 타입 문자열을 {@link JSONObject}로 파싱한다.
	 * @param jsonText 파싱할 JSON 타입 문자열
	 * @return 파싱한 결과
	 * @throws JSONException JSON 파싱에 실패한 경우
	 */
	protected JSONObject parseJSON(String jsonText) throws JSONException {
		JSONTokener tokener = new JSONTokener(jsonText);
		// The text must be a JSON object. An array or a bare value fails with JSONException.
		return new JSONObject(tokener);
	}

	/**
	 * SP로부터 새로운 NameID를 전달받았을 경우 호출됨
	 * @see NameIDManager#newNameID(String, String)
	 */
	protected abstract void newNameID(String fromSpID, JSONObject newNameID) throws Exception;
	
	/**
	 * SP로부터 기존 NameID를 수정하고자 할 경우 호출됨
	 * @see NameIDManager#changeNameID(String, String, String)
	 */
	protected abstract void changeNameID(String fromSpID, JSONObject nameID, JSONObject newNameID) throws Exception;
	
	/**
	 * SP로부터 기존 NameID를 해지하고자 할 경우 호출됨
	 * @see NameIDManager#terminateNameID(String, String)
	 */
	protected abstract void terminateNameID(String fromSpID, JSONObject nameID) throws Exception;

}
