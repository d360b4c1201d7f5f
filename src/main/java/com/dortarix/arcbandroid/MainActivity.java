/*
 * Drives a tag-reader demo screen. onCreate starts a background task that initializes the native
 * reader, then shows PAUSE if a reader was found or NO_READER if not. The Read and Pause buttons
 * switch state through setState. READ starts a repeating Handler poll in which run fetches a tag
 * and shows its UID and type. PAUSE and onDestroy remove the pending poll. The hasReader flag is
 * set by the background task and gates whether polling continues.
 */
package com.dortarix.arcbandroid;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MainActivity extends Activity implements Runnable {
	/**
	 * Delay in milliseconds between two polls in run.
	 */
	private static final int TIMEOUT = 100;
	private ReaderDemoNativeInterface mNativeInterface = new ReaderDemoNativeInterface();
	/**
	 * Written by ReaderFinder's background work; run stops rescheduling itself while this is
	 * false.
	 */
	private boolean hasReader = false;

	/**
	 * Created during construction on the UI thread, so run executes there and can update views
	 * directly.
	 */
	private Handler mTimer = new Handler();

	private Button mButtonRead;
	private Button mButtonPause;

	private State mState = State.LOADING;

	private TextView mStatusText = null;
	private TextView mTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTextView = findViewById(R.id.tv_reader_demo);
		mStatusText = findViewById(R.id.tv_reader_demo_status);
		mStatusText.setText(R.string.reader_presentation_default);
		mButtonRead = findViewById(R.id.buttonRead);
		mButtonRead.setOnClickListener(new ButtonClickListener(State.READ));
		mButtonPause = findViewById(R.id.buttonPause);
		mButtonPause.setOnClickListener(new ButtonClickListener(State.PAUSE));

		// Initialization runs off the UI thread; onPreExecute shows the LOADING state before it
		// starts.
		new ReaderFinder().execute();
	}

	@Override
	protected void onDestroy() {
		// Removing queued polls first keeps run from calling getTag after destroyInstance has
		// released the native reader.
		stopTimer();
		mNativeInterface.destroyInstance();
		super.onDestroy();
	}

	// Polls the reader for a tag and reschedules itself while a reader is present
	@Override
	public void run() {
		if (this.hasReader) {
			TagInfo data = this.mNativeInterface.getTag();
			// A null tag and a tag with an empty UID both count as no tag present.
			if (data != null && !TextUtils.isEmpty(data.getUID())) {
				mStatusText.setText(getString(R.string.reader_state_taginfo, data.getUID(), data.getType()));
			} else {
				mStatusText.setText("Waiting for Tag");
			}
			// Reposting keeps the loop going every TIMEOUT ms until stopTimer removes it; if
			// hasReader is false, nothing is posted and the loop ends.
			this.mTimer.postDelayed(this, TIMEOUT);
		}
	}

	public enum State {
		LOADING, READ, PAUSE, NO_READER
	}

	private class ButtonClickListener implements View.OnClickListener {
		private final State mChangeState;

		public ButtonClickListener(State pState) {
			mChangeState = pState;
		}

		@Override
		public void onClick(View v) {
			setState(mChangeState);
		}
	}

	/**
	 * LOADING and NO_READER hide both buttons. READ and PAUSE first show Read, then the switch
	 * swaps visibility so that only the opposite action's button remains.
	 */
	private void setState(final State pState) {
		mState = pState;
		if (mState == State.LOADING || mState == State.NO_READER) {
			hideButtons();
		} else {
			showButtons();
		}
		if (mTextView != null) {
			switch (mState) {
				case LOADING: {
					mTextView.setText(getString(R.string.reader_state_loading));
				} break;
				case READ: {
					startTimer();
					mButtonRead.setVisibility(View.GONE);
					mButtonPause.setVisibility(View.VISIBLE);
					mTextView.setText(getString(R.string.reader_state_read));
				} break;
				case PAUSE: {
					stopTimer();
					mButtonRead.setVisibility(View.VISIBLE);
					mButtonPause.setVisibility(View.GONE);
					mTextView.setText(getString(R.string.reader_state_pause));
				} break;
				case NO_READER: {
					mTextView.setText(getString(R.string.reader_state_no_reader));
				} break;
			}
		}
	}

	private void hideButtons() {
		mButtonRead.setVisibility(View.INVISIBLE);
		mButtonPause.setVisibility(View.INVISIBLE);
	}

	private void showButtons() {
		mButtonRead.setVisibility(View.VISIBLE);
		mButtonPause.setVisibility(View.INVISIBLE);
	}

	private void startTimer() {
		// Clearing first means repeated Read presses restart a single poll loop instead of queuing
		// a second one.
		this.mTimer.removeCallbacks(this);
		this.mTimer.post(this);
	}

	private void stopTimer() {
		this.mTimer.removeCallbacks(this);
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so only the first two touch views.
	 */
	private class ReaderFinder extends AsyncTask<Void, Void, Void> {
		private String mErrorMessage = null;

		protected void onPreExecute() {
			setState(State.LOADING);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A second initialize throws IllegalStateException and is treated as no reader. An
			// unknown device model leaves hasReader unchanged and keeps the message for a dialog.
			try {
				hasReader = mNativeInterface.initialize();
			} catch (IllegalStateException ise) {
				hasReader = false;
			} catch (IllegalArgumentException iae) {
				// The dialog must be shown on the UI thread
				mErrorMessage = iae.getMessage();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			if (hasReader) {
				setState(State.PAUSE);
			} else {
				setState(State.NO_READER);
			}
			// The dialog follows the state change, so an unknown model shows NO_READER and also
			// the error text.
			if (mErrorMessage != null) {
				new AlertDialog.Builder(MainActivity.this).setMessage(mErrorMessage).setPositiveButton(android.R.string.ok, null).show();
			}
		}
	}
}
