/*
 * Java side of a native reader library. The static block loads three shared libraries. initialize
 * picks a serial device path by Build.MODEL and opens it at 115200 baud through createInstance;
 * getTag reads the current tag, and destroyInstance releases the reader.
 */
package com.dortarix.arcbandroid;

import android.os.Build;

public class ReaderDemoNativeInterface {
	private final String TAG = ReaderDemoNativeInterface.class.getSimpleName();
	private final boolean DEBUG = true;

	/**
	 * initialize treats any nonzero value as an already started instance.
	 */
	private long mHandle = 0;
	private static final int READER_BAUD_RATE = 115200;

	public ReaderDemoNativeInterface() {
	}

	static {
		System.loadLibrary("Arcb3-android");
		System.loadLibrary("ArcT1-android");
		System.loadLibrary("ReaderDemo");
	}

	@Override
	protected void finalize() {
		destroyInstance();
	}

	public boolean initialize() throws IllegalStateException, IllegalArgumentException {
		if (mHandle != 0) {
			throw new IllegalStateException("The manager has already been started.");
		}
		boolean hasReader;
		// Only two device models are mapped to a serial path; any other model throws with its name
		// in the message.
		if (Build.MODEL.equals("Algiz RT7")) {
			hasReader = createInstance("/dev/ttyHS0", READER_BAUD_RATE);
		} else if (Build.MODEL.equals("Nautiz X4")) {
			hasReader = createInstance("/dev/ttyO3", READER_BAUD_RATE);
		} else {
			throw new IllegalArgumentException("Unknown device " + Build.MODEL);
		}
		return hasReader;
	}

	public native TagInfo getTag();
	private native boolean createInstance(final String pDevicePath, final int pBaudRate);
	native void destroyInstance();
}
