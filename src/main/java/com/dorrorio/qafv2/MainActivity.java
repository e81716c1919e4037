/*
 * Hosts one GroupFragment page per group taken from the launching intent, a navigation drawer over
 * the same group list, and an overlay container that shows either a location or a notification
 * fragment above the pager. Action-bar clicks, drawer picks and page swipes all go through
 * switchfragment, closeFragment and changeTitle, which keep the title, the back/drawer buttons and
 * the icons matched to whatever is on screen. A GCM broadcast receiver stores a new-notification
 * flag in preferences and redraws the badge from it. The Google API client is connected in onStart
 * and disconnected in onStop, and it gives fragments the last known location through
 * onFetchLocation. Back closes an open overlay first; otherwise the app exits only on a second
 * press within 1.5 seconds.
 */
package com.dorrorio.qafv2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dorrorio.qafv2.controller.NetworkMornitor;
import com.dorrorio.qafv2.controller.PreferencesManager;
import com.dorrorio.qafv2.dto.GroupDto;
import com.dorrorio.qafv2.view.fragment.GroupFragment;
import com.dorrorio.qafv2.view.fragment.LocationFragment;
import com.dorrorio.qafv2.view.fragment.NavigationDrawerFragment;
import com.dorrorio.qafv2.view.fragment.NotificationFragment;
import com.parse.Parse;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * MainActivity handles ui navigations.
 * Most of event relays on MainActivity through call back handler.
 */
public class MainActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
		NotificationFragment.OnFragmentInteractionListener, LocationFragment.OnFragmentInteractionListener, GroupFragment.OnFragmentInteractionListener {

	public static final String TAG = "MainActivity";

	SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;

	private NavigationDrawerFragment mNavigationDrawerFragment;
	
	private GoogleApiClient mGoogleApiClient;
	protected Location mLastLocation;
	
	/**
	 * Holds the two overlay fragments, indexed by LOCATION_FRAGMENT (0) and NOTIFICATION_FRAGMENT
	 * (1). It is filled once by initFragments, so the same instances are reused on every button
	 * click.
	 */
	private List<Fragment> mFragments = new Vector<Fragment>();
	/**
	 * The overlay fragment last chosen by switchfragment. It stays set after the overlay closes,
	 * so callers also check isVisible before treating it as open.
	 */
	private Fragment mFragment;
	private LinearLayout mLlContainer;

	private ImageButton mBtnActionBarBack;
	private ImageButton mBtnActionBarDrawer;
	private ImageButton mBtnActionBarLocation;
	private ImageButton mBtnActionBarNotification;
	private TextView mTvActionBarTitle;

	private CharSequence mTitle;
	/**
	 * Group list from the intent extras. It gives the pager's page count, the drawer's data and
	 * the titles, and page n always corresponds to mGroupList.get(n).
	 */
	private List<GroupDto> mGroupList;

	private BroadcastReceiver mBroadcastReceiver;
	
	/**
	 * Used both as indexes into mFragments and as the ids switched on in switchfragment.
	 */
	public static final int LOCATION_FRAGMENT = 0;
	public static final int NOTIFICATION_FRAGMENT = 1;
	public static final int DELAY_MILLIS_500 = 500;
	public static final int DELAY_MILLIS_1500 = 1500;

	public static final String GROUPS = "groups";

	/**
	 * Set by the first back press and cleared 1500 ms later by comfirmToExitApp. The activity
	 * exits only on a back press that comes while this is true.
	 */
	private boolean mReadyToExit = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "==> onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Parse.initialize runs on its own thread, and nothing later in onCreate waits for it to
		// finish.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				//	Initialize Parse communication
				Parse.initialize(MainActivity.this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
			}
		});
		thread.start();
		
		// getExtras() must be non-null and hold GROUPS, or this line throws; the cast expects the
		// serialized value to be a List of GroupDto.
		mGroupList = (List<GroupDto>) getIntent().getExtras().getSerializable(GROUPS);

		// The client is only built here; it is connected in onStart, which runs after onCreate.
		buildGoogleApiClient();

		// Create the adapter that will return a fragment for each group.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to five pages on each side of the current one alive rather than letting the
		// adapter destroy their fragments.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// Container for the location / notification fragments
		mLlContainer = (LinearLayout) findViewById(R.id.llContainer);

		// Intialize action bar
		mBtnActionBarBack = (ImageButton) findViewById(R.id.mBtnActionBarBack);
		mBtnActionBarDrawer = (ImageButton) findViewById(R.id.mBtnActionBarDrawer);
		mBtnActionBarLocation = (ImageButton) findViewById(R.id.mBtnActionBarLocation);
		mBtnActionBarNotification = (ImageButton) findViewById(R.id.mBtnActionBarNotification);
		mTvActionBarTitle = (TextView) findViewById(R.id.mTvActionBarTitle);

		// Bundle
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(GROUPS, (Serializable) mGroupList);

		// Init NavigationDrawer that depends on Group data
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

		// Set up the drawer.
		changeTitle(0);
		// The drawer gets the same list that backs the pager, so its items line up with pager
		// positions; setUp then ties it to the DrawerLayout.
		mNavigationDrawerFragment.setDataList(mGroupList);
		mNavigationDrawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		//	Register GCM broadcast receiver
		IntentFilter mIntentFilter = new IntentFilter();
		// Only the GCM receive action is delivered to this receiver.
		mIntentFilter.addAction("com.google.android.c2dm.intent.RECEIVE");
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "==>onReceive gcm notification");
				// Stored, so the badge outlasts the overlays and the next start until the board is read.
				PreferencesManager.setNewNotificationTipPreference(context, PreferencesManager.NEW_NOTIFICATION_TIP_SHOW);
				// Runs on the main thread, which is the thread a receiver registered this way is
				// called on. The badge is redrawn 500 ms after the flag is stored.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// While the notification overlay is open, the pressed variant of the
						// new-badge icon is used so the button still looks selected; otherwise the
						// plain new-badge icon is used.
						if (mLlContainer.isShown() && mFragment == mFragments.get(NOTIFICATION_FRAGMENT)) {
							mBtnActionBarNotification.setImageResource(R.drawable.btn_notification_normal_new_pressed);
						} else {
							mBtnActionBarNotification.setImageResource(R.drawable.notification_button_new);
						}
					}
				}, DELAY_MILLIS_500);
				Log.d(TAG, "<==onReceive gcm notification");
			}
		};
		// Only senders holding the C2DM SEND permission can deliver here. The registration is
		// paired with unregisterReceiver in onDestroy.
		registerReceiver(mBroadcastReceiver, mIntentFilter, "com.google.android.c2dm.permission.SEND", null);
		// Draws the badge from the stored flag, so a notification that arrived before this start
		// still shows.
		invalidateNotification();

		mBtnActionBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFragment();
			}
		});

		mBtnActionBarLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Location");
				switchfragment(LOCATION_FRAGMENT);
			}
		});

		mBtnActionBarNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Notification");
				switchfragment(NOTIFICATION_FRAGMENT);
			}
		});

		mBtnActionBarDrawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNavigationDrawerFragment.openDrawer();
			}
		});

		// A swipe updates the title, closes any open overlay and moves the drawer's selection to
		// the same position.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				mViewPager.setCurrentItem(position);
				changeTitle(position);
				closeFragment();
				mNavigationDrawerFragment.selectItemFromActivity(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Must run before any action-bar click, because switchfragment indexes mFragments; clicks
		// can only arrive after onCreate returns.
		initFragments();
		
		//	this is for first-time user entering app. Show them tips to know subscription instructions.
		if(PreferencesManager.isFirstTimeEnterApp(this)){
			showTutorialDialog();
		}
		
		Log.d(TAG, "<== onCreate");
	}


	@Override
	protected void onPause() {
		Log.d(TAG, "==> onPause");
		super.onPause();
		// The network monitor is registered in onResume and unregistered here, so it is active
		// only while the activity is in the foreground.
		NetworkMornitor.getInstance(this).unregister();
		Log.d(TAG, "<== onPause");
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "==> onResume");
		super.onResume();
		// The value returned by register is only logged.
		Log.d(TAG, "network: " + NetworkMornitor.getInstance(this).register());
		Log.d(TAG, "<== onResume");
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "==> onDestroy");
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		Log.d(TAG, "<== onDestroy");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with disconnectGoogleApiClient in onStop.
		connectGoogleApiClient();
	}

	@Override
	protected void onStop() {
		super.onStop();
		disconnectGoogleApiClient();
	}

	@Override
	public void onNavigationDrawerItemSelected(Object item) {
		Log.d(TAG, "onNavigationDrawerGroupItemSelected: " + item);
		// Maps the drawer item to a page by group id. If no id matches, the result equals the
		// group count, and changeTitle then leaves the title unchanged.
		int position = mappingGroupIndex((GroupDto) item);
		Log.d(TAG, "setCurrentItem: " + position);
		mViewPager.setCurrentItem(position);
		closeFragment();
		changeTitle(position);
	}

	@Override
	public void onFragmentInteraction(String tag) {
		switch (tag) {
		case "read_notification":

			break;

		default:
			break;
		}
	}
	
	@Override
	public void onFragmentInteraction(String tag, Object object) {
		switch (tag) {
		case "update_group":
			// The drawer receives the updated group, and the adapter is told that its data
			// changed.
			mNavigationDrawerFragment.setData((GroupDto) object);
			mSectionsPagerAdapter.notifyDataSetChanged();
			Log.d(TAG, "size ===========>" + getSupportFragmentManager().getFragments());
			break;

		default:
			break;
		}
	}

	@Override
	public Location onFetchLocation() {
		// Queries the fused provider again on every call rather than returning a cached value, so
		// it can return null when no location is available.
		return getLastLocation();
	}

	/**
	 * A {@link FragmentStatePagerAdapter} that returns a GroupFragment for
	 * each group.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		FragmentManager fm = null;
		
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d(TAG, "instantiateItem");
			return super.instantiateItem(container, position);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Builds a new GroupFragment from the group at this position each time the adapter
			// asks for a page it has no fragment for.
			return mGroupList != null ? GroupFragment.newInstance(mGroupList.get(position)) : null;
		}

		@Override
		public int getCount() {
			// One page per group, and zero when there is no list.
			return mGroupList != null ? mGroupList.size() : 0;
		}
	}

	/** === LOCAL METHODS === **/
	private void invalidateNotification() {
		// The icon depends only on the stored flag. The GCM receiver sets that flag, and this
		// method only reads it.
		boolean hasNewNotification = PreferencesManager.getNewNotificationTipPreference(this);
		Log.d(TAG, "==> invalidateNotification " + hasNewNotification);
		if (hasNewNotification){
			mBtnActionBarNotification.setImageResource(R.drawable.notification_button_new);			
		}
		else{
			mBtnActionBarNotification.setImageResource(R.drawable.notification_button);
		}
		Log.d(TAG, "<== invalidateNotification");
	}
	
	/**
	 * Toggles the overlay: choosing the overlay that is already visible closes it, and otherwise
	 * the chosen fragment replaces the container's contents.
	 */
	private void switchfragment(int id) {
		mFragment = mFragments.get(id);
		// isShown is true only if the container and all its ancestors are visible.
		if (mLlContainer.isShown() && mFragment.isVisible()) {
			closeFragment();
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.llContainer, mFragment).commit();

			switch (id) {
			case LOCATION_FRAGMENT:
				mBtnActionBarLocation.setImageResource(R.drawable.btn_location_pressed);
				// Resets the notification icon from the stored flag, since it may still show its
				// pressed state from a notification overlay that was open before.
				invalidateNotification();
				mTvActionBarTitle.setText(getResources().getString(R.string.title_jaynearby));
				break;

			case NOTIFICATION_FRAGMENT:
				// Resets the location icon for the same reason. The new-notification flag is left
				// as it is here.
				mBtnActionBarLocation.setImageResource(R.drawable.location_button);
				mBtnActionBarNotification.setImageResource(R.drawable.btn_notification_pressed);
				mTvActionBarTitle.setText(getResources().getString(R.string.title_jayboard));
				break;

			}

			mLlContainer.setVisibility(View.VISIBLE);
			// The pager is made INVISIBLE rather than GONE, so it keeps its layout; the back
			// button takes the drawer button's place.
			mViewPager.setVisibility(View.INVISIBLE);

			mBtnActionBarBack.setVisibility(View.VISIBLE);
			mBtnActionBarDrawer.setVisibility(View.INVISIBLE);

			YoYo.with(Techniques.BounceInDown).duration(700).playOn(mLlContainer);
		}
	}

	private void closeFragment() {
		
		// Does nothing when no overlay is visible, so onPageSelected, drawer picks and the back
		// button can call it without checking first.
		if (mLlContainer != null && mLlContainer.isShown() && mFragment != null &&  mFragment.isVisible()) {
			YoYo.with(Techniques.BounceInDown).duration(700).playOn(mViewPager);

			YoYo.with(Techniques.FadeOutDown).duration(700).playOn(mLlContainer);

			mLlContainer.setVisibility(View.INVISIBLE);
			mViewPager.setVisibility(View.VISIBLE);

			mBtnActionBarBack.setVisibility(View.INVISIBLE);
			mBtnActionBarDrawer.setVisibility(View.VISIBLE);

			// The title goes back to the current group's name, and both icons return to their
			// resting state.
			getSupportFragmentManager().beginTransaction().remove(mFragment).commit();
			
			// Goes back to the current page's group name, since the overlay had replaced the
			// title.
			changeTitle(mViewPager.getCurrentItem());
			mBtnActionBarLocation.setImageResource(R.drawable.location_button);
			invalidateNotification();

		}
	}


	private void initFragments() {
		// The order of these adds must match LOCATION_FRAGMENT = 0 and NOTIFICATION_FRAGMENT = 1.
		mFragments.add(Fragment.instantiate(this, LocationFragment.class.getName()));
		mFragments.add(Fragment.instantiate(this, NotificationFragment.class.getName()));
	}

	public void onSectionAttached(String item) {
		Log.d(TAG, "onSectionAttached: " + item);
		// Only stores the title; it appears on screen at the next restoreActionBar call.
		mTitle = item;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//	Local methods for Google Api Client
	////////////////////////////////////////////////////////////////////////////////////////////////
	protected synchronized void buildGoogleApiClient() {
		Log.d(TAG, "buildGoogleApiClient");
		// Callbacks: onConnected stores the last location, a suspended connection is reconnected
		// at once, and a failure is only logged with its error code.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				// Provides a simple way of getting a device's location and is well suited for
				// applications that do not require a fine-grained location and that do not need location
				// updates. Gets the best and most recent location currently available, which may be null
				// in rare cases when a location is not available.
				mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

				if (mLastLocation != null) {
					Log.d(TAG, "Lat: " + String.valueOf(mLastLocation.getLatitude()));
					Log.d(TAG, "Lng: " + String.valueOf(mLastLocation.getLongitude()));

				}
			}

			@Override
			public void onConnectionSuspended(int cause) {
				// The connection to Google Play services was lost for some reason. We call connect() to
				// attempt to re-establish the connection.
				Log.i(TAG, "Connection suspended");
				mGoogleApiClient.connect();
			}
		}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				// Refer to the javadoc for ConnectionResult to see what error codes might be returned in
				// onConnectionFailed.
				Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
			}
		}).addApi(LocationServices.API).build();
	}

	public void connectGoogleApiClient() {
		Log.d(TAG, "connectGoogleApiClient");
		// connect() returns before the connection is made; onConnected then refreshes
		// mLastLocation once it completes.
		mGoogleApiClient.connect();
		getLastLocation();
	}

	public void disconnectGoogleApiClient() {
		Log.d(TAG, "disconnectGoogleApiClient");
		// disconnect is called only if the client is connected.
		if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
	}
	
	public Location getLastLocation(){
		// Each call overwrites mLastLocation, and the value can be null when there is no fix.
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

		Log.d(TAG, "mLastLocation: " + mLastLocation);
		if (mLastLocation != null) {
			Log.d(TAG, "Lat: " + String.valueOf(mLastLocation.getLatitude()));
			Log.d(TAG, "Lng: " + String.valueOf(mLastLocation.getLongitude()));
		}
		return mLastLocation;
	}
	

	private int mappingGroupIndex(GroupDto item) {
		// Linear scan with a case-insensitive id match that returns the first hit. Example: ids
		// [a, B, c] and item "b" give 1; with no match the loop ends at 3, which is the list size.
		int pos = 0;
		for (GroupDto group : mGroupList) {
			Log.d(TAG, "group id: " + group.getId());
			if (group.getId().equalsIgnoreCase(item.getId())) {
				Log.d(TAG, "group: " + pos);
				break;
			}
			pos++;
		}

		if (pos == mGroupList.size()) {
			Log.e(TAG, "No group name is matched");
		}

		return pos;
	}
	
	private void changeTitle(int position) {
		// A position at or past the end keeps the previous title. For example, with 3 groups,
		// position 3 (no match) changes nothing.
		if (position < mGroupList.size()) {
			mTitle = mGroupList.get(position).getName();
		}
		restoreActionBar();
	}

	public void restoreActionBar() {
		// Skips the update when the title view has not been bound yet.
		if (mTvActionBarTitle != null) {
			mTvActionBarTitle.setText(mTitle);
		}
	}

	@Override
	public void onBackPressed() {
		// The same test closeFragment uses: back closes a visible overlay before it counts toward
		// exiting.
		if (mLlContainer != null && mLlContainer.isShown() && mFragment != null && mFragment.isVisible()) {
			closeFragment();
		} else {
			comfirmToExitApp();
		}
	}
	
	private void comfirmToExitApp(){
		// Example: a press at 0 s shows the toast; a second press at 1.0 s exits; a second press
		// at 2.0 s finds the flag already reset and shows the toast again.
		if(mReadyToExit){
			super.onBackPressed();
		}
		else{
			mReadyToExit = true;
			Toast.makeText(this, getResources().getString(R.string.title_comfirm_to_exit), Toast.LENGTH_SHORT).show();
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mReadyToExit = false;
				}
			}, DELAY_MILLIS_1500);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	//	Tutorial screen comes up after user entering app for the first time.
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void showTutorialDialog(){
		// A full-screen, translucent dialog without a title bar.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.layout_subscription_tutorial_dialog1);
		ImageButton btn_dialog_ok = (ImageButton) dialog.findViewById(R.id.btn_dialog_comfirm);
		btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//	Save entering status
				PreferencesManager.enterApp(MainActivity.this);
				
				dialog.dismiss();
			}
		});
		dialog.show();
		// Runs on any dismissal, including back. The OK handler calls enterApp before dismiss, so
		// that call has already run here. If the flag still reads first-time, the activity
		// finishes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dg) {
				//	Handle click OK button to enter app				
				if (PreferencesManager.isFirstTimeEnterApp(MainActivity.this)) {
					//	Exit app directly when user press back button = deny
					finish(); 
				}
			}
		});
	}
	
	/**
	 * OK subscribes the channel and then dismisses the dialog. There is no dismiss listener, so
	 * dismissing with back does not subscribe.
	 */
	public void showTutorialDialog2(){
		Log.d(TAG, "==>showTutorialDialog2");
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.layout_subscription_tutorial_dialog2);
		ImageButton btn_dialog_ok = (ImageButton) dialog.findViewById(R.id.btn_dialog_comfirm);
		btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//	subscribe channel BROADCAST automatially.
				PreferencesManager.subscribeChannel(MainActivity.this);
				
				dialog.dismiss();
			}
		});
		dialog.show();
		Log.d(TAG, "<==showTutorialDialog2");
	}

	public void showLocationTutorialDialog(){
		Log.d(TAG, "==>showLocationTutorialDialog");
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.layout_location_tutorial_dialog);
		ImageButton btn_dialog_ok = (ImageButton) dialog.findViewById(R.id.btn_dialog_comfirm);
		btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Clears the location tip flag on any dismissal, so back counts the same as OK.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				//	this means user already dismiss this tips.
				PreferencesManager.setLocationTipPreference(MainActivity.this, false);
			}
		});
		dialog.show();
		Log.d(TAG, "<==showLocationTutorialDialog");
	}

	public void showNotificationTutorialDialog(){
		Log.d(TAG, "==>showNotificationTutorialDialog");
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.layout_notification_tutorial_dialog);
		ImageButton btn_dialog_ok = (ImageButton) dialog.findViewById(R.id.btn_dialog_comfirm);
		btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Clears the notification tip flag on any dismissal, including back.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				//	this means user already dismiss this tips.
				PreferencesManager.setNotificationTipPreference(MainActivity.this, false);
			}
		});
		dialog.show();
		Log.d(TAG, "<==showNotificationTutorialDialog");
	}
}
