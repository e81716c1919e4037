/*
 * Shows a pull-to-refresh list of channels near the device, using a location that the host
 * activity supplies. onCreate builds the channel list and its adapter and starts a request, and
 * onCreateView wires up the list, progress bar, refresh layout and banner header. Each request
 * ends in mChannelCallback, which refills the shared list and clears the progress indicators. The
 * host must implement OnFragmentInteractionListener, and it must also be a MainActivity because
 * the header code casts to it.
 */
package com.dorrorio.qafv2.view.fragment;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrorio.qafv2.MainActivity;
import com.dorrorio.qafv2.R;
import com.dorrorio.qafv2.controller.ImageProcessor;
import com.dorrorio.qafv2.controller.PreferencesManager;
import com.dorrorio.qafv2.dto.ChannelDto;
import com.dorrorio.qafv2.dto.CoordinateDto;
import com.dorrorio.qafv2.dto.ResultsDto;
import com.dorrorio.qafv2.restClient.EventRestClient;
import com.dorrorio.qafv2.view.adapter.ChannelListAdapter;
import com.dorrorio.qafv2.view.pullToRefresh.SwipyRefreshLayout;
import com.dorrorio.qafv2.view.pullToRefresh.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener{
    public static final String TAG = "LocationFragment";
    /**
     * newInstance returns this instead of building a new fragment whenever it is non-null.
     */
    private static LocationFragment mFragment;

    private OnFragmentInteractionListener mListener;

    private SwipyRefreshLayout mSwipyRefreshLayout;
    private ChannelListAdapter mAdapter;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private List<ChannelDto> mChannelList;
    private Location mLocation;

    /**
     * Returns mFragment when it is set, and then the given arguments are ignored; otherwise it
     * creates a fragment that carries them.
     */
    public static LocationFragment newInstance(Bundle argument) {
        LocationFragment fragment;
        if (mFragment == null)
        {
            fragment = new LocationFragment();
            fragment.setArguments(argument);
        } else
        {
            fragment = mFragment;
        }

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built over this list, and the callback refills this same instance rather
        // than assigning a new one.
        mChannelList = new ArrayList<>();
        mAdapter = new ChannelListAdapter(getActivity(), R.layout.item_channel_list, mChannelList);
        // Needs mListener, which onAttach sets before onCreate runs, so the host must already
        // implement the listener interface.
        getChannelByLocation();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getChannelByLocation();
    }

    private void getChannelByLocation() {
        CoordinateDto input_dto = new CoordinateDto();
        // The host may return null; the coordinates below then use the fixed fallback, and the
        // adapter receives null.
        mLocation = mListener.onFetchLocation();
        mAdapter.setLocation(mLocation);
        // fall back to a fixed coordinate and an effectively unlimited range when no location is known
        input_dto.setLatitude(mLocation == null ? 1.0F : (float) mLocation.getLatitude());
        input_dto.setLongitude(mLocation == null ? 1.0F : (float) mLocation.getLongitude());
        input_dto.setRange(1E08F);

        // The third argument is null, so no cached result is requested and only mChannelCallback
        // reports back.
        EventRestClient.getEventService(getActivity()).getChannelByLocation(input_dto, mChannelCallback, null);
    }

    /**
     * Shared by every request from getChannelByLocation, including refreshes; each success
     * replaces the whole list.
     */
    Callback mChannelCallback = new Callback<ResultsDto<ChannelDto>>() {

        @Override
        public void success(ResultsDto<ChannelDto> result, Response response) {
            try {
                Log.d(TAG, "update location channel");
                // Clearing before addAll makes a later response replace an earlier one instead of
                // appending to it.
                mChannelList.clear();
                mChannelList.addAll(result.getResult());

                // If the fragment is no longer attached, the list is still updated but the views
                // are not redrawn.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                            mSwipyRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            } catch (Exception err) {
                // Any exception, such as addAll throwing on a null result list, is logged and
                // leaves the progress bar and refresh indicator as they were.
                Log.e(TAG, "Exception", err);
            }
        }

        // Clears both progress indicators so the user can pull again; the list keeps its previous
        // contents.
        @Override
        public void failure(RetrofitError error) {
            Log.d(TAG, "*********test failed*******" + error.toString());
            mProgressBar.setVisibility(View.GONE);
            mSwipyRefreshLayout.setRefreshing(false);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        mListView = (ListView) view.findViewById(R.id.mListView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.mProgressBar);
        // Stays visible until the first callback returns.
        mProgressBar.setVisibility(View.VISIBLE);
        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(this);
        // The header is added before setAdapter because ListView on older Android versions rejects
        // addHeaderView once an adapter is set.
        setListHeader(inflater);


        mListView.setAdapter(mAdapter);
        return view;
    }

    /**
     * Shows the location tutorial dialog when the stored preference asks for it, then adds a
     * non-selectable banner header above the channels.
     */
    private void setListHeader(LayoutInflater inflater) {
        Activity activity = getActivity();
        if (activity == null)
            return;

        boolean is_show_header = PreferencesManager.getLocationTipPreference(activity);
        if (is_show_header)
            ((MainActivity)activity).showLocationTutorialDialog();

        final View view =inflater.inflate(R.layout.location_banner_header, null);
        ImageView iv_banner = (ImageView) view.findViewById(R.id.iv_banner);
        ImageProcessor.setViewAspectRatio(getActivity(), iv_banner,0.41666666F, 0);
        mListView.addHeaderView(view, null, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the host, so a host without the interface fails
            // at attach time.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so getChannelByLocation can no longer fetch a location after this
        // point.
        mListener = null;
    }

    /**
     * Changes the text only when the list's empty view is a TextView; otherwise, including when no
     * empty view is set, it does nothing. mListView must already be set by onCreateView.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A refresh repeats the full location lookup, so a device that has moved gets channels
        // around its new position.
        getChannelByLocation();
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);

        /**
         * Returns the current device location or null; null leads to the fixed fallback coordinate
         * and range.
         */
        Location onFetchLocation();
    }
}
