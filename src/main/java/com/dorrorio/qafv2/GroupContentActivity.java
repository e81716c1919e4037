/*
 * Shows one group's content: the launching intent's extras seed a GroupContentFragment placed in
 * llContainer and also supply the GroupContentDto whose title fills the custom action bar, and the
 * back button there closes the activity. Parse is initialized on a separate thread that onCreate
 * never waits for. The network monitor is registered in onResume and unregistered in onPause, so
 * it is active only while the activity is in the foreground.
 */
package com.dorrorio.qafv2;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrorio.qafv2.controller.NetworkMornitor;
import com.dorrorio.qafv2.dto.GroupContentDto;
import com.dorrorio.qafv2.view.fragment.GroupContentFragment;
import com.parse.Parse;

public class GroupContentActivity extends FragmentActivity
        implements GroupContentFragment.OnFragmentInteractionListener {

    public static final String TAG = "GroupContentActivity";
    private static final String GROUP_CONTENT = "group_content";
    private GroupContentDto mGroupContent;
    private CharSequence mTitle;
    private TextView mTvActionBarTitle;
    private ImageButton mBtnActionBarBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_content);

        // Parse.initialize runs off the main thread, and onCreate continues at once because
        // nothing here joins the thread.
        Thread initializeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Parse.initialize(GroupContentActivity.this,
                        "YOUR_PARSE_APPLICATION_ID",
                        "YOUR_PARSE_CLIENT_KEY");
            }
        });
        initializeThread.start();

        // The fragment is added only on a fresh start. After recreation, savedInstanceState is
        // non-null and the fragment manager restores the existing fragment, so replacing it again
        // would throw away its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.llContainer, GroupContentFragment.newInstance(getIntent().getExtras()))
                    .commit();

        }

        // The launching intent must carry extras with a GroupContentDto under "group_content".
        // Without the extras or the key, this line throws before the action bar is set up.
        mGroupContent = (GroupContentDto) getIntent().getExtras().getSerializable(GROUP_CONTENT);

        mTitle = mGroupContent.getTitle();

        mTvActionBarTitle = (TextView) findViewById(R.id.mTvActionBarTitle);
        mBtnActionBarBack = (ImageButton) findViewById(R.id.mBtnActionBarBack);

        mTvActionBarTitle.setText(mTitle);
        mBtnActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
        // The boolean from register is only logged and does not change what the activity shows.
        boolean network = NetworkMornitor.getInstance(this).register();
        Log.d(TAG, "***************network: " + network);
    }


}
