/*
 * Shows the posts of one channel, taken from the fragment arguments, in a pull-to-refresh list
 * with a footer. onCreate reads the ChannelDto stored under CHANNEL and builds the post list and
 * adapter, onCreateView inflates the list, loading text, refresh layout and a separate subchannel
 * selection view, and onActivityCreated starts the first load. That load requests both a network
 * and a cached result, and each callback clears and refills mPostList before notifying the adapter
 * on the UI thread. Refreshes ask only the network. The host must implement
 * OnFragmentInteractionListener.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrorio.qafv2.R;
import com.dorrorio.qafv2.controller.ParseUtility;
import com.dorrorio.qafv2.dto.ChannelDto;
import com.dorrorio.qafv2.dto.InputChannelDto;
import com.dorrorio.qafv2.dto.InputChannelsDto;
import com.dorrorio.qafv2.dto.PostDto;
import com.dorrorio.qafv2.dto.ResultsDto;
import com.dorrorio.qafv2.dto.SubchannelDto;
import com.dorrorio.qafv2.restClient.EventRestClient;
import com.dorrorio.qafv2.restClient.services.CachedQafService;
import com.dorrorio.qafv2.view.adapter.PostListAdapter;
import com.dorrorio.qafv2.view.pullToRefresh.SwipyRefreshLayout;
import com.dorrorio.qafv2.view.pullToRefresh.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A fragment representing a list of posts of a channel.
 * <p>
 * Activities containing this fragment MUST implement the {@link com.dorrorio.qafv2.view.fragment.PostListFragment.OnFragmentInteractionListener}
 * interface.
 */
public class PostListFragment extends Fragment  implements AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    public static final String TAG = "PostListFragment";
    /**
     * Argument key for the Serializable ChannelDto whose posts are listed.
     */
    public static final String CHANNEL = "channel";

    private boolean[] locks = {false, false};
    private boolean                     mIsBusy = false;

    private SwipyRefreshLayout          mSwipyRefreshLayout;
    private OnFragmentInteractionListener mListener;

    private PostListAdapter             mAdapter;
    private List<PostDto>               mPostList;
    private ListView                    mListView;
    private TextView                    mTvLoading;
    /**
     * Read once in onCreate; every post request uses its id, so it must be non-null by
     * onActivityCreated.
     */
    private ChannelDto                  mChannel;
    private List<ChannelDto>            mSubchannelDetailList;
    private List<SubchannelDto>         mSubchannelList;

    // subchannel selection view
    private View                        mSubView;
    /**
     * List inside the selection view; onCreateView gives it a non-selectable header.
     */
    private ListView                    mSubchannelListview;
    private Button                      mBtnYes;
    private Button                      mBtnNo;
    private ProgressBar                 mPbSubchannel;


    /**
     * Always returns a new fragment; the Bundle should hold the channel under CHANNEL.
     */
    public static PostListFragment newInstance(Bundle extras) {
        PostListFragment fragment = new PostListFragment();
        fragment.setArguments(extras);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mChannel stays null, and getChannelPost then throws a
        // NullPointerException on channel.getId().
        if (getArguments() != null)
            mChannel = (ChannelDto) getArguments().getSerializable(CHANNEL);

        mPostList = new ArrayList<>();
        mSubchannelList = new ArrayList<>();
        Log.d(TAG, "mSubchannelDetailList init");
        mSubchannelDetailList = new ArrayList<>();
        // The adapter is given mPostList, and both post callbacks refill that same instance rather
        // than assigning a new list.
        mAdapter = new PostListAdapter(getActivity(), R.layout.item_post_list, mPostList);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views exist here because onCreateView runs before onActivityCreated.
        mTvLoading.setVisibility(View.VISIBLE);
        // Both callbacks are passed, so a cached copy can fill the list before the network answer
        // arrives.
        getChannelPost(mChannel, mChannelPostsCallback, mChannelPostsCacheCallback);
    }

    private void initSubChannels(ChannelDto channel, Callback channelsCallback, CachedQafService.CacheCallback channelsCacheCallback) {
        InputChannelDto     input_dto = new InputChannelDto();
        input_dto.setInstallation(ParseUtility.getInputInstallation(getActivity()).getInstallation());
        input_dto.setChannelId(channel.getId());
        EventRestClient.getEventService(getActivity()).getSubChannels(input_dto, channelsCallback, channelsCacheCallback);
    }

    private void getSubChannels(ChannelDto channel, Callback channelsCallback, CachedQafService.CacheCallback channelsCacheCallback) {
        InputChannelDto input_dto = new InputChannelDto();
        input_dto.setInstallation(ParseUtility.getInputInstallation(getActivity()).getInstallation());
        input_dto.setChannelId(channel.getId());
        EventRestClient.getEventService(getActivity()).getSubChannels(input_dto, channelsCallback, channelsCacheCallback);
    }

    private void getChannels(List<SubchannelDto> subchannelDtos, Callback channelsCallback, CachedQafService.CacheCallback channelsCacheCallback) {
        InputChannelsDto input_dto = new InputChannelsDto();
        input_dto.setInstallation(ParseUtility.getInputInstallation(getActivity()).getInstallation());
        input_dto.setChannelsBySubchannelList(subchannelDtos);
        EventRestClient.getEventService(getActivity()).getChannels(input_dto, channelsCallback, channelsCacheCallback);
    }

    /**
     * Builds the request from the channel id and the installation from ParseUtility; with a null
     * cache callback only the network result is delivered.
     */
    private void getChannelPost(ChannelDto channel, Callback channelPostsCallback, CachedQafService.CacheCallback channelPostsCacheCallback) {
        InputChannelDto input_dto  = new InputChannelDto();
        input_dto.setChannelId(channel.getId());
        input_dto.setInstallation(ParseUtility.getInputInstallation(getActivity()).getInstallation());
        EventRestClient.getEventService(getActivity()).getChannelPosts(input_dto, channelPostsCallback, channelPostsCacheCallback);
    }

    /**
     * Handles network results for both the first load and refreshes. For example, a result of five
     * posts clears the old entries and adds the five, and then the posted Runnable redraws the
     * list and stops the refresh spinner.
     */
    Callback mChannelPostsCallback = new Callback<ResultsDto<PostDto>>() {
        @Override
        public void success(ResultsDto<PostDto> result, Response response) {
            try {
                mPostList.clear();
                mPostList.addAll(result.getResult());

                // Without an attached activity the list changes but the adapter is not notified.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "update post");
                            mAdapter.notifyDataSetChanged();
                            mSwipyRefreshLayout.setRefreshing(false);
                        }
                    });
                }
                // Runs on the calling thread right after the redraw is posted, not inside the
                // Runnable.
                mTvLoading.setVisibility(View.GONE);

            } catch (Exception err) {
                Log.e(TAG, "Exception", err);
                // Also hidden on error, for example when addAll throws on a null result, so the
                // loading text does not stay up.
                mTvLoading.setVisibility(View.GONE);
            }
        }

        // Stops the spinner and hides the loading text; the list keeps its last posts.
        @Override
        public void failure(RetrofitError error) {
            Log.d(TAG, "*********test failed*******" + error.toString());
            mSwipyRefreshLayout.setRefreshing(false);
            mTvLoading.setVisibility(View.GONE);
        }
    };

    /**
     * Passed only by the first load; it refills the list but leaves the loading text and refresh
     * indicator to the network callback.
     */
    CachedQafService.CacheCallback mChannelPostsCacheCallback = new CachedQafService.CacheCallback<ResultsDto<PostDto>>() {
        @Override
        public void success(ResultsDto<PostDto> result) {
            try {
                mPostList.clear();
                mPostList.addAll(result.getResult());

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "update post");
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

            } catch (Exception err) {
                Log.e(TAG, "Exception", err);
            }
        }

        // A cache error is only logged, and the network callback still settles the view.
        @Override
        public void failure(String error) {
            Log.d(TAG, "failure: " + error);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_postitem_list, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mTvLoading = (TextView) view.findViewById(R.id.mTvLoading);
        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);

        // Inflated without a parent, so it is not part of the fragment's layout when this method
        // returns.
        mSubView            = inflater.inflate(R.layout.layout_select_subchannel, null);
        mBtnYes             = (Button) mSubView.findViewById(R.id.mBtnYes);
        mBtnNo              = (Button) mSubView.findViewById(R.id.mBtnNo);
        mSubchannelListview = (ListView) mSubView.findViewById(R.id.mSubchannelListview);
        mPbSubchannel       = (ProgressBar) mSubView.findViewById(R.id.mPbSubchannel);

        View subchannel_list_header = inflater.inflate(R.layout.subchannel_list_header, null);
        // Added before any adapter is set, because older ListView versions reject addHeaderView
        // afterwards; the false flag makes the header unselectable.
        mSubchannelListview.addHeaderView(subchannel_list_header, null, false);

        mSwipyRefreshLayout.setOnRefreshListener(this);
        View post_footer_view = inflater.inflate(R.layout.post_footer, null);
        // The footer is added before setAdapter for the same reason and is not selectable either.
        mListView.addFooterView(post_footer_view, null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        return view;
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
        // Cleared on detach; onItemClick checks it for null.
        mListener = null;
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

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The request starts from a Runnable posted to the UI thread; getActivity must return an
        // activity here, or the call throws.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No cache callback is passed, so only the network result replaces the list and
                // clears the spinner.
                getChannelPost(mChannel, mChannelPostsCallback, null);
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }





}
