package com.quavoto.sso.server.nameid;

/**
 * NameID의 생성 및 해제 기능을 제공하는 인터페이스<br>
 * 패키지의 JSONNameIDManager 은 JSON 형식의 메시지 처리를 제공한다.
 * 
 *
 */
public interface NameIDManager {
	
	/**
	 * NameID값을 새로 전달
	 * @param fromSpID NameID생성을 요청한 SP의 ID값
	 * @param newNameID NameID 값
	 * @exception Exception
	 */
	public void newNameID(String fromSpID, String newNameID) throws Exception;
	
	/**
	 * NameID값에 대한 수정을 요청
	 * @param fromSpID NameID수정을 요청한 SP의 ID값
	 * @param nameID 수정할 NameID
	 * @param newNameID 수정할 값
	 * @exception Exception
	 */
	public void changeNameID(String fromSpID, String nameID, String newNameID) throws Exception;
	
	/**
	 * NameID값을 해지
	 * @param fromSpID NameID해지를 요청한 SP의 ID값
	 * @param nameID 해지할 NameID
	 * @exception Exception
	 */
	public void terminateNameID(String fromSpID, String nameID) throws Exception;
}
