package com.dortarix.arcbandroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the RFID reader and its native libraries (Arcb3-android, ArcT1-android,
 * ReaderDemo), which are a device and are not rebuilt. A reader is wired at one serial port,
 * none by default, and holds one tag at a time, or none. Robolectric does not reset these
 * settings between tests.
 */
@Implements(ReaderDemoNativeInterface.class)
public class ShadowReaderDemoNativeInterface {
	/** The serial port the reader is wired at, or null. */
	public static String port;
	/** The tag held to the reader now, or null. */
	public static TagInfo tag;

	@RealObject
	private ReaderDemoNativeInterface mReal;

	@Implementation
	protected boolean createInstance(String pDevicePath, int pBaudRate) {
		if (!pDevicePath.equals(port)) {
			return false;
		}
		ReflectionHelpers.setField(mReal, "mHandle", 1L);
		return true;
	}

	@Implementation
	public TagInfo getTag() {
		return tag;
	}

	@Implementation
	protected void destroyInstance() {
		ReflectionHelpers.setField(mReal, "mHandle", 0L);
	}
}
