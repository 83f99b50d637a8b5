package com.quavoto.sso.example;

import com.quavoto.sso.server.nameid.NameIDManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The application's record of its users' name IDs, changed by the identity provider's
 * ManageNameIDRequests (NameIDManagerClass in the SP's metadata). AppServlet applies it to the
 * signed-in user's session.
 */
public class AppNameIDManager implements NameIDManager {

	/** name ID -> the name ID that replaces it, "" once terminated */
	private static final Map NAME_IDS = Collections.synchronizedMap(new HashMap());

	/**
	 * A new name ID maps to itself, so getNameID returns it unchanged.
	 */
	public void newNameID(String fromSpID, String newNameID) throws Exception {
		NAME_IDS.put(newNameID, newNameID);
	}

	public void changeNameID(String fromSpID, String nameID, String newNameID) throws Exception {
		// Only the old ID is mapped, so lookups go one step: after a to b and then b to c,
		// getNameID("a") gives "b".
		NAME_IDS.put(nameID, newNameID);
	}

	public void terminateNameID(String fromSpID, String nameID) throws Exception {
		// The empty string marks termination; getNameID answers it once and then removes the
		// entry.
		NAME_IDS.put(nameID, "");
	}

	/**
	 * @param nameID a user's name ID
	 * @return the name ID that now stands for it: itself when unchanged, "" when terminated. A
	 *         termination is answered once, so a later sign-in federates the user anew.
	 */
	public static String getNameID(String nameID) {
		String current = (String) NAME_IDS.get(nameID);
		if ("".equals(current)) {
			NAME_IDS.remove(nameID);
		}
		return current == null ? nameID : current;
	}
}
