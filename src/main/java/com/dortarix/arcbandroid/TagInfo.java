/*
 * Holds one tag's UID and type strings, as read back through getTag.
 */
package com.dortarix.arcbandroid;

public class TagInfo {
	private String UID;
	private String type;

	public TagInfo(String pUID, String pType) {
		UID = pUID;
		type = pType;
	}

	public String getUID() {
		return UID;
	}

	public String getType() {
		return type;
	}
}
