/*
 * Hosts the main screen: a tab host whose group pager fragment is tagged "two", a navigation
 * drawer listing the same groups, and a custom action bar whose title and drawer-button colour
 * follow the shown group. The group list comes from the launching intent or from
 * LocalGroupManager, and it is handed to both the pager and the drawer. mGroupList is the shared
 * list that title, colour and drawer lookups index by pager position. Each resume fetches the
 * server's groups and rebuilds pager and drawer when LocalGroupManager reports a change. Returning
 * from the group editor rebuilds them as well and jumps to the returned group, if there is one.
 */
package com.dorrorio.two;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorio.two.controller.DialogManager;
import com.dorrorio.two.controller.LocalGroupManager;
import com.dorrorio.two.controller.NetworkMornitor;
import com.dorrorio.two.controller.ParseUtility;
import com.dorrorio.two.dto.GroupDto;
import com.dorrorio.two.dto.ResultsDto;
import com.dorrorio.two.restClient.EventRestClient;
import com.dorrorio.two.view.fragment.GroupFragment;
import com.dorrorio.two.view.fragment.GroupPagerFragment;
import com.dorrorio.two.view.fragment.NavigationDrawerFragment;
import com.parse.Parse;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;

import java.io.Serializable;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives drawer item picks, group-fragment interaction ids and current-item requests, and pager
 * page changes, and keeps the action bar, drawer and pager in step.
 */
public class MainActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        GroupFragment.OnFragmentInteractionListener, GroupPagerFragment.onPageSelectedListener {

    private static final String TAG = "MainActivity";

    /**
     * Key of the group in the editor's result intent; GROUPS keys the list both in the launching
     * intent and in the pager arguments.
     */
    private static final String GROUP = "group";
    private static final String GROUPS = "groups";

    /**
     * ADD_GROUP is the request code startAddGroup uses; onActivityResult branches only on
     * resultCode, never on requestCode.
     */
    public static final int ADD_GROUP = 1;
    public static final int REMOVE_GROUP = 2;

    // Delay code
    private static final int DELAY_MILLIS_1500 = 1500;
    private static final int DELAY_MILLIS_500 = 500;
    /**
     * Set true for 1500 ms after a first back press on the group tab; a second press inside that
     * window leaves the activity.
     */
    private boolean mReadyToExit = false;

    // fragment page
    private static final int GROUP_PAGE = 0;
    /**
     * Page constants are tab indices, and onCreate adds only the GROUP_PAGE tab.
     */
    private static final int NOTIFICATION_PAGE = 1;

    /**
     * Set true in onCreate and false in onDestroy.
     */
    public static boolean RUNNING = false;

    private ImageButton mBtnActionBarAdd;
    private ImageButton mBtnActionBarBack;
    private ImageButton mBtnActionBarDrawer;
    private TextView mTvActionBarTitle;

    private FragmentTabHost mTabHost;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in
     * {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    /**
     * Entry i is the group on pager page i and drawer item i; changeTitle and
     * setBtnActionBarDrawerColor ignore indices at or past its size.
     */
    private List<GroupDto> mGroupList;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,
                data);

        Log.d(TAG, "requestCode: " + requestCode);
        Log.d(TAG, "resultCode: " + resultCode);
        // REQUEST and RETURN code
        if (resultCode == RESULT_CANCELED) {
            // A cancelled editor still reloads, so a group changed or removed there is reflected.
            initGroupListAndFragmentWithoutGroup();
        } else if (resultCode == RESULT_OK) {
            // On RESULT_OK the result intent must carry extras, because getExtras() is
            // dereferenced directly.
            GroupDto group = (GroupDto) (data.getExtras().get(MainActivity.GROUP));
            if (group == null) {
                initGroupListAndFragmentWithoutGroup();
            } else {
                initGroupListAndFragment(group);
            }
        } else {
            Log.e(TAG, "Unknow ResultCode");
        }
    }


    /**
     * Reloads the stored groups, pushes them to the pager and the drawer, and moves both to the
     * given group's index. The pager tagged "two" must already exist, since it is used without a
     * null check.
     */
    private void initGroupListAndFragment(GroupDto group) {
        mGroupList = LocalGroupManager.getmInstance(this).getAddedGroups().getResult();

        GroupPagerFragment groupPagerFragment = (GroupPagerFragment) getSupportFragmentManager()
                .findFragmentByTag("two");

        groupPagerFragment.updateGroups(LocalGroupManager.getmInstance(this).getAddedGroups().getResult());
        // mGroupList has just been reloaded, so the index is looked up in the fresh list; a group
        // missing from it maps to the list size.
        groupPagerFragment.setCurrentItem(mappingGroupIndex(group));


        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        mNavigationDrawerFragment.setDataList(mGroupList);
        mNavigationDrawerFragment.setUp(
                R.id.fragment_navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        mNavigationDrawerFragment.openMain(mappingGroupIndex(group));
        // The title follows the pager's page after the move, e.g. a group at index 2 titles the
        // bar with mGroupList entry 2.
        changeTitle(groupPagerFragment.getCurrentItem());
    }

    /**
     * Like initGroupListAndFragment, but the pager keeps its current page and the drawer opens on
     * that page.
     */
    private void initGroupListAndFragmentWithoutGroup() {
        mGroupList = LocalGroupManager.getmInstance(this).getAddedGroups().getResult();

        GroupPagerFragment groupPagerFragment = (GroupPagerFragment) getSupportFragmentManager()
                .findFragmentByTag("two");

        groupPagerFragment.updateGroups(LocalGroupManager.getmInstance(this).getAddedGroups().getResult());


        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        mNavigationDrawerFragment.setDataList(mGroupList);
        mNavigationDrawerFragment.setUp(
                R.id.fragment_navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        changeTitle(groupPagerFragment.getCurrentItem());
        mNavigationDrawerFragment.openMain(groupPagerFragment.getCurrentItem());
        // With no groups left, for example after a sync removes the last one, the editor opens at
        // once so a group can be added.
        if (mGroupList.isEmpty()) {
            Log.d(TAG, "mGroupList: " + mGroupList.size());
            startAddGroup();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "==> onCreate");
        super.onCreate(savedInstanceState);

        //handle notification
        Bundle extra = getIntent().getExtras();
        // The launching intent must carry extras, since getExtras() is dereferenced without a
        // check. ACTION "add_group" opens the editor before the layout is even set.
        String msg = extra.getString("ACTION");
        if (msg != null) {
            if (msg.equals("add_group")) {
                startAddGroup();
            }
        }

        RUNNING = true;
        setContentView(R.layout.activity_main);

        // initialize Parse on a background thread
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Parse.initialize(MainActivity.this, "YOUR_PARSE_APPLICATION_ID",
                        "YOUR_PARSE_CLIENT_KEY");
            }
        });
        thread.start();


        // A "group" extra means the list is read from LocalGroupManager; otherwise a List of
        // GroupDto must be serialized under GROUPS.
        GroupDto group = (GroupDto) (getIntent().getExtras().get("group"));

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.container);

        mBtnActionBarAdd = (ImageButton) findViewById(R.id.mBtnActionBarAdd);
        mBtnActionBarBack = (ImageButton) findViewById(R.id.mBtnActionBarBack);
        mBtnActionBarDrawer = (ImageButton) findViewById(R.id.mBtnActionBarDrawer);
        mTvActionBarTitle = (TextView) findViewById(R.id.mTvActionBarTitle);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        if (group != null) {
            Log.d(TAG, "call from intent");
            mGroupList = LocalGroupManager.getmInstance(this).getAddedGroups().getResult();
        } else {
            Log.d(TAG, "original path");
            mGroupList = (List<GroupDto>) getIntent().getExtras().getSerializable(GROUPS);
        }

        // Set up Group Pager view
        Bundle args = new Bundle();
        args.putSerializable(GROUPS, (Serializable) mGroupList);
        args.putInt("index", 0);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        GroupPagerFragment fragment = GroupPagerFragment.newInstance();
        fragment.setArguments(args);
        // Every other method finds the pager through the tag "two", so this tag and the lookups
        // must stay in step.
        fragmentTransaction.add(R.id.container, fragment, "two");
        fragmentTransaction.commit();


        // The tab uses the same tag "two" and the same arguments as the fragment added above.
        mTabHost.addTab(
                mTabHost.newTabSpec("two")
                        .setIndicator("Group"), GroupPagerFragment.class, args);

        // Set up the drawer.
        mNavigationDrawerFragment.setDataList(mGroupList);
        mNavigationDrawerFragment.setUp(
                R.id.fragment_navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        // Starts on group 0; with an empty list the title just redisplays the current mTitle and
        // the button colour is left untouched.
        changeTitle(0);
        setBtnActionBarDrawerColor(0);
        mNavigationDrawerFragment.openMain(0);

        Log.d(TAG, "<==onStart ");


        mBtnActionBarAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddGroup();
                Log.d(TAG, "mBtnActionBarAdd.setOnClickListener");
            }
        });

        mBtnActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow returns to the group tab and resyncs the title and drawer with
                // the pager.
                switchfragment(GROUP_PAGE);
            }
        });

        mBtnActionBarDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDrawerFragment.openDrawer();
            }
        });

        Log.d(TAG, "<== onCreate");


    }

    /**
     * Opens the group editor to add a group.
     */
    private void startAddGroup() {
        // The pager is asked to record its current item before the editor covers it; if no pager
        // exists, a new one is added instead.
        recordCurrentItem();
        Intent i = new Intent(this, GroupEditingActivity.class);
        // pass flag to editing activity.
        Bundle data = new Bundle();
        // The "add_group" flag tells GroupEditingActivity to create a group rather than edit one.
        data.putString("ACTION", "add_group");
        i.putExtras(data);

        startActivityForResult(i, ADD_GROUP);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "==> onPause");
        super.onPause();
        // Balances the register call made in onResume, so each resume and pause pair registers and
        // unregisters once.
        NetworkMornitor.getInstance(this).unregister();
        Log.d(TAG, "<== onPause");
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "==>onStart ");
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "==> onResume");

        super.onResume();
        Log.d(TAG, "network: " + NetworkMornitor.getInstance(this).register());

        // Fetches this installation's groups from the server on every resume;
        // mInstallationGroupCallback applies the answer.
        EventRestClient.getEventServiceTwo(this)
                .getAddedGroups(ParseUtility.getInputInstallation(this), mInstallationGroupCallback);

        // automatically checking application newer version
        new UpdateChecker(this, new UpdateCheckerResult() {
            @Override
            public void foundUpdateAndShowIt(String mVersionDonwloadable) {
                Log.e(TAG, "foundUpdateAndShowIt");
                DialogManager.showUpdateDialog(MainActivity.this);
            }

            @Override
            public void foundUpdateAndDontShowIt(String mVersionDonwloadable) {
                Log.e(TAG, "foundUpdateAndDontShowIt");
                DialogManager.showUpdateDialog(MainActivity.this);
            }

            @Override
            public void returnUpToDate(String mVersionDonwloadable) {
                Log.e(TAG, "returnUpToDate");
            }

            @Override
            public void returnMultipleApksPublished() {
                Log.e(TAG, "returnMultipleApksPublished");
                DialogManager.showErrorDialog(MainActivity.this);
            }

            @Override
            public void returnNetworkError() {
                Log.e(TAG, "returnNetworkError");
            }

            @Override
            public void returnAppUnpublished() {
                Log.e(TAG, "returnAppUnpublished");
            }

            @Override
            public void returnStoreError() {
                Log.e(TAG, "returnStoreError");
            }


        });
        UpdateChecker.start();


        Log.d(TAG, "<== onResume");
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "==> onDestroy");
        super.onDestroy();
        RUNNING = false;
        Log.d(TAG, "<== onDestroy");


    }

    /**
     * @param item selected group
     */
    @Override
    public void onNavigationDrawerItemSelected(Object item) {

        Log.d(TAG, "onNavigationDrawerItemSelected: " + item);

        // The item must be a GroupDto; an id that matches no group gives the list size, which
        // changeTitle then ignores.
        int i = mappingGroupIndex((GroupDto) item);

        // Switching tabs first keeps the title and drawer in step even if the pager has to be
        // created below.
        switchfragment(GROUP_PAGE);


        GroupPagerFragment groupPagerFragment = (GroupPagerFragment) getSupportFragmentManager()
                .findFragmentByTag("two");

        Log.d(TAG, "onNavigationDrawerItemSelected: " + groupPagerFragment);

        if (groupPagerFragment == null) {
            // A pager created here gets no arguments, and the picked index is not applied to it.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            GroupPagerFragment fragment = GroupPagerFragment.newInstance();
            fragmentTransaction.add(R.id.container, fragment, "two");
            fragmentTransaction.commit();

        } else {
            // update fragments
            groupPagerFragment.setCurrentItem(i);
        }

        changeTitle(i);

    }

    /**
     * Null style gives the blue icon; "yellow", "green" and "blue" (any case) map to ready
     * drawables. Any other style is drawn by renderMenu, e.g. "#FF8800" gives orange bars and
     * "red" gives blue bars, because it lacks a leading "#".
     */
    private void setBtnActionBarDrawerColor(int i) {
        if (i < mGroupList.size()) {
            if (mGroupList.get(i).getStyle() == null) {
                mBtnActionBarDrawer.setImageDrawable(getResources().getDrawable(R.drawable.btn_actionbar_blue));
            } else {
                if (mGroupList.get(i).getStyle().equalsIgnoreCase("yellow")) {
                    mBtnActionBarDrawer.setImageDrawable(getResources().getDrawable(R.drawable.btn_actionbar_yellow));
                } else if (mGroupList.get(i).getStyle().equalsIgnoreCase("green")) {
                    mBtnActionBarDrawer.setImageDrawable(getResources().getDrawable(R.drawable.btn_actionbar_green));
                } else if (mGroupList.get(i).getStyle().equalsIgnoreCase("blue")) {
                    mBtnActionBarDrawer.setImageDrawable(getResources().getDrawable(R.drawable.btn_actionbar_blue));
                } else {
                    renderMenu(mGroupList.get(i).getStyle());
                }
            }
        }
    }

    /**
     * Shows the group-tab state of the action bar: back arrow hidden, drawer button shown, and
     * colour and title of the pager's current page.
     */
    @Override
    public void onMainFragmentSelected() {

        mBtnActionBarBack.setVisibility(View.INVISIBLE);
        mBtnActionBarDrawer.setVisibility(View.VISIBLE);

        GroupPagerFragment groupPagerFragment = (GroupPagerFragment) getSupportFragmentManager()
                .findFragmentByTag("two");

        if (groupPagerFragment != null) {
            setBtnActionBarDrawerColor(groupPagerFragment.getCurrentItem());
            changeTitle(groupPagerFragment.getCurrentItem());
        }

        mTabHost.setCurrentTab(GROUP_PAGE);
    }

    @Override
    public void onCurrentItemRecorded() {
        recordCurrentItem();
    }

    @Override
    public void onFragmentInteraction(String id, Object dataGroup) {
        // "update_group" pushes the changed group into the drawer; "update_group_title" refreshes
        // the title and colour from the pager's page; other ids are ignored.
        switch (id) {

            // update the group shown in the drawer
            case "update_group":
                mNavigationDrawerFragment.setData((GroupDto) dataGroup);
                break;
            case "update_group_title":
                GroupPagerFragment groupPagerFragment = (GroupPagerFragment) getSupportFragmentManager()
                        .findFragmentByTag("two");

                if (groupPagerFragment != null) {
                    setBtnActionBarDrawerColor(groupPagerFragment.getCurrentItem());
                    changeTitle(groupPagerFragment.getCurrentItem());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Off the group tab, back returns to it; on it, back needs a confirming second press to
        // leave.
        if (mTabHost.getCurrentTab() != GROUP_PAGE) {
            switchfragment(GROUP_PAGE);
        } else {
            // puting the logic of exiting application here.
            comfirmToExitApp();
        }
    }

    /**
     * Rendering UI
     *
     * @param color hex color
     */
    private void renderMenu(String color) {

        // The blue drawable is decoded only to supply the size and pixel config of the new bitmap;
        // its pixels are not reused.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_actionbar_blue);

        // A malformed "#" colour draws the bars in blue, as any other value does.
        try {
            mBtnActionBarDrawer.setImageBitmap(
                    changeColor(bm, color.startsWith("#") ?
                            Color.parseColor(color) : getResources().getColor(R.color.group_style_blue)));
        } catch (IllegalArgumentException err) {
            // Color.parseColor throws IllegalArgumentException on an unknown colour, e.g. "#12",
            // which lands here.
            mBtnActionBarDrawer.setImageBitmap(changeColor(bm, getResources().getColor(R.color.group_style_blue)));
        }

    }

    /**
     * Draws the three drawer bars in the given color on a new bitmap of the same size.
     */
    private Bitmap changeColor(Bitmap src, int colorThatWillReplace) {
        // Places the bars on a 26-unit grid: x runs from 4/26 to 22/26 of the width, the bars sit
        // at 7, 13 and 19 twenty-sixths of the height, and the stroke is 2/26 of the height. For
        // 52 by 52 pixels this gives a stroke of 4 and lines from x 8 to 44 at y 14, 26 and 38.
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
        Canvas canvas = new Canvas(bmOut);
        Paint paint = new Paint();

        paint.setColor(colorThatWillReplace);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(src.getHeight() * 2 / 26.0F);

        // The y values use integer division and so truncate, e.g. a height of 48 puts the first
        // bar at 336/26 = 12, not 12.92.
        canvas.drawLine(
                src.getWidth() * 4 / 26.0F,
                src.getHeight() * 7 / 26,
                src.getWidth() * 22 / 26.0F,
                src.getHeight() * 7 / 26, paint);

        canvas.drawLine(
                src.getWidth() * 4 / 26.0F,
                src.getHeight() * 13 / 26,
                src.getWidth() * 22 / 26.0F,
                src.getHeight() * 13 / 26, paint);

        canvas.drawLine(
                src.getWidth() * 4 / 26.0F,
                src.getHeight() * 19 / 26,
                src.getWidth() * 22 / 26.0F,
                src.getHeight() * 19 / 26, paint);
        return bmOut;
    }

    /**
     * Swicth to special fragment
     *
     * @param position position of fragment
     */
    private void switchfragment(int position) {
        // GROUP_PAGE syncs the title and drawer selection with the pager's page and then shows
        // that tab; the pager must exist, as it is dereferenced directly. NOTIFICATION_PAGE does
        // nothing.
        Log.d(TAG, "switchfragment :" + position);

        switch (position) {
            case GROUP_PAGE:
                mBtnActionBarBack.setVisibility(View.INVISIBLE);
                mBtnActionBarDrawer.setVisibility(View.VISIBLE);

                GroupPagerFragment groupPagerFragment = (GroupPagerFragment) getSupportFragmentManager()
                        .findFragmentByTag("two");
                Log.d(TAG, "getSupportFragmentManager(): " + getSupportFragmentManager().getFragments().toString());
                Log.d(TAG, "groupPagerFragment: " + groupPagerFragment);

                changeTitle(groupPagerFragment.getCurrentItem());


                mNavigationDrawerFragment.openMain(groupPagerFragment.getCurrentItem());
                mTabHost.setCurrentTab(position);
                break;
            case NOTIFICATION_PAGE:
                break;
        }


    }

    private void recordCurrentItem() {

        GroupPagerFragment groupPagerFragment = (GroupPagerFragment) getSupportFragmentManager()
                .findFragmentByTag("two");

        Log.d(TAG, "onNavigationDrawerItemSelected: " + groupPagerFragment);

        // Without a pager nothing can be recorded, so a fresh one is added under the tag "two".
        if (groupPagerFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            GroupPagerFragment fragment = GroupPagerFragment.newInstance();
            fragmentTransaction.add(R.id.container, fragment, "two");
            fragmentTransaction.commit();

        } else {
            // update fragments
            groupPagerFragment.recordCurrentItem();
        }
    }

    public void onSectionAttached(String title) {

        Log.d(TAG, "onSectionAttached: " + title);
        // Only stores the title; it shows at the next restoreActionBar call.
        mTitle = title;


    }

    /**
     * Linear search comparing ids case-insensitively; returns the first matching index or
     * mGroupList.size() when none match. With ids a, b and c, an item with id "B" gives 1 and one
     * with "d" gives 3. Every listed group must have a non-null id.
     */
    private int mappingGroupIndex(GroupDto item) {

        // convert group to its index in the group list
        int i = 0;
        for (GroupDto group : mGroupList) {
            Log.d(TAG, "group id: " + group.getId());
            if (group.getId().equalsIgnoreCase(item.getId())) {
                Log.d(TAG, "group: " + i);
                break;
            }
            i++;
        }

        if (i == mGroupList.size()) {
            Log.e(TAG, "No group name is matched");
        }
        return i;
    }

    private void changeTitle(int i) {

        // An out-of-range index keeps the previous mTitle but still redraws it.
        if (i < mGroupList.size()) {
            mTitle = mGroupList.get(i).getName();
        }

        restoreActionBar();
    }

    public void restoreActionBar() {

        // The title view is null until onCreate looks it up, so earlier calls are skipped.
        if (mTvActionBarTitle != null) {
            mTvActionBarTitle.setText(mTitle);
        }
    }


    /**
     * Back key delay handle method
     *
     * @see #onBackPressed()
     */

    private void comfirmToExitApp() {
        // A second press within 1500 ms falls through to the default back handling; otherwise the
        // flag is armed, a toast asks for confirmation, and a posted Runnable disarms it.
        if (mReadyToExit) {
            super.onBackPressed();
        } else {
            mReadyToExit = true;
            Toast.makeText(this,
                    getResources().getString(R.string.title_comfirm_to_exit),
                    Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mReadyToExit = false;
                }
            }, DELAY_MILLIS_1500);
        }
    }


    /**
     * Applies the server's group list: LocalGroupManager merges it, and pager and drawer are
     * rebuilt only when it reports a change.
     */
    retrofit.Callback mInstallationGroupCallback = new retrofit.Callback<ResultsDto<GroupDto>>() {
        @Override
        public void success(final ResultsDto<GroupDto> result, Response response) {

            try {
                // The merge and rebuild are posted to the UI thread because they touch fragments
                // and views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isChanged = LocalGroupManager.getmInstance(MainActivity.this).synchronizeGroups(result);
                        // Update interface
                        if (isChanged) {
                            mGroupList = result.getResult();
                            initGroupListAndFragmentWithoutGroup();
                        }
                    }
                });


            } catch (Exception err) {
                Log.e(TAG, "Exception", err);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // retrofit exceptions handle
            Log.e(TAG, "RetrofitError", error);
        }
    };

    @Override
    public void onPageSelected(int position) {
        changeTitle(position);
        setBtnActionBarDrawerColor(position);
        mNavigationDrawerFragment.selectItemFromActivity(position);
    }
}
