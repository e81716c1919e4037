/*
 * Shows the posts of one channel in a pull-to-refresh list, and tells the host activity through
 * action strings when to hide or show its action bar. onCreate reads the channel from the
 * arguments and builds the adapter over a list that the two callbacks later clear and refill in
 * place. onCreateView wires up the list, footer and refresh layout, and onActivityCreated then
 * sends the first request with both a network callback and a cache callback. A pull to refresh
 * repeats the request with no cache callback. While the list scrolls, its listener reports the
 * scroll direction and narrows the photo of the first or last visible row as it slides past the
 * screen edge.
 */
package com.dorrorio.two.view.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorio.two.R;
import com.dorrorio.two.controller.ParseUtility;
import com.dorrorio.two.dto.ChannelDto;
import com.dorrorio.two.dto.InputChannelDto;
import com.dorrorio.two.dto.PostDto;
import com.dorrorio.two.dto.ResultsDto;
import com.dorrorio.two.restClient.EventRestClient;
import com.dorrorio.two.restClient.services.CachedQafService;
import com.dorrorio.two.view.adapter.PostListAdapter;
import com.dorrorio.two.view.pullToRefresh.SwipyRefreshLayout;
import com.dorrorio.two.view.pullToRefresh.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment
 * must implement the {@link OnFragmentInteractionListener} interface to handle
 * interaction events. Use the {@link PostListFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
public class PostListFragment extends Fragment implements AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    public static final String TAG = "PostListFragment";
    public static final String CHANNEL = "channel";
    private OnFragmentInteractionListener mListener;
    private ListView mListView;
    private PostListAdapter mAdapter;
    private TextView mTvLoading;
    private List<PostDto> mPostList;
    private ChannelDto mChannel;
    private SwipyRefreshLayout mSwipyRefreshLayout;

    /**
     * lastVisibleItem and lastY persist between onScroll calls, so each call judges direction
     * against the call before it; both start at 0.
     */
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        private int lastVisibleItem = 0;
        private int lastY = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Whenever scrolling comes to rest, the action bar is asked back, even if it
                    // was hidden during the scroll.
                    mListener.onFragmentInteraction("show_action_bar");
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Direction is handled before the visibleItemCount check because
            // handleScalingUiEffection copes on its own with a list that has no children.
            handleScalingUiEffection(view, firstVisibleItem);
            if (visibleItemCount > 0) {

                // Any exception from the image effect, such as a row whose photo view lookup
                // returns null, is logged together with the scroll positions instead of escaping
                // from the scroll callback.
                try {
                    handleImageInAndOutEffection(view, visibleItemCount);
                } catch (Exception err) {
                    Log.e(TAG, "onScroll ", err);
                    Log.e(TAG, "onScroll :" +firstVisibleItem + " " + visibleItemCount + " " + totalItemCount);
                }
            }
        }

        /**
         * Image change in and out when image first and last
         *
         * @param view
         * @param visibleItemCount
         */
        private void handleImageInAndOutEffection(AbsListView view, int visibleItemCount) {
            Display display = PostListFragment.this.getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            // The largest shrink is one twentieth of the screen width; for example, a 1080 px wide
            // screen gives 54 px.
            int imageScaleRange = screenWidth / 20;

            ImageView firstImageView = (ImageView) view.getChildAt(0).findViewById(R.id.iv_post_photo);
            int firstImageHeight = firstImageView.getHeight();
            // The same location array is reused for the last image, so the first image's
            // coordinates are copied into locals before it is overwritten.
            int[] location = new int[2];
            firstImageView.getLocationOnScreen(location);
            int firstImageViewLeft = location[0];
            int firstImageViewTop = location[1];
            int firstImageViewBottom = firstImageViewTop + firstImageHeight;

            ImageView lastImageView = (ImageView) view.getChildAt(visibleItemCount - 1).findViewById(R.id.iv_post_photo);
            lastImageView.getLocationOnScreen(location);
            int lastImageHeight = lastImageView.getHeight();
            int lastImageViewLeft = location[0];
            int lastImageViewTop = location[1];
            int lastImageViewBottom = lastImageViewTop + lastImageHeight;

            // Applies only while the first photo's top is above the status bar's bottom but less
            // than (height - 100) px above it. For example, with a 400 px photo and a 60 px status
            // bar, the top must lie strictly between -240 and 60.
            if ((firstImageViewTop - getStatusBarHeight()) < 0
                    && ((firstImageViewTop - getStatusBarHeight()) > (- firstImageHeight + 100))){
                // Image above toolbar
                int imageAboveScreen = Math.abs(firstImageViewTop - getStatusBarHeight());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) firstImageView.getLayoutParams();
                // The shrink grows linearly with the hidden share of the photo: with a 54 px range
                // and 200 of 400 px hidden, (int)(54 * 0.5) = 27.
                int variation = (int) (imageScaleRange * (imageAboveScreen / ((float) firstImageHeight)));
                // The width is computed from the image height minus the variation, and the left
                // margin takes the same amount; for example, 400 - 27 = 373 px wide with a 27 px
                // margin.
                params.width = firstImageHeight - variation;
                params.leftMargin = variation;
                firstImageView.setLayoutParams(params);
            }
            // This is the mirror case for the last visible row: it applies while that photo's
            // bottom extends past the display height by more than 0 and less than the photo's full
            // height.
            if ((lastImageViewBottom - screenHeight) > 0
                    && (lastImageViewBottom - screenHeight) < lastImageHeight) {
                // Image below bottom line
                int imageBelowScreen = Math.abs(lastImageViewBottom - screenHeight);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lastImageView.getLayoutParams();
                int variation = (int) (imageScaleRange * (imageBelowScreen / ((float) lastImageHeight)));
                params.width = lastImageHeight - variation;
                params.leftMargin = variation;
                lastImageView.setLayoutParams(params);
            }
        }


        /**
         * Show and hide the action bar by rolling the list.
         *
         * @param view
         * @param firstVisibleItem
         */
        private void handleScalingUiEffection(AbsListView view, int firstVisibleItem) {
            // top stays 0 when the list has no first child, for example while it is empty.
            int top = 0;
            if (view.getChildAt(0) != null) {
                top = view.getChildAt(0).getTop();
            }
            // A later first item means the content moved up, so the bar is hidden. An earlier one
            // means the content moved down, so the bar is shown. On the same item, a smaller child
            // top hides the bar, a larger one shows it, and an equal one reports nothing.
            if (firstVisibleItem > lastVisibleItem) {
                mListener.onFragmentInteraction("hide_action_bar");

            } else if (firstVisibleItem < lastVisibleItem) {
                mListener.onFragmentInteraction("show_action_bar");

            } else {
                if (top < lastY) {
                    mListener.onFragmentInteraction("hide_action_bar");

                } else if (top > lastY) {
                    mListener.onFragmentInteraction("show_action_bar");
                }
            }
            // Both values are saved on every call, so the next comparison is made against this
            // frame.
            lastVisibleItem = firstVisibleItem;
            lastY = top;
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param extras Extras(key-value) from bundle.
     * @return A new instance of fragment PostListFragment.
     */
    public static PostListFragment newInstance(Bundle extras) {
        // Passing the bundle through setArguments lets the framework recreate the fragment through
        // the empty public constructor with the same channel.
        PostListFragment fragment = new PostListFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    public PostListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getChannelPost calls getId() on this channel, so callers are expected to put a
            // ChannelDto under the CHANNEL key.
            mChannel = (ChannelDto) getArguments().getSerializable(CHANNEL);
        }

        // The adapter is given this one list instance; the callbacks change it in place and then
        // notify the adapter, so the field must not be reassigned.
        mPostList = new ArrayList<>();
        Log.d(TAG, "mSubchannelDetailList init");
        mAdapter = new PostListAdapter(getActivity(), R.layout.item_post_list, mPostList);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so mTvLoading is already bound. The loading text stays
        // visible until a network callback hides it.
        mTvLoading.setVisibility(View.VISIBLE);
        getChannelPost(mChannel, mChannelPostsCallback, mChannelPostsCacheCallback);
    }

    /**
     * Builds the request from the channel id and the installation of getInputInstallation, then
     * hands both callbacks to the event service. The cache callback may be null, as it is in
     * onRefresh.
     */
    private void getChannelPost(ChannelDto channel, Callback channelPostsCallback, CachedQafService.CacheCallback channelPostsCacheCallback) {
        InputChannelDto input_dto = new InputChannelDto();
        input_dto.setChannelId(channel.getId());
        input_dto.setInstallation(ParseUtility.getInputInstallation(getActivity()).getInstallation());
        EventRestClient.getEventService(getActivity()).getChannelPosts(input_dto, channelPostsCallback, channelPostsCacheCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_postitem_list, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mTvLoading = (TextView) view.findViewById(R.id.mTvLoading);
        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(this);

        // The footer is added before setAdapter and is passed as not selectable, so taps on it do
        // not count as item clicks.
        View post_footer_view = inflater.inflate(R.layout.post_footer, null);
        mListView.addFooterView(post_footer_view, null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the interface; if it does not, attaching fails with
            // a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach so the fragment holds no reference to the departed
        // activity.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mListener) {
        }
    }

    /**
     * Changes the text only when the list's empty view is a TextView; in every other case it does
     * nothing.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The request is started on the UI thread with a null cache callback, so only the network
        // result refreshes the list and stops the spinner.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getChannelPost(mChannel, mChannelPostsCallback, null);
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * From this fragment, action_type is "show_action_bar" or "hide_action_bar".
         */
        public void onFragmentInteraction(String action_type);
    }

    /**
     * Callback for the getChannelPost method.
     */
    Callback mChannelPostsCallback = new Callback<ResultsDto<PostDto>>() {
        @Override
        public void success(ResultsDto<PostDto> result, Response response) {
            try {
                // Update data list
                mPostList.clear();
                // If getResult() returns null, addAll throws. The catch below shows the emptied
                // list, stops the spinner and hides the loading text.
                mPostList.addAll(result.getResult());

                // Update UI
                Activity activity = getActivity();
                // When the fragment has no activity, the list is still refilled, but the adapter
                // is not notified and the spinner is not stopped on this path.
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

                // Hide load bar
                mTvLoading.setVisibility(View.GONE);
            } catch (Exception err) {
                Log.e(TAG, "Exception", err);
                mAdapter.notifyDataSetChanged();
                mSwipyRefreshLayout.setRefreshing(false);
                mTvLoading.setVisibility(View.GONE);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // On failure, the earlier list contents stay shown; only the spinner and the loading
            // text are cleared.
            Log.d(TAG, "*********test failed*******" + error.toString());
            mSwipyRefreshLayout.setRefreshing(false);
            mTvLoading.setVisibility(View.GONE);
        }
    };

    /**
     * Fills the list from cached results. Unlike the network callback, it neither stops the
     * spinner nor hides the loading text, and its errors are only logged.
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

        @Override
        public void failure(String error) {
            Log.d(TAG, "failure: " + error);
        }
    };


    /**
     * 获取status_bar_height值:statusBarHeight
     *
     * @return
     */

    public int getStatusBarHeight() {
        // Looks up the platform dimension "status_bar_height" by name. If it is not found, 0 is
        // returned, and the image effect then measures against the very top of the screen.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
