/*
 * Robolectric tests drive MainActivity against the reader shadow, whose static port and tag fields
 * choose whether a reader is found and which tag it holds. Each test sets those fields and the
 * device model, builds the activity and runs the main looper until it is idle. It then clicks
 * buttons and advances the looper clock to let polls run. Checks compare the status texts and the
 * visibility of the Read and Pause buttons.
 */
package com.dortarix.arcbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;

	@Before
	public void resetReader() {
		// Robolectric keeps these static fields across tests, so each test starts with no reader
		// wired and no tag held.
		ShadowReaderDemoNativeInterface.port = null;
		ShadowReaderDemoNativeInterface.tag = null;
		// Paused AsyncTask work runs inline on the calling thread, so background steps finish
		// before the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void start(String model) {
		ShadowBuild.setModel(model);
		// setup() takes the activity through create, start and resume; the idle below runs
		// whatever those steps posted to the main looper.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void nextPoll() {
		// Advancing the clock by 100 ms is expected to run exactly one tag poll, since each check
		// after a call sees the newest tag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private String text(int id) {
		return ((TextView)mActivity.findViewById(id)).getText().toString();
	}

	/**
	 * Visibility arguments are View constants, such as VISIBLE, GONE or INVISIBLE.
	 */
	private void assertScreen(int state, int read, int pause) {
		assertEquals(mActivity.getString(state), text(R.id.tv_reader_demo));
		assertEquals(read, mActivity.findViewById(R.id.buttonRead).getVisibility());
		assertEquals(pause, mActivity.findViewById(R.id.buttonPause).getVisibility());
	}

	private String tagText(String uid, String type) {
		return mActivity.getString(R.string.reader_state_taginfo, uid, type);
	}

	@Test
	public void startFindsReaderAndPauses() {
		// The shadow's createInstance succeeds only when the opened path equals this port, so this
		// is the path used for this model.
		ShadowReaderDemoNativeInterface.port = "/dev/ttyHS0";
		start("Algiz RT7");
		assertScreen(R.string.reader_state_pause, View.VISIBLE, View.GONE);
		assertEquals(mActivity.getString(R.string.reader_presentation_default), text(R.id.tv_reader_demo_status));
	}

	@Test
	public void nautizOpensItsOwnPort() {
		ShadowReaderDemoNativeInterface.port = "/dev/ttyO3";
		start("Nautiz X4");
		assertScreen(R.string.reader_state_pause, View.VISIBLE, View.GONE);
	}

	@Test
	public void noReaderAtPortShowsNoReaderWithoutDialog() {
		// Port stays null, so opening fails, and a known model raises no dialog.
		start("Algiz RT7");
		assertScreen(R.string.reader_state_no_reader, View.INVISIBLE, View.INVISIBLE);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void unknownModelShowsNoReaderAndDialog() {
		ShadowReaderDemoNativeInterface.port = "/dev/ttyHS0";
		// The model string is not one the activity knows, so it shows a dialog naming the model.
		start("robolectric");
		assertScreen(R.string.reader_state_no_reader, View.INVISIBLE, View.INVISIBLE);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Unknown device robolectric", ((TextView)dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals(mActivity.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void readShowsEachTagHeld() {
		ShadowReaderDemoNativeInterface.port = "/dev/ttyHS0";
		start("Algiz RT7");
		click(R.id.buttonRead);
		assertScreen(R.string.reader_state_read, View.GONE, View.VISIBLE);
		assertEquals("Waiting for Tag", text(R.id.tv_reader_demo_status));
		ShadowReaderDemoNativeInterface.tag = new TagInfo("04A1B2C3", "MIFARE Classic");
		nextPoll();
		assertEquals(tagText("04A1B2C3", "MIFARE Classic"), text(R.id.tv_reader_demo_status));
		ShadowReaderDemoNativeInterface.tag = new TagInfo("E004D5", "ISO 15693");
		nextPoll();
		assertEquals(tagText("E004D5", "ISO 15693"), text(R.id.tv_reader_demo_status));
		// An empty uid counts as no tag, so the label falls back to the waiting text.
		ShadowReaderDemoNativeInterface.tag = new TagInfo("", "ISO 15693");
		nextPoll();
		assertEquals("Waiting for Tag", text(R.id.tv_reader_demo_status));
	}

	@Test
	public void pauseStopsPolling() {
		ShadowReaderDemoNativeInterface.port = "/dev/ttyHS0";
		start("Algiz RT7");
		click(R.id.buttonRead);
		click(R.id.buttonPause);
		assertScreen(R.string.reader_state_pause, View.VISIBLE, View.GONE);
		ShadowReaderDemoNativeInterface.tag = new TagInfo("04A1B2C3", "MIFARE Classic");
		// Five seconds would cover fifty 100 ms polls, yet the label stays unchanged, so polling
		// is off while paused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Waiting for Tag", text(R.id.tv_reader_demo_status));
		click(R.id.buttonRead);
		// Clicking Read above already showed the first tag. After destroy, the next poll leaves
		// that text in place.
		mController.pause().stop().destroy();
		ShadowReaderDemoNativeInterface.tag = new TagInfo("E004D5", "ISO 15693");
		nextPoll();
		assertEquals(tagText("04A1B2C3", "MIFARE Classic"), text(R.id.tv_reader_demo_status));
	}

	@Test
	public void secondInitializeOfStartedReaderThrows() {
		ShadowReaderDemoNativeInterface.port = "/dev/ttyHS0";
		ShadowBuild.setModel("Algiz RT7");
		ReaderDemoNativeInterface reader = new ReaderDemoNativeInterface();
		assertTrue(reader.initialize());
		// A second initialize with no teardown in between must throw rather than open the port
		// again.
		assertThrows(IllegalStateException.class, reader::initialize);
	}
}
