/*
 * Shows the notifications for this installation in a pull-to-refresh list and marks them as read.
 * In onCreate and again in onPause it clears the stored new-notification flag and sends
 * "read_notification" to the host. The first load asks the service for both a network result and a
 * cached one. Each callback clears and refills the same mNotificationList, toggles the empty view
 * and notifies the adapter on the UI thread, so whichever result arrives last is the one shown.
 * Refreshes request only the network result.
 */
package com.dorrorio.qafv2.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorio.qafv2.MainActivity;
import com.dorrorio.qafv2.R;
import com.dorrorio.qafv2.controller.ParseUtility;
import com.dorrorio.qafv2.controller.PreferencesManager;
import com.dorrorio.qafv2.dto.PostDto;
import com.dorrorio.qafv2.dto.ResultsDto;
import com.dorrorio.qafv2.restClient.EventRestClient;
import com.dorrorio.qafv2.restClient.services.CachedQafService;
import com.dorrorio.qafv2.view.adapter.NotificationListAdapter;
import com.dorrorio.qafv2.view.pullToRefresh.SwipyRefreshLayout;
import com.dorrorio.qafv2.view.pullToRefresh.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A fragment representing a list of notifications.
 * <p>
 * Activities containing this fragment MUST implement the {@link com.dorrorio.qafv2.view.fragment.NotificationFragment.OnFragmentInteractionListener}
 * interface.
 */
public class NotificationFragment extends Fragment implements AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    public static final String TAG = "NotificationFragment";
    /**
     * newInstance returns this instead of a new fragment whenever it is set.
     */
    private static NotificationFragment mFragment;

    private OnFragmentInteractionListener mListener;

    private NotificationListAdapter mAdapter;
    private ListView mListView;
    /**
     * Visible from onActivityCreated until the network callback finishes; the cache callback never
     * hides it.
     */
    private TextView mTvLoading;
    private List<PostDto> mNotificationList;
    /**
     * Shown when the latest result holds no notifications, hidden otherwise.
     */
    private LinearLayout mLlEmpty;
    private SwipyRefreshLayout mSwipyRefreshLayout;


    /**
     * Returns mFragment when it is set, and then the arguments are ignored; otherwise it returns a
     * new fragment that carries them.
     */
    public static NotificationFragment newInstance(Bundle argument) {
        NotificationFragment fragment;
        if (mFragment == null)
        {
            fragment = new NotificationFragment();
            fragment.setArguments(argument);
        } else
            fragment = mFragment;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view exists; mListener is already set because onAttach precedes
        // onCreate.
        PreferencesManager.setNewNotificationTipPreference(getActivity(), false);
        mListener.onFragmentInteraction("read_notification");

        mNotificationList = new ArrayList<>();
        mAdapter = new NotificationListAdapter(getActivity(), R.layout.item_notification_list, mNotificationList);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mTvLoading exists here because onCreateView runs before onActivityCreated.
        mTvLoading.setVisibility(View.VISIBLE);
        // Passing both callbacks lets a cached copy fill the list while the network request is
        // still pending.
        getNotifications(mNotificationCallback, mNotificationCacheCallback);
    }

    /**
     * Sends the installation input from ParseUtility; a null cache callback means no cached result
     * is delivered.
     */
    private void getNotifications(Callback notificationCallback, CachedQafService.CacheCallback notificationCacheCallback) {
        EventRestClient.getEventService(getActivity()).getNotifications(ParseUtility.getInputInstallation(getActivity()), notificationCallback, notificationCacheCallback);
    }

    /**
     * Handles network results for the first load and for refreshes, and is the only path that
     * stops the refresh indicator after a success.
     */
    Callback mNotificationCallback = new Callback<ResultsDto<PostDto>>() {
        @Override
        public void success(ResultsDto<PostDto> result, Response response) {
            try {
                Log.d(TAG, "update notification");
                mNotificationList.clear();
                mNotificationList.addAll(result.getResult());

                // For example, an empty result gives size 0 and shows the empty layout, while a
                // result of three posts hides it.
                if (mNotificationList.size() == 0)
                    mLlEmpty.setVisibility(View.VISIBLE);
                else
                    mLlEmpty.setVisibility(View.GONE);

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                            mSwipyRefreshLayout.setRefreshing(false);
                        }
                    });
                }
                // Hidden right after the adapter update is posted, not inside the Runnable, so it
                // can disappear before the list repaints.
                mTvLoading.setVisibility(View.GONE);


            } catch (Exception err) {
                Log.e(TAG, "Exception", err);
                // Also hidden on error, for example when addAll throws on a null result, so the
                // loading text does not stay on screen.
                mTvLoading.setVisibility(View.GONE);
            }
        }

        // Stops the refresh spinner and hides the loading text; the list and empty view keep their
        // last state.
        @Override
        public void failure(RetrofitError error) {
            Log.d(TAG, "*********test failed*******" + error.toString());
            mSwipyRefreshLayout.setRefreshing(false);
            mTvLoading.setVisibility(View.GONE);
        }
    };

    /**
     * Passed only by the first load; it updates the list and empty view but leaves the loading
     * text and refresh indicator to the network callback.
     */
    CachedQafService.CacheCallback mNotificationCacheCallback = new CachedQafService.CacheCallback<ResultsDto<PostDto>>() {
        @Override
        public void success(ResultsDto<PostDto> result) {
            try {
                Log.d(TAG, "cached update notification");
                mNotificationList.clear();
                mNotificationList.addAll(result.getResult());

                if (mNotificationList.size() == 0)
                    mLlEmpty.setVisibility(View.VISIBLE);
                else
                    mLlEmpty.setVisibility(View.GONE);

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            } catch (Exception err) {
                Log.e(TAG, "Exception", err);
            }
        }

        // A cache error is only logged, and the network callback still decides what is finally
        // shown.
        @Override
        public void failure(String error) {
            Log.d(TAG, "failure: " + error);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        mLlEmpty = (LinearLayout) view.findViewById(R.id.mLlEmpty);
        mTvLoading = (TextView) view.findViewById(R.id.mTvLoading);
        mListView = (ListView) view.findViewById(R.id.mListView);
        // setListHeader may only show a tutorial dialog; it adds no header view to this list.
        setListHeader(inflater);
        mListView.setAdapter(mAdapter);
        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment no longer calls into the activity.
        mListener = null;

        Log.d(TAG, "Frag: " + PreferencesManager.getNewNotificationTipPreference(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Repeats the read marking from onCreate each time the fragment pauses; onPause always
        // comes before onDetach, so mListener is still set here.
        PreferencesManager.setNewNotificationTipPreference(getActivity(), false);
        mListener.onFragmentInteraction("read_notification");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mListener) {
        }
    }

    /**
     * Sets the text of the list's empty view, if that view is a TextView.
     */
    public void setEmptyText(CharSequence emptyText) {
        // mListView is assigned in onCreateView, so this must not be called before the view
        // exists.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

    /**
     * Shows the notification tutorial dialog when the stored preference is set; the cast requires
     * the host to be MainActivity.
     */
    private void setListHeader(LayoutInflater inflater) {
        Activity activity = getActivity();
        if (activity == null)
            return;

        boolean is_show_header = PreferencesManager.getNotificationTipPreference(activity);
        if (is_show_header)
            ((MainActivity)activity).showNotificationTutorialDialog();
    }



    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The null cache callback means a refresh shows only fresh server data.
        getNotifications(mNotificationCallback, null);
    }
}
