/*
 * Shows one group as a full-screen header (background image with a blurred overlay, subject,
 * description and a style colour) above a list of its channels, with pull-to-refresh. The group
 * arrives as a serialized argument. onCreate builds the adapter over mChannelList, and
 * onCreateView binds the views and fills the header from that argument. onResume and onRefresh
 * then request fresh group details and channels, whose Retrofit and cache callbacks refill the
 * shared list in place and update the header. Scrolling moves the header bar and fades the image
 * masks. onAttach must set the listener before onCreateView calls it.
 */
package com.dorrorio.two.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.dorrorio.two.MainActivity;
import com.dorrorio.two.R;
import com.dorrorio.two.controller.ImageProcessor;
import com.dorrorio.two.controller.ParseUtility;
import com.dorrorio.two.dto.ChannelDto;
import com.dorrorio.two.dto.GroupDto;
import com.dorrorio.two.dto.InputGroupDto;
import com.dorrorio.two.dto.InputGroupsDto;
import com.dorrorio.two.dto.ResultsDto;
import com.dorrorio.two.restClient.EventRestClient;
import com.dorrorio.two.restClient.services.CachedQafService;
import com.dorrorio.two.view.adapter.ChannelListAdapter;
import com.dorrorio.two.view.pullToRefresh.SwipyRefreshLayout;
import com.dorrorio.two.view.pullToRefresh.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener {
    public static final String TAG = "GroupFragment";
    /**
     * Bundle key for the group: written in newInstance, and read in both onAttach and onCreate.
     */
    private static final String GROUP = "group";
    private static final String GROUP_CONTENT = "group_content";

    /**
     * Host activity cast in onAttach; receives "update_group" from onCreateView and both update
     * actions from mGroupCallback.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Starts as the argument copy and is replaced only by a server copy whose lastUpdated differs.
     */
    private GroupDto mGroup;

    private ListView mListView;
    private ImageView mItemTopBase;
    private RelativeLayout mItemTop;
    private ImageView mItemTopMask;
    private ImageView itemTopDarkMask;
    private RelativeLayout mItemHeader;
    private TextView mTvSubject;
    private TextView mTvDescription;
    private ChannelListAdapter mAdapter;
    private View mEmptyViewHeader;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    /**
     * The same instance is handed to the adapter in onCreate, so callbacks must clear and add in
     * place and then notify; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<ChannelDto> mChannelList;
    /**
     * Filled only by the first cache delivery; hasUpdate compares it with mChannelList by
     * position.
     */
    private List<ChannelDto> mChannelCacheList;
    private View mLoading;
    private View mPlaceholder;
    private ImageView mTopTransparent;


    /**
     * Picasso result for the header image: on success the loaded bitmap is blurred with radius 10
     * into the mask, whose alpha onScrollChanged then drives; on error both masks are cleared.
     */
    Callback mCallback = new Callback() {

        @Override
        public void onSuccess() {
            try {
                Log.d(TAG, "onSuccess");
                // Assumes the loaded drawable is a BitmapDrawable; a failed cast, or getActivity
                // returning null below, lands in the catch and is only logged.
                final Bitmap blur_bitmap = ImageProcessor.fastblur((((BitmapDrawable) mItemTopBase.getDrawable()).getBitmap()), 10);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mItemTopMask.setBackground(new BitmapDrawable(getResources(), blur_bitmap));
                        itemTopDarkMask.setBackgroundColor(Color.BLACK);
                    }
                });
            } catch (Exception err) {
                Log.e(TAG, "Call back error: " + err);
            }
        }

        @Override
        public void onError() {
            Log.d(TAG, "onError");
            mItemTopMask.setBackgroundColor(Color.TRANSPARENT);
            itemTopDarkMask.setBackgroundColor(Color.TRANSPARENT);
        }
    };

    /**
     * Network result for the group; there is no cache callback for this request, so it fires only
     * from the server.
     */
    retrofit.Callback mGroupCallback = new retrofit.Callback<ResultsDto<GroupDto>>() {
        @Override
        public void success(ResultsDto<GroupDto> groupDtoResultsDto, Response response) {
            try {
                Log.d(TAG, "result.getResult(): " + groupDtoResultsDto.getResult().size());
                // An empty result makes get(0) throw, which the catch logs without changing
                // anything.
                GroupDto group = groupDtoResultsDto.getResult().get(0);
                // The header is redrawn only when lastUpdated changed; if the current group's
                // lastUpdated is null, equals throws and the update is dropped into the catch.
                if (group != null && !mGroup.getLastUpdated().equals(group.getLastUpdated())) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        mGroup = group;

                        Log.d(TAG, "success :" + mGroup.getBackground());
                        Picasso.with(getActivity())
                                .load(mGroup.getBackground())
                                .fit()
                                .centerCrop()
                                .into(mItemTopBase, mCallback);

                        // With no background URL the masks turn white, so the header shows white
                        // instead of a blurred image.
                        if (mGroup.getBackground() == null) {
                            mItemTopMask.setBackgroundColor(Color.WHITE);
                            itemTopDarkMask.setBackgroundColor(Color.WHITE);

                        }
                        mTvSubject.setText((mGroup.getSubject() != null && !mGroup.getSubject().isEmpty()) ? mGroup.getSubject() : getResources().getString(R.string.group_default_subject));
                        mTvDescription.setText((mGroup.getDescription() != null && !mGroup.getDescription().isEmpty()) ? mGroup.getDescription() : getResources().getString(R.string.group_default_description));
                        setHeaderBackgroundColor();

                        mAdapter.updateStyle(mGroup.getStyle());
                        mAdapter.notifyDataSetChanged();
                    }

                    // Sent even when the activity is gone, so mGroup may then still hold the older
                    // group.
                    mListener.onFragmentInteraction("update_group", mGroup);
                    mListener.onFragmentInteraction("update_group_title", mGroup);
                }
            } catch (Exception err) {
                Log.e(TAG, "Exception", err);
            }

        }

        @Override
        public void failure(RetrofitError error) {
            Log.d(TAG, "*********test failed*******" + error.toString());
        }
    };

    /**
     * Network result for the channels: rebuilds mChannelList, skipping null entries and any
     * channel of type "location", then stops both the refresh indicator and the loading animation.
     */
    retrofit.Callback mGroupChannelCallback = new retrofit.Callback<ResultsDto<ChannelDto>>() {
        @Override
        public void success(ResultsDto<ChannelDto> result, Response response) {
            try {
                Log.d(TAG, "result.getResult(): " + result.getResult().size());
                mChannelList.clear();
                for (ChannelDto channel : result.getResult()) {
                    if (channel != null && !channel.getType().equals("location"))
                        mChannelList.add(channel);
                }

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSwipyRefreshLayout.setRefreshing(false);
                        }
                    });
                }

                mAdapter.notifyDataSetChanged();
                mLoading.setVisibility(View.GONE);
                mLoading.clearAnimation();
            } catch (Exception err) {
                Log.e(TAG, "Exception", err);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Failure also stops both indicators, so the list keeps whatever the cache or an
            // earlier call put there.
            Log.d(TAG, "*********test failed*******" + error.toString());
            mLoading.setVisibility(View.GONE);
            mLoading.clearAnimation();
            mSwipyRefreshLayout.setRefreshing(false);
        }
    };

    CachedQafService.CacheCallback mGroupChannelCacheCallback = new CachedQafService.CacheCallback<ResultsDto<ChannelDto>>() {
        @Override
        public void success(ResultsDto<ChannelDto> result) {
            try {
                // Only the first cache delivery is applied: nothing here clears mChannelCacheList,
                // so later cache hits are ignored. As on the network path, null entries are
                // skipped, and any exception is only logged.
                if (mChannelCacheList.size() == 0) {
                    for (ChannelDto channel : result.getResult()) {
                        if (channel != null && !channel.getType().equals("location"))
                            mChannelCacheList.add(channel);
                    }

                    //Force update when we get a cache.
                    mChannelList.clear();
                    // Cached channels are shown right away; a later network success clears the
                    // list and replaces them.
                    mChannelList.addAll(mChannelCacheList);

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } catch (Exception err) {
                Log.e(TAG, "Exception in mGroupChannelCacheCallback: ", err);
            }
        }

        @Override
        public void failure(String error) {
            Log.d(TAG, "failure: " + error);
        }
    };

    /**
     * Chooses the header bar colour from mGroup's style, ignoring case for the names: "Yellow"
     * gives the yellow resource, "#00FF00" is parsed as a colour, and "red" or null gives blue.
     */
    private void setHeaderBackgroundColor() {
        if (mGroup.getStyle() == null) {
            mItemHeader.setBackgroundColor(getResources().getColor(R.color.group_style_blue));
        } else if (mGroup.getStyle().equalsIgnoreCase("yellow")) {
            mItemHeader.setBackgroundColor(getResources().getColor(R.color.group_style_yellow));
        } else if (mGroup.getStyle().equalsIgnoreCase("green")) {
            mItemHeader.setBackgroundColor(getResources().getColor(R.color.group_style_green));
        } else if (mGroup.getStyle().equalsIgnoreCase("blue")) {
            mItemHeader.setBackgroundColor(getResources().getColor(R.color.group_style_blue));
        } else {
            // A style other than the three names is used as a colour only when it starts with "#";
            // a malformed one, like a null style, falls back to blue.
            try {
                mItemHeader.setBackgroundColor((mGroup.getStyle().startsWith("#")) ? android.graphics.Color.parseColor(mGroup.getStyle()) : getResources().getColor(R.color.group_style_blue));
            } catch (IllegalArgumentException err) {
                mItemHeader.setBackgroundColor(getResources().getColor(R.color.group_style_blue));
            }
        }
    }

    /**
     * Check to see if we have updated any data
     *
     * @return true if any data has been updated on the server and if we need to
     * update the UI
     */
    private boolean hasUpdate() {
        // Returns true when sizes differ (3 cached against 4 fresh) or when any position differs
        // in lastUpdated or join state; two empty lists give false. A null lastUpdated on the
        // fresh side throws.
        boolean is_updated = false;
        if (mChannelList.size() == mChannelCacheList.size()) {
            for (int i = 0; i < mChannelList.size(); i++) {
                if (!(mChannelList.get(i).getLastUpdated().equals(mChannelCacheList.get(i).getLastUpdated())) ||
                        mChannelList.get(i).isJoin() != mChannelCacheList.get(i).isJoin()) {
                    is_updated = true;
                    break;
                }
            }
        } else {
            is_updated = true;
        }

        Log.d(TAG, "has updated: " + is_updated);
        return is_updated;
    }

    public GroupFragment() {
    }

    /**
     * The argument is cast to Serializable here and back to GroupDto in onCreate, so anything that
     * is not a serializable GroupDto fails with ClassCastException.
     */
    public static GroupFragment newInstance(Object group) {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        args.putSerializable(GROUP, (Serializable) group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroup = (GroupDto) getArguments().getSerializable(GROUP);
        mChannelList = new ArrayList<ChannelDto>();
        mChannelCacheList = new ArrayList<ChannelDto>();
        // The adapter receives mChannelList itself, which is what lets the callbacks update it in
        // place.
        mAdapter = new ChannelListAdapter(GroupFragment.this, getActivity(), R.layout.item_channel_list, mChannelList, mGroup.getStyle());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "======>onResume");
        super.onResume();

        // The fade animation marks loading until a channel callback hides it.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_and_out);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.setAnimation(animation);
        animation.startNow();

        //Async call the cache callback so that the view gets updated with last cached results
        getGroupsById(mGroup, mGroupCallback, null);
        // Only the channel request gets a cache callback, so cached channels can appear before the
        // network answer while the group header waits for the server.
        getGroupChannels(mGroup, mGroupChannelCallback, mGroupChannelCacheCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends a single-id group request with the device's installation; if building it throws,
     * nothing is sent, no callback runs and the loading view stays visible.
     */
    private void getGroupsById(GroupDto group, retrofit.Callback groupCallback, CachedQafService.CacheCallback groupCacheCallback) {
        try {
            List<String> groups = new ArrayList<String>();
            groups.add(group.getId());

            InputGroupsDto input_dto = new InputGroupsDto();
            input_dto.setGroups(groups);
            input_dto.setInstallation(ParseUtility.getInputInstallation(getActivity()).getInstallation());

            EventRestClient.getEventService(getActivity()).getGroupsById(input_dto, groupCallback, groupCacheCallback);
        } catch (Exception err) {
            Log.e(TAG, "getGroupsById", err);
        }
    }


    /**
     * Same pattern as getGroupsById for the group's channel list; an exception here also leaves
     * the loading view running.
     */
    private void getGroupChannels(GroupDto group, retrofit.Callback groupChannelCallback, CachedQafService.CacheCallback groupChannelCacheCallback) {
        try {
            InputGroupDto input_dto = new InputGroupDto();
            input_dto.setGroup(group.getId());
            input_dto.setInstallation(ParseUtility.getInputInstallation(getActivity()).getInstallation());

            EventRestClient.getEventService(getActivity()).getGroupChannels(input_dto, groupChannelCallback, groupChannelCacheCallback);
        } catch (Exception err) {
            Log.e(TAG, "getGroupChannels", err);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        Log.d(TAG, "onCreateView");

        mListView = (ListView) rootView.findViewById(R.id.listView);
        mItemTop = (RelativeLayout) rootView.findViewById(R.id.itemTop);
        mItemTopBase = (ImageView) rootView.findViewById(R.id.itemTopBase);
        mItemTopMask = (ImageView) rootView.findViewById(R.id.itemTopMask);
        itemTopDarkMask = (ImageView) rootView.findViewById(R.id.itemTopDarkMask);
        mItemHeader = (RelativeLayout) rootView.findViewById(R.id.itemHeader);
        mLoading = rootView.findViewById(R.id.mLoading);
        mSwipyRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);

        // The header row is inflated without a parent; calculateLayoutSize sizes its spacer, and
        // its placeholder position drives the header bar in onScrollChanged.
        View v = inflater.inflate(R.layout.top_layout, null);
        mPlaceholder = v.findViewById(R.id.placeholder);
        mTopTransparent = (ImageView) v.findViewById(R.id.topTransparent);
        calculateLayoutSize();

        mSwipyRefreshLayout.setOnRefreshListener(this);
        // Added before setAdapter further down, as older Android versions require, and
        // non-selectable; it becomes list position 0.
        mListView.addHeaderView(v, null, false);

        mTvSubject = (TextView) mItemHeader.findViewById(R.id.tvSubject);
        mTvDescription = (TextView) mItemHeader.findViewById(R.id.tvDescription);
        ShimmerFrameLayout shimmerFrameLayout =
                (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_view_container);

        shimmerFrameLayout.setAutoStart(true);
        shimmerFrameLayout.setDuration(1500);
        shimmerFrameLayout.setRepeatDelay(5000);
        shimmerFrameLayout.setBaseAlpha(0.75f);


        // Positions the header once after the first layout pass, when child tops are known, then
        // unregisters itself, choosing the removal method by API level.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                onScrollChanged();
                ViewTreeObserver obs = mListView.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Every scroll event re-runs the header and mask positioning.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                onScrollChanged();
            }
        });
        // Once bound, later callbacks need only notifyDataSetChanged to refresh rows.
        mListView.setAdapter(mAdapter);

        Activity activity = getActivity();
        if (activity != null) {

            // Same header fill as in mGroupCallback, using the argument copy of the group.
            Picasso.with(getActivity())
                    .load(mGroup.getBackground())
                    .fit()
                    .centerCrop()
                    .into(mItemTopBase, mCallback);

            if (mGroup.getBackground() == null) {
                mItemTopMask.setBackgroundColor(Color.WHITE);
                itemTopDarkMask.setBackgroundColor(Color.WHITE);

            }
            mTvSubject.setText((mGroup.getSubject() != null && !mGroup.getSubject().isEmpty()) ? mGroup.getSubject() : getResources().getString(R.string.group_default_subject));
            mTvDescription.setText((mGroup.getDescription() != null && !mGroup.getDescription().isEmpty()) ? mGroup.getDescription() : getResources().getString(R.string.group_default_description));
            setHeaderBackgroundColor();
            setHeaderBackgroundColor();
        }

        // Relies on onAttach having already set mListener.
        mListener.onFragmentInteraction("update_group", mGroup);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The group name titles the host section; the cast to MainActivity throws before the
        // listener check if the host is another activity.
        GroupDto group = (GroupDto) getArguments().getSerializable(GROUP);

        if (activity != null) {
            ((MainActivity) activity).onSectionAttached(group.getName());
        }


        try {
            // Rethrown with a message naming the interface the host must implement.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String action, Object group);
    }

    /**
     * While the header row is first visible (position 0), the bar follows the placeholder's top
     * plus the scroll offset plus 4 px, never above 0. Mask alpha is 0.17 × sqrt(100 × -top /
     * itemTop height): with a height of 1000 and a top of -250 that gives sqrt(25) = 5, so alpha
     * 0.85 and dark mask 0.34; at top 0 both are 0.
     */
    private void onScrollChanged() {
        View v = mListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        if (mListView.getFirstVisiblePosition() == 0) {
            mItemHeader.setTranslationY(Math.max(0, mPlaceholder.getTop() + top + 4));

            Log.d(TAG, "alpha value: " + (top / (float) -mItemTop.getHeight()));

            float alpha_value = (top / (float) -mItemTop.getHeight()) * 100;
            alpha_value = (float) Math.sqrt(alpha_value);
            alpha_value = alpha_value * 0.17f;
            //Set alpha value to scale the top mask
            mItemTopMask.setAlpha(alpha_value);
            itemTopDarkMask.setAlpha(alpha_value * 0.4f);

        } else if (mListView.getFirstVisiblePosition() == 1) {
            mItemHeader.setTranslationY(0);

        } else if (mListView.getFirstVisiblePosition() == 2) {
            // From the second channel on, the bar follows that row's negative top, so it slides up
            // with it.
            mItemHeader.setTranslationY(top);

        } else if (mListView.getFirstVisiblePosition() > 2) {
            // Further down the bar moves up by its own full height, out of view.
            mItemHeader.setTranslationY(-mItemHeader.getHeight());
        }

    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getGroupsById(mGroup, mGroupCallback, null);
                    getGroupChannels(mGroup, mGroupChannelCallback, null);
                }
            });

        } catch (Exception err) {
            Log.e(TAG, "onRefresh", err);
        }
    }


    /**
     * Calculate the layout size based on the channel size and
     * the height of the actionbar
     */
    private void calculateLayoutSize() {
        try {
            // The header block takes the full display size; the transparent spacer is the display
            // height minus 90 dp of channel cell and 55.3 dp of action bar. At 480 dpi that is
            // 145.3 × 3 = 435.9, rounded to 436 px, so a 1920 px display leaves 1484 px.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int w = size.x;
            int h = size.y;

            mItemTop.getLayoutParams().height = h;
            mItemTop.getLayoutParams().width = w;

            mItemTop.requestLayout();

            float channel_cell_height = 90f;
            float actionbar_height = 55.3f;
            int redundant_height = dpToPx(getActivity(), channel_cell_height + actionbar_height);

            mTopTransparent.getLayoutParams().height = h - redundant_height;
            mTopTransparent.getLayoutParams().width = w;
            mTopTransparent.requestLayout();
        } catch (Exception err) {
            Log.e(TAG, "calculateLayoutSize", err);
        }
    }


    /**
     * Both orientations re-run the sizing so the header block matches the new display size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
           calculateLayoutSize();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            calculateLayoutSize();
        }
    }

    /**
     * Converts dp to pixels as dp × densityDpi / 160, rounded: 145.3 dp at 320 dpi gives 290.6,
     * rounded to 291 px.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics =
                context.getResources().getDisplayMetrics();
        Log.d(TAG, "displayMetrics.densityDpi : " + displayMetrics.densityDpi);
        Log.d(TAG, "DisplayMetrics.DENSITY_DEFAULT : " + DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(dp * (displayMetrics.densityDpi / (float)
                DisplayMetrics.DENSITY_DEFAULT));
    }
}
