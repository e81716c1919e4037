/*
 * Launch screen that decides where the app starts and fetches the user's groups for MainActivity.
 * If a task already has MainActivity at its base, it forwards there at once. Otherwise it shows a
 * splash and, on a background thread, initializes Parse and ParseUtility, checks the installation,
 * and requests the groups with two callbacks. The cache callback only collects groups into
 * mDataCacheList. The network callback either forwards fresh groups or, on failure, falls back to
 * that cached list after a short delay. Either outcome ends in starting MainActivity with the list
 * under GROUPS and finishing, or in an error dialog.
 */
package com.dorrorio.qafv2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.dorrorio.qafv2.controller.DialogManager;
import com.dorrorio.qafv2.controller.NetworkMornitor;
import com.dorrorio.qafv2.controller.ParseUtility;
import com.dorrorio.qafv2.dto.GroupDto;
import com.dorrorio.qafv2.dto.ResultsDto;
import com.dorrorio.qafv2.restClient.EventRestClient;
import com.dorrorio.qafv2.restClient.services.CachedQafService;
import com.parse.Parse;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InitializationActivity extends Activity {

    public static final String TAG = "InitializationActivity";
    public static final String GROUPS = "groups";
    /**
     * Wait in milliseconds before a failed network request checks the cache list. With 200, cached
     * groups delivered within 200 ms of the failure are used, and later ones are not.
     */
    public static final int DELAY_MILLIS = 200;
    private List<GroupDto> mDataList;
    private List<GroupDto> mDataCacheList;
    private int mPoints = 0;
    private boolean mDirection = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // finish() only schedules the close, so this instance returns at once and neither shows the
        // splash nor runs initialize().
        if (isMainActivityRunning()) {
            // This forwarded intent carries no GROUPS extra.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_initialization);

        ImageView splash = (ImageView)findViewById(R.id.splash);
        Picasso.with(this)
                .load(R.drawable.splash)
                .fit().centerCrop()
                .into(splash);


         // Both lists are created before initialize() starts the thread, because both callbacks
         // write into them.
         mDataList = new ArrayList<>();
        mDataCacheList = new ArrayList<>();

        initialize();

    }


    /**
     * The steps inside the thread run in a fixed order: Parse, then ParseUtility, then the lookup
     * that reads ParseUtility's installation.
     */
    private void initialize() {

        Thread initializeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Parse.initialize(InitializationActivity.this,
                        "YOUR_PARSE_APPLICATION_ID",
                        "YOUR_PARSE_CLIENT_KEY");
                ParseUtility.initialize(InitializationActivity.this);
                getInstallationAndGroup();
            }
        });
        initializeThread.start();

    }


    private void getInstallationAndGroup() {

        // This still runs on the background thread, so the dialog is posted to the UI thread. An
        // empty installation string stops the flow here, and no group request is made.
        if (ParseUtility.getInputInstallation(this).getInstallation().isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showErrorDialog(InitializationActivity.this);
                }
            });
        } else {
            getUserGroup();
        }
    }

    private void getUserGroup() {

        // One call receives both callbacks. The cache callback fills mDataCacheList on its own,
        // and the network callback reads that list only on failure.
        EventRestClient.getEventService(InitializationActivity.this).getUserGroups(ParseUtility.getInputInstallation(this)
                , mUserGroupCallback, mUserGroupCacheCallback);
    }




    Callback mUserGroupCallback = new Callback<ResultsDto<GroupDto>>() {
        @Override
        public void success(final ResultsDto<GroupDto> result, Response response) {
            try {
                Log.d(TAG, "*********test success*******" + response.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first means a repeated success replaces the groups instead of
                        // appending to them.
                        mDataList.clear();
                        mDataList.addAll(result.getResult());
                        Intent intent = new Intent(InitializationActivity.this, MainActivity.class);
                        Bundle bundle = new Bundle();
                        // The cast works because mDataList was created as an ArrayList, which is
                        // Serializable. MainActivity receives the list under the GROUPS key.
                        bundle.putSerializable(GROUPS, (Serializable) mDataList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing removes the splash from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    }
                });
            }catch (Exception err){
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
            Log.d(TAG, "*********test failed*******" + error.toString());
            // new Handler() binds to the looper of the thread delivering this failure, and the
            // check below runs DELAY_MILLIS later on that same thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: if the cache callback delivered 3 groups before the delay ends,
                    // those 3 are forwarded. If it delivered none, or has not delivered yet, the
                    // error dialog is shown.
                    if (mDataCacheList.size() > 0) {
                        Intent intent = new Intent(InitializationActivity.this, MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(GROUPS, (Serializable) mDataCacheList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        // runOnUiThread runs the action at once if already on the UI thread, and
                        // otherwise posts it there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogManager.showErrorDialog(InitializationActivity.this);
                            }
                        });

                    }

                }
            }, DELAY_MILLIS);
        }
    };

    CachedQafService.CacheCallback<ResultsDto<GroupDto>> mUserGroupCacheCallback = new CachedQafService.CacheCallback<ResultsDto<GroupDto>>() {
        @Override
        public void success(ResultsDto<GroupDto> result) {
            try {
                Log.d(TAG, "*********test success*******cache");
                // Groups are appended without clearing, so repeated cache deliveries accumulate.
                // If getResult throws or returns null, the exception is only logged and the list
                // keeps its earlier contents.
                mDataCacheList.addAll(result.getResult());
                Log.d(TAG, "mDataCacheList size: " + mDataCacheList.size());
            }catch (Exception err){
                Log.e(TAG, "Exception", err);
            }

        }

        @Override
        public void failure(String error) {
            // A cache failure only logs. The network failure path then finds the list empty unless
            // an earlier delivery filled it.
            Log.d(TAG, "failure: " + error.toString());
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        NetworkMornitor.getInstance(this).unregister();
        Log.d(TAG, "***************network: unregister");
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean network = NetworkMornitor.getInstance(this).register();
        Log.d(TAG, "***************network: " + network);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy must wrap the base context here, before any view is inflated, so its font
        // handling applies to this activity's layouts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Returns true as soon as any task has MainActivity as its base activity, comparing class
     * names without regard to case, and false if none does.
     */
    protected boolean isMainActivityRunning() {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running tasks instead of a limited number.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (MainActivity.class.getName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }
        return false;
    }

}
