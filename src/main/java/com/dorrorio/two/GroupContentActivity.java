/*
 * Shows one group's content. onCreate places a GroupContentFragment, built from the launching
 * intent's extras, in llContainer. It reads the GroupContentDto stored under "group_content" and
 * shows its title in a custom action bar, whose back button finishes the activity. Parse is
 * initialized on a separate thread, and NetworkMornitor is registered in onResume and unregistered
 * in onPause.
 */
package com.dorrorio.two;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrorio.two.controller.NetworkMornitor;
import com.dorrorio.two.dto.GroupContentDto;
import com.dorrorio.two.view.fragment.GroupContentFragment;
import com.parse.Parse;

public class GroupContentActivity extends FragmentActivity implements GroupContentFragment.OnFragmentInteractionListener {
	public static final String TAG = "GroupContentActivity";

	private static final String GROUP_CONTENT = "group_content";
	private ImageButton mBtnActionBarBack;
	private TextView mTvActionBarTitle;

	private GroupContentDto					mGroupContent;

	private CharSequence mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_content);

		// Run Parse on a non-UI thread
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Parse.initialize(GroupContentActivity.this, "YOUR_PARSE_APPLICATION_ID",
						"YOUR_PARSE_CLIENT_KEY");
			}
		});
		thread.start();
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the existing fragment, so its state is kept rather than being replaced by a
		// fresh instance.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.llContainer, GroupContentFragment.newInstance(getIntent().getExtras()))
				.commit();
		}
		// The extras must hold a GroupContentDto under "group_content". Without extras or that
		// key, this line fails before the action bar is set up.
		mGroupContent = (GroupContentDto) getIntent().getExtras().getSerializable(GROUP_CONTENT);
		mTitle = mGroupContent.getTitle();
		mTvActionBarTitle = (TextView) findViewById(R.id.mTvActionBarTitle);
		mBtnActionBarBack = (ImageButton) findViewById(R.id.mBtnActionBarBack);

		mTvActionBarTitle.setText(mTitle);
		mBtnActionBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupContentActivity.this.finish();
			}
		});
	}



	@Override
	public void onFragmentInteraction(String id) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		NetworkMornitor.getInstance(this).unregister();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "***************network: " + NetworkMornitor.getInstance(this).register());
	}
}
