package com.dorrorio.two;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dorrorio.two.controller.NetworkMornitor;
import com.dorrorio.two.dto.ChannelDto;
import com.dorrorio.two.view.fragment.PostListFragment;
import com.parse.Parse;

/**
 * Hosts a PostListFragment for one channel. The fragment asks this activity to show or hide the
 * action bar through onFragmentInteraction.
 */
public class PostActivity extends FragmentActivity implements
		PostListFragment.OnFragmentInteractionListener {

	public static final String TAG = "PostActivity";
	public final static String CHANNEL = "channel";
	public static final int REQUEST_CODE = 195543262;

	// ActionBar
	private View mRlActionBar;
	private ImageButton mBtnBack;
	private TextView mTvActionBarTitle;

	private String mTitle;
	private Fragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);

		Thread myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Parse.initialize(PostActivity.this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
			}
		});
		myThread.start();

		Bundle mBundle = getIntent().getExtras();
		// The launching intent must carry a ChannelDto under CHANNEL. Its name becomes the action
		// bar title, and the whole extras bundle is passed on to the fragment.
		ChannelDto mChannel = (ChannelDto) mBundle.getSerializable(CHANNEL);
		mTitle = mChannel.getName();
		mFragment = PostListFragment.newInstance(mBundle);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace swaps out whatever already sits in llContainer, so the container holds only this
		// fragment.
		ft.replace(R.id.llContainer, mFragment).commit();

		mTvActionBarTitle = (TextView) findViewById(R.id.mTvActionBarTitle);
		mBtnBack = (ImageButton) findViewById(R.id.mBtnBack);
		mRlActionBar = findViewById(R.id.mRlActionBar);

		mTvActionBarTitle.setText(mTitle);

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onFragmentInteraction(String button) {
		// Any other string is ignored. INVISIBLE keeps the bar's space, so the list does not
		// shift when it hides.
		switch (button) {
		case "show_action_bar":
			mRlActionBar.setVisibility(View.VISIBLE);
			break;
		case "hide_action_bar":
			mRlActionBar.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		Log.d(TAG, "REQUEST_CODE: " + requestCode);
		switch (requestCode) {
		// request code used by the barcode scanner integration
		case IntentIntegrator.REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				String content = scanResult.getContents();
				Log.d(TAG, "content: " + content);
				// A scan that returned no text opens nothing. Otherwise the scanned text is parsed
				// as a URI and handed to whichever app handles VIEW for it; with none, nothing opens.
				if (content != null) {
					Intent intent_external = new Intent("android.intent.action.VIEW");
					intent_external.setData(Uri.parse(content));
					try {
						startActivity(intent_external);
					} catch (ActivityNotFoundException err) {
						Log.e(TAG, "No activity for: " + content, err);
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.d(TAG, "user cancel operation");
			} else {
				Log.d(TAG, "Unexpected error");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		NetworkMornitor.getInstance(this).unregister();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// register() runs inside this log statement, so removing the log line also drops the
		// registration that onPause undoes.
		Log.d(TAG, "***************network: " + NetworkMornitor.getInstance(this).register());
	}
}
