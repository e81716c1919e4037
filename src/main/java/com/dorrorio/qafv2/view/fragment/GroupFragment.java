/*
 * Shows one group as a parallax header image, a row of buttons that open the group's contents, and
 * a list of the group's channels. On each onResume and each swipe refresh, two requests go out
 * through the event service: one for the group itself and one for its channels. Both are built
 * from the group id and the installation from ParseUtility. Channel data can arrive first from the
 * cache callback, which fills the list once. The network callback then refills it and notifies the
 * adapter only when hasUpdate finds a difference. Scroll events move the sticky button bar and the
 * header image together.
 */
package com.dorrorio.qafv2.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorio.qafv2.GroupContentActivity;
import com.dorrorio.qafv2.MainActivity;
import com.dorrorio.qafv2.R;
import com.dorrorio.qafv2.controller.ParseUtility;
import com.dorrorio.qafv2.dto.ChannelDto;
import com.dorrorio.qafv2.dto.GroupContentDto;
import com.dorrorio.qafv2.dto.GroupDto;
import com.dorrorio.qafv2.dto.InputDto;
import com.dorrorio.qafv2.dto.InputGroupsDto;
import com.dorrorio.qafv2.dto.ResultsDto;
import com.dorrorio.qafv2.restClient.EventRestClient;
import com.dorrorio.qafv2.restClient.services.CachedQafService;
import com.dorrorio.qafv2.view.adapter.ChannelListAdapter;
import com.dorrorio.qafv2.view.pullToRefresh.SwipyRefreshLayout;
import com.dorrorio.qafv2.view.pullToRefresh.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener {
    public static final String TAG = "GroupFragment";
    private static final String GROUP = "group";
    private static final String GROUP_CONTENT = "group_content";
    private OnFragmentInteractionListener mListener;
    private GroupDto mGroup;
    /**
     * Backing list handed to ChannelListAdapter in onCreate; it is cleared and refilled in place,
     * so the adapter keeps the same list object.
     */
    private List<ChannelDto> mChannelList;
    /**
     * Last channel list accepted for display, used by hasUpdate as the comparison baseline.
     */
    private List<ChannelDto> mChannelCacheList;
    private ListView mListView;
    private ChannelListAdapter mAdapter;
    private RelativeLayout mStickyView;
    /**
     * Header row inside the list whose top offset tells onScrollChanged where the sticky bar
     * should sit.
     */
    private View mPlaceholderView;
    private View mEmptyViewHeader;
    private ImageView mItemTop;
    private ImageView mTopTransparent;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    private LinearLayout mStickyContentView;
    /**
     * Shown in onResume and hidden when the channel request succeeds or fails.
     */
    private TextView mTvLoading;

    /**
     * The group must be Serializable or this cast throws; onCreate and onAttach later cast it back
     * to GroupDto.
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
        Log.d(TAG, "======>onCreate");
        super.onCreate(savedInstanceState);
        mGroup = (GroupDto) getArguments().getSerializable(GROUP);
        // The lists and the adapter are created here, before onCreateView attaches the adapter to
        // the ListView.
        mChannelList = new ArrayList<>();
        mChannelCacheList = new ArrayList<>();
        mAdapter = new ChannelListAdapter(getActivity(), R.layout.item_channel_list, mChannelList);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "======>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "======>onResume");
        super.onResume();
        // mTvLoading is already bound because onCreateView runs before onResume; the channel
        // callbacks hide it again.
        mTvLoading.setVisibility(View.VISIBLE);
        // The group request passes no cache callback, so only a network answer updates the group,
        // while the channel request also accepts a cached answer.
        getGroupsById(mGroup, mGroupCallback, null);
        getGroupChannels(mGroup, mGroupChannelCallback, mGroupChannelCacheCallback);
    }

    private void getGroupsById(GroupDto group, Callback groupCallback, CachedQafService.CacheCallback groupCacheCallback) {
        try {
            // The service takes a list of ids; here it holds just this group's id.
            List<String> groups = new ArrayList<>();
            groups.add(group.getId());
            InputGroupsDto input_dto = new InputGroupsDto();
            input_dto.setGroups(groups);
            input_dto.setInstallation(ParseUtility.getInputInstallation(getActivity()).getInstallation());
            EventRestClient.getEventService(getActivity()).getGroupsById(input_dto, groupCallback, groupCacheCallback);
        } catch (Exception err) {
            // A failure while building the request, such as a null group, is logged and no request
            // is sent.
            Log.e(TAG, "getGroupsById", err);
        }
    }

    private void getGroupChannels(GroupDto group, Callback groupChannelCallback, CachedQafService.CacheCallback groupChannelCacheCallback) {
        try {
            InputDto input_dto = new InputDto();
            input_dto.setGroup(group.getId());
            input_dto.setInstallation(ParseUtility.getInputInstallation(getActivity()).getInstallation());
            EventRestClient.getEventService(getActivity()).getGroupChannels(input_dto, groupChannelCallback, groupChannelCacheCallback);
        } catch (Exception err) {
            Log.e(TAG, "getGroupChannels", err);
        }
    }

    private void getUserGroups(Callback userGroupCallback, CachedQafService.CacheCallback userGroupCacheCallback) {
        // Sends the installation input alone, with the given network and cache callbacks.
        EventRestClient.getEventService(getActivity()).getUserGroups(ParseUtility.getInputInstallation(getActivity()), userGroupCallback, userGroupCacheCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "======>onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        mStickyView = (RelativeLayout) rootView.findViewById(R.id.sticky);
        mStickyContentView = (LinearLayout) rootView.findViewById(R.id.sticky_content);
        mListView = (ListView) rootView.findViewById(R.id.listView);
        mItemTop = (ImageView) rootView.findViewById(R.id.itemTop);
        mTvLoading = (TextView) rootView.findViewById(R.id.mTvLoading);
        mSwipyRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
        // add the custom layout of the list view
        View v = inflater.inflate(R.layout.top_layout, null);
        // Sized to match mItemTop in calculateLayoutSize, so the list header covers the same area
        // as the image behind the list.
        mTopTransparent = (ImageView) v.findViewById(R.id.topTransparent);
        mPlaceholderView = v.findViewById(R.id.placeholder);
        // Must run after mItemTop and mTopTransparent are bound, since it sets their sizes.
        calculateLayoutSize();
        mSwipyRefreshLayout.setOnRefreshListener(this);
        // Add the header before adding the adapter
        mListView.addHeaderView(v, null, false);

        // Loads the background of the argument group; mGroupCallback reloads it from the group the
        // server returns.
        Picasso.with(getActivity()).
                load(mGroup.getBackground()).
                fit().centerCrop().
                into(mItemTop);

        // Runs onScrollChanged once after the first layout, when child positions and heights are
        // known, so the sticky bar and header start in place before any scroll; the listener then
        // removes itself.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onGlobalLayout() {
                        onScrollChanged();

                        ViewTreeObserver obs = mListView.getViewTreeObserver();

                        // removeOnGlobalLayoutListener exists from API 16; older releases only
                        // have the earlier name.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            obs.removeOnGlobalLayoutListener(this);
                        } else {
                            obs.removeGlobalOnLayoutListener(this);
                        }
                    }
                });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll callback, including small movements within the header row,
                // repositions the sticky bar and the header.
                onScrollChanged();
            }
        });

        mListView.setAdapter(mAdapter);
        // Binds buttons for the group passed in as the argument; mGroupCallback calls this again
        // with the fetched group.
        setGroupContent();
        return rootView;
    }

    /**
     * Binds content i to child i of mStickyContentView, but only when that child is a Button.
     * getChildAt returns null past the last child, so extra contents are skipped. Buttons beyond
     * the current content count are hidden.
     */
    private void setGroupContent() {
        // set group content
        for (int i = 0; i < mGroup.getContents().size(); i++) {
            // A content at an index whose child is not a Button is not moved to another button.
            // For example, with child 0 a TextView and two contents, only content 1 appears, on
            // child 1.
            if (mStickyContentView.getChildAt(i) instanceof Button) {
                Button btn_content = (Button) mStickyContentView.getChildAt(i);
                if (btn_content != null) {
                    btn_content.setVisibility(View.VISIBLE);
                    // Declared final so each listener keeps its own content rather than reading
                    // the loop index later.
                    final GroupContentDto content = mGroup.getContents().get(i);
                    btn_content.setText(content.getTitle());
                    btn_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), GroupContentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(GROUP_CONTENT, content);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
        // Example: 2 contents and 4 button children show buttons 0 and 1 and hide 2 and 3; buttons
        // hidden by an earlier call become visible again when a later group has more contents.
        for (int i = mGroup.getContents().size(); i < mStickyContentView.getChildCount(); i++) {
            if (mStickyContentView.getChildAt(i) instanceof Button) {
                mStickyContentView.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "======>onAttach");
        super.onAttach(activity);
        // mGroup is not set yet because onAttach runs before onCreate, so the group is read from
        // the arguments here.
        GroupDto group = (GroupDto) getArguments().getSerializable(GROUP);
        // The host must be a MainActivity or this cast throws; it receives the group's name.
        if (activity != null) {
            ((MainActivity) activity).onSectionAttached(group.getName());
        }
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "======>onDetach");
        super.onDetach();
    }

    CachedQafService.CacheCallback mGroupChannelCacheCallback = new CachedQafService.CacheCallback<ResultsDto<ChannelDto>>() {
        @Override
        public void success(ResultsDto<ChannelDto> result) {
            // success
            try {
                // Cached channels are applied only while the cache list is empty, so once per
                // fragment instance. The list is then the baseline for hasUpdate until a fetched
                // list differs from it.
                if (mChannelCacheList.size() == 0) {  // only process if list is empty
                    // Channels of type "location" are left out, the same filter the network
                    // callback applies.
                    for (ChannelDto channel : result.getResult()) {
                        if (!channel.getType().equals("location")) {
                            mChannelCacheList.add(channel);
                        }
                    }
                    mChannelList.clear();
                    mChannelList.addAll(mChannelCacheList);
                    Activity activity = getActivity();
                    // make sure the fragment is not detached
                    if (activity != null) {
                        // The adapter notification is posted to the UI thread regardless of which
                        // thread delivered the cached result.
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
            // failed
            Log.d(TAG, "failure: " + error);
        }
    };

    Callback mGroupCallback = new Callback<ResultsDto<GroupDto>>() {
        @Override
        public void success(ResultsDto<GroupDto> groupDtoResultsDto, Response response) {
            // success
            try {
                Log.d(TAG, "result.getResult(): " + groupDtoResultsDto.getResult().size());
                // Only the first returned group is used; an empty result throws here, and the
                // exception is logged without changing anything.
                GroupDto group = groupDtoResultsDto.getResult().get(0);
                if (group != null) {
                    if (!mGroup.getLastUpdated().equals(group)) {

                    }
                    Activity activity = getActivity();
                    // make sure fragment is not detached
                    if (activity != null) {
                        // The fetched group replaces mGroup only while the fragment is attached,
                        // so a later refresh or resume asks for this group's id.
                        mGroup = group;
                        setGroupContent();
                        Picasso.with(getActivity()).
                                load(mGroup.getBackground()).
                                fit().centerCrop().
                                into(mItemTop);
                    }
                    // Reports "update_group" with mGroup to the host; when detached, mGroup is
                    // still the previous group.
                    mListener.onFragmentInteraction("update_group", mGroup);
                }
            } catch (Exception err) {
                Log.e(TAG, "Exception", err);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // failed
            Log.d(TAG, "*********test failed*******" + error.toString());
        }
    };

    Callback mGroupChannelCallback = new Callback<ResultsDto<ChannelDto>>() {
        @Override
        public void success(ResultsDto<ChannelDto> result, Response response) {
            // success
            try {
                Log.d(TAG, "result.getResult(): " + result.getResult().size());
                // Refilled in place because the adapter holds this list object; null entries and
                // "location" channels are skipped.
                mChannelList.clear();
                for (ChannelDto channel : result.getResult()) {
                    if (channel != null) {
                        if (!channel.getType().equals("location")) {
                            mChannelList.add(channel);
                        }
                    }
                }
                // Computed before posting, so the UI-thread task sees the result for this
                // response. An update becomes the baseline that the next response is compared with.
                final boolean is_updated = hasUpdate();
                if (is_updated) {
                    mChannelCacheList.clear();
                    mChannelCacheList.addAll(mChannelList);
                }

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a changed list is announced to the adapter, while the refresh
                            // spinner is stopped either way.
                            if (is_updated) {
                                Log.d(TAG, "has update");
                                mAdapter.notifyDataSetChanged();
                            }
                            Log.d(TAG, "has not update");
                            mSwipyRefreshLayout.setRefreshing(false);
                        }
                    });
                }
                // Hides the loading label once any channel response has been handled, whether or
                // not the list changed.
                mTvLoading.setVisibility(View.GONE);
            } catch (Exception err) {
                Log.e(TAG, "Exception", err);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // failed
            Log.d(TAG, "*********test failed*******" + error.toString());
            // A failed request also ends the loading state, so the label and the spinner do not
            // stay on.
            mTvLoading.setVisibility(View.GONE);
            mSwipyRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Compares the fetched channel list with the cached one.
     *
     * @return true if the sizes differ or any channel's last update differs
     */
    private boolean hasUpdate() {
        // Example: cache [A at t1, B at t2] against fetched [A at t1, B at t3] gives true at index
        // 1; fetched [A at t1] alone gives true by size; two empty lists give false.
        boolean is_updated = false;
        // Channels are matched by position, so the same channels in another order with differing
        // timestamps also count as an update.
        if (mChannelList.size() == mChannelCacheList.size()) {
            for (int i = 0; i < mChannelList.size(); i++) {
                if (!mChannelList.get(i).getLastUpdated().equals(mChannelCacheList.get(i).getLastUpdated())) {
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

    private void onScrollChanged() {
        int scrollY = 0;
        // Child 0 is the topmost visible row; its top is zero or negative as the list scrolls up,
        // and before the first layout there is no child.
        View v = mListView.getChildAt(0);
        if (v == null) {
            scrollY = 0;
        } else {
            scrollY = v.getTop();
        }

        if (mListView.getFirstVisiblePosition() == 0) {
            // While the header row is still visible, the sticky bar follows the placeholder but
            // never goes above the top. Example: placeholder top 300 and scrollY -120 give 182;
            // scrollY -400 gives max(0, -98) = 0, pinning the bar.
            mStickyView.setTranslationY(Math.max(0, mPlaceholderView.getTop() + scrollY + 2));
            // The header image moves at half the scroll speed using integer division: scrollY -120
            // gives -60 + 2 = -58, and -121 also gives -58 because division truncates toward zero.
            mItemTop.setTranslationY(scrollY / 2 + 2);
        } else if (mListView.getFirstVisiblePosition() > 0) {
            // Once the header row has scrolled off, the bar sits at the top and the image is moved
            // up by its full height, out of view.
            mStickyView.setTranslationY(0);
            mItemTop.setTranslationY(-mItemTop.getHeight());
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        try {
            // The requests are started from the UI thread; a null activity after detaching makes
            // this throw, and the exception is logged.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both requests pass no cache callback, so a refresh only applies network
                    // data.
                    getGroupsById(mGroup, mGroupCallback, null);
                    getGroupChannels(mGroup, mGroupChannelCallback, null);
                }
            });
        } catch (Exception err) {
            Log.e(TAG, "onRefresh", err);
        }
    }

    private void calculateLayoutSize() {
        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;

            int layoutWidth = screenWidth;
            // The height is two thirds of the screen width: a screen 1080 pixels wide gives 720.
            int layoutHeight = (int) (screenWidth * 0.66666667f);

            // The layout params are edited in place, and requestLayout makes the change take
            // effect.
            mItemTop.getLayoutParams().height = layoutHeight;
            mItemTop.getLayoutParams().width = layoutWidth;
            mItemTop.requestLayout();

            mTopTransparent.getLayoutParams().height = layoutHeight;
            mTopTransparent.getLayoutParams().width = layoutWidth;
            mTopTransparent.requestLayout();

        } catch (Exception err) {
            Log.e(TAG, "calculateLayoutSize", err);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations recompute the header size, since the screen width changes between
        // them.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            calculateLayoutSize();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            calculateLayoutSize();
        }
    }

    /**
     * Contract the host must implement for onAttach to succeed; the shown code sends
     * "update_group" with the updated GroupDto.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String action, Object group);
    }
}
