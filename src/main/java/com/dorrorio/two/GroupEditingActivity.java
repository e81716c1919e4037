/*
 * Hosts the add-group and remove-group screens in R.id.container, choosing AddGroupFragment or
 * RemoveGroupFragment by a string id. onCreate shows the screen named by the intent's "ACTION"
 * extra. Later, RemoveGroupFragment can ask for either screen through onFragmentInteraction, and
 * that switch goes on the back stack, so Back returns to the previous screen. Parse is initialized
 * on a separate thread, and NetworkMornitor is registered only while the activity is resumed.
 */
package com.dorrorio.two;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.dorrorio.two.controller.NetworkMornitor;
import com.dorrorio.two.view.fragment.AddGroupFragment;
import com.dorrorio.two.view.fragment.RemoveGroupFragment;
import com.parse.Parse;

public class GroupEditingActivity extends ActionBarActivity implements RemoveGroupFragment.OnFragmentInteractionListener {
	public static final String TAG = "GroupEditingActivity";

	public static final String REMOVE_GROUP = "remove_group";
	public static final String ADD_GROUP = "add_group";

	String mAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_editing);

		// Run Parse on a non-UI thread
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Parse.initialize(GroupEditingActivity.this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
			}
		});
		thread.start();
		// The "ACTION" extra picks the first fragment. It is not put on the back stack, so Back
		// from it closes the activity. A recreated activity keeps the fragments it had.
		mAction = getIntent().getExtras().getString("ACTION");
		if (savedInstanceState == null) {
			switchFragment(false, mAction);
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "==> onPause");
		super.onPause();
		NetworkMornitor.getInstance(this).unregister();
		Log.d(TAG, "<== onPause");
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "==> onResume");
		super.onResume();
		Log.d(TAG, "network: " + NetworkMornitor.getInstance(this).register());
		Log.d(TAG, "<== onResume");
	}

	/**
	 * Replaces the container's fragment and tags it with the same id, so it can be found later by
	 * tag. A String switch throws on a null id. Any id other than the two constants commits a
	 * transaction that changes nothing.
	 */
	private void switchFragment(boolean addToBackStack, String id) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		Fragment fragment = null;

		switch (id) {
			case ADD_GROUP:
				fragment = new AddGroupFragment();
				fragmentTransaction.replace(R.id.container, fragment, ADD_GROUP);
				break;
			case REMOVE_GROUP:
				fragment = new RemoveGroupFragment();
				fragmentTransaction.replace(R.id.container, fragment, REMOVE_GROUP);
				break;
		}
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
	}

	/**
	 * These switches always use the back stack, unlike the first screen shown from onCreate.
	 * Unknown ids are ignored.
	 */
	@Override
	public void onFragmentInteraction(String id) {
		switch (id) {
			case REMOVE_GROUP:
				switchFragment(true, REMOVE_GROUP);
				break;
			case ADD_GROUP:
				switchFragment(true, ADD_GROUP);
				break;
		}
	}
}
