/*
 * Launch screen that decides how the app starts. If a task already has MainActivity at its root,
 * it hands over at once. Otherwise an UpdateChecker runs, and unless an update is found, the
 * groups for the current Parse installation are requested through EventRestClient. The callback
 * takes the groups from the server, or from LocalGroupManager on failure, and passes them to
 * MainActivity in the "groups" extra. It adds an "ACTION" of ADD_GROUP when the list is empty,
 * then finishes this activity. The base context is wrapped by Calligraphy.
 */
package com.dorrorio.two;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorrorio.two.controller.DialogManager;
import com.dorrorio.two.controller.LocalGroupManager;
import com.dorrorio.two.controller.NetworkMornitor;
import com.dorrorio.two.controller.ParseUtility;
import com.dorrorio.two.dto.GroupDto;
import com.dorrorio.two.dto.ResultsDto;
import com.dorrorio.two.restClient.EventRestClient;
import com.parse.Parse;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InitializationActivity extends Activity{
	public static final String TAG = "InitializationActivity";
	public static final String GROUPS = "groups";
	public static final int DELAY_MILLIS = 200;
	/**
	 * Starts empty in onCreate and is replaced by whichever group list the callback receives. Its
	 * emptiness decides whether MainActivity opens with the add-group action.
	 */
	private List<GroupDto> mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initialization);

		// If MainActivity already roots a task, go straight there. finish() does not end onCreate,
		// so this returns before the update check below.
		if (isMainActivityRunning()) {
			startActivity(new Intent(InitializationActivity.this, MainActivity.class));
			finish();
			return;
		}

		mDataList = new ArrayList<>();
		// Only returnUpToDate initializes Parse before loading groups. The three error callbacks
		// and multiple APKs load groups directly. A found update only shows the dialog, and the
		// app stays on this screen.
		new UpdateChecker(this, new UpdateCheckerResult() {
			@Override
			public void foundUpdateAndShowIt(String mVersionDonwloadable) {
				Log.e(TAG, "foundUpdateAndShowIt");
				DialogManager.showUpdateDialog(InitializationActivity.this);
			}

			@Override
			public void foundUpdateAndDontShowIt(String mVersionDonwloadable) {
				Log.e(TAG, "foundUpdateAndDontShowIt");
				DialogManager.showUpdateDialog(InitializationActivity.this);
			}

			@Override
			public void returnUpToDate(String mVersionDonwloadable) {
				Log.e(TAG, "returnUpToDate");
				// Run Parse on a non-UI thread
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Parse setup and the group request run on this new thread, not the UI
						// thread. For that reason, the error dialog in getInstallationAndGroup is
						// posted back with runOnUiThread.
						Parse.initialize(InitializationActivity.this, "YOUR_PARSE_APPLICATION_ID",
								"YOUR_PARSE_CLIENT_KEY");
						ParseUtility.initialize(InitializationActivity.this);
						getInstallationAndGroup();
					}
				});
				thread.start();
			}

			@Override
			public void returnMultipleApksPublished() {
				Log.e(TAG, "returnMultipleApksPublished");
				getInstallationAndGroup();
			}

			@Override
			public void returnNetworkError() {
				Log.e(TAG, "returnNetworkError");
				getInstallationAndGroup();
			}

			@Override
			public void returnAppUnpublished() {
				Log.e(TAG, "returnAppUnpublished");
				getInstallationAndGroup();
			}

			@Override
			public void returnStoreError() {
				Log.e(TAG, "returnStoreError");
				getInstallationAndGroup();
			}
		});

		UpdateChecker.start(); // Call this to show update if it's available
	}

	/**
	 * Reads the installation from ParseUtility. An empty installation value shows the error dialog
	 * and stops the flow here, so the activity stays open. Otherwise the added groups are
	 * requested asynchronously, and mInstallationGroupCallback continues start-up.
	 */
	private void getInstallationAndGroup() {
		if (ParseUtility.getInputInstallation(InitializationActivity.this).getInstallation().isEmpty()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogManager.showErrorDialog(InitializationActivity.this);
				}
			});
		} else {
			EventRestClient.getEventServiceTwo(this).getAddedGroups(ParseUtility.getInputInstallation(this), mInstallationGroupCallback);
		}
	}

	/**
	 * Retrofit callback that ends start-up either way. Both branches build the same Intent, so any
	 * change to the extras passed to MainActivity must be made in both.
	 */
	Callback mInstallationGroupCallback = new Callback<ResultsDto<GroupDto>>() {
		@Override
		public void success(final ResultsDto<GroupDto> result, Response response) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "mDataList: " + mDataList);
						// The server result is handed to LocalGroupManager before it is passed on.
						// The failure branch below reads its groups back from the same manager.
						LocalGroupManager.getmInstance(InitializationActivity.this).synchronizeGroups(result);
						mDataList = result.getResult();
						Intent intent = new Intent(InitializationActivity.this, MainActivity.class);
						Bundle bundle = new Bundle();
						// For example, a result with no groups sends ACTION=add_group alongside an
						// empty groups list. With one or more groups, only the list is sent.
						if (mDataList.isEmpty()) bundle.putString("ACTION", GroupEditingActivity.ADD_GROUP);
						bundle.putSerializable(GROUPS, (Serializable) mDataList);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				});
			} catch (Exception err) {
				Log.e(TAG, "Exception", err);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogManager.showErrorDialog(InitializationActivity.this);
					}
				});
			}
		}

		@Override
		public void failure(RetrofitError error) {
			// On a request failure, fall back to the locally stored groups. As on success, this
			// activity then finishes.
			mDataList = LocalGroupManager.getmInstance(InitializationActivity.this).getAddedGroups().getResult();
			Intent intent = new Intent(InitializationActivity.this, MainActivity.class);
			Bundle bundle = new Bundle();
			if (mDataList.isEmpty()) bundle.putString("ACTION", GroupEditingActivity.ADD_GROUP);
			bundle.putSerializable(GROUPS, (Serializable) mDataList);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with register in onResume, so NetworkMornitor only watches while this screen is in
		// front.
		NetworkMornitor.getInstance(this).unregister();
		Log.d(TAG, "***************network: unregister");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "***************network: " + NetworkMornitor.getInstance(this).register());
	}

	// Make a custom font to be effective everywhere in the app
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Scans every running task reported by ActivityManager and returns true as soon as one has
	 * MainActivity as its base activity, comparing class names without regard to case.
	 * getRunningTasks takes a list limit, and Integer.MAX_VALUE asks for as many tasks as the
	 * system will return.
	 */
	protected boolean isMainActivityRunning() {
		ActivityManager am = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> l = am.getRunningTasks(Integer.MAX_VALUE);
		Iterator<ActivityManager.RunningTaskInfo> i = l.iterator();
		ActivityManager.RunningTaskInfo runningTaskInfo;

		while(i.hasNext()){
			runningTaskInfo = i.next();

			if(MainActivity.class.getName().equalsIgnoreCase(runningTaskInfo.baseActivity.getClassName()))
			{
				return true;
			}
		}
		return false;
	}
}
