/*
 * Lists the groups stored locally as added, and lets the user remove one by swiping a row left and
 * tapping its single menu item. A removal deletes the group through LocalGroupManager, sends a
 * delete request to the server whose outcome is only logged, then drops the row from the list the
 * adapter shares and refreshes it. The Done button pops the back stack, or finishes the activity
 * when the stack is empty. The add button asks the host activity, which must implement the
 * listener, to handle "add_group".
 */
package com.dorrorio.two.view.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dorrorio.two.R;
import com.dorrorio.two.controller.LocalGroupManager;
import com.dorrorio.two.controller.ParseUtility;
import com.dorrorio.two.dto.GroupDto;
import com.dorrorio.two.restClient.EventRestClient;
import com.dorrorio.two.view.adapter.AddedGroupListAdapter;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment for remove groups.
 */
public class RemoveGroupFragment extends Fragment {

    public static final String TAG = "RemoveGroupFragment";

    LinearLayout mLlFullView;
    LinearLayout mLlContainer;
    TextView mTvActionBarTitle;
    ImageButton mBtnActionBarAdd;
    SwipeMenuListView mLvAddedGroup;
    AddedGroupListAdapter mAddedGroupListAdapter;
    Button mBtnActionBarDone;
    List<GroupDto> mGroupList;

    /**
     * Creates exactly one item per row menu, so index 0 in the click listener is always this
     * removal item; its 90 dp width is converted to pixels by dp2px.
     */
    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
            deleteItem.setBackground(R.color.remove_group_page_item_delete_btn_background);
            deleteItem.setWidth(dp2px(90));
            deleteItem.setTitleSize(18);
            deleteItem.setTitle("移除");
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener
        = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

            // The local delete and the row removal happen at once, without waiting for the server;
            // a failed server call is only logged. The group is read through get(position) before
            // remove(position), because removal shifts the later rows.
            switch (index) {
                case 0:
                    LocalGroupManager.getmInstance(getActivity()).deleteGroup(mGroupList.get(position));
                    EventRestClient.getEventServiceTwo(RemoveGroupFragment.this.getActivity()).deleteAddedGroup(
                            ParseUtility.getInputInstallation(RemoveGroupFragment.this.getActivity()),
                            mGroupList.get(position),
                            new Callback<Object>() {
                                @Override
                                public void success(Object o, Response response) {
                                    Log.d(TAG, "deleteAddedGroup success");
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Log.e(TAG, "remove group failed", error);
                                }
                            }
                    );
                    mGroupList.remove(position);
                    mAddedGroupListAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    };

    public RemoveGroupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remove_group, container, false);

        mBtnActionBarAdd = (ImageButton) view.findViewById(R.id.mBtnActionBarAdd);
        mTvActionBarTitle = (TextView) view.findViewById(R.id.mTvActionBarTitle);
        mLlContainer = (LinearLayout) view.findViewById(R.id.mLlContainer);
        mLvAddedGroup = (SwipeMenuListView) view.findViewById(R.id.mLvAddedGroup);
        mBtnActionBarDone = (Button) view.findViewById(R.id.mBtnActionBarDone);
        mLlFullView = (LinearLayout) view.findViewById(R.id.full_layout);

        // The list returned by getResult() is handed straight to the adapter, so the menu
        // listener's remove on mGroupList changes what the adapter shows.
        mGroupList = LocalGroupManager.getmInstance(getActivity()).getAddedGroups().getResult();
        mAddedGroupListAdapter = new AddedGroupListAdapter(getActivity(), R.layout.item_added_group_list, mGroupList);
        mLvAddedGroup.setAdapter(mAddedGroupListAdapter);
        mLvAddedGroup.setMenuCreator(mSwipeMenuCreator);
        mLvAddedGroup.setOnMenuItemClickListener(mOnMenuItemClickListener);
        mLvAddedGroup.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        // LvAddedGroup swipe effect
        mLlFullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLvAddedGroup.smoothCloseMenu();
            }
        });

        // Done button click
        mBtnActionBarDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the back stack is empty, this fragment is the activity's only screen, so
                // Done closes the activity; otherwise it returns to the previous fragment.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                }
                else {
                getFragmentManager().popBackStack();
                }
            }
        });

        // Add button in action bar clicked
        mBtnActionBarAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentInteraction("add_group");
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement this interface, or attaching throws a
            // ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String action_type);
    }

    private OnFragmentInteractionListener mListener;

    /**
     * Converts dp to pixels using the current display density; for example, 90 dp at density 2.0
     * gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

}
