package com.dorrorio.two.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorrorio.two.GroupEditingActivity;
import com.dorrorio.two.MainActivity;
import com.dorrorio.two.R;
import com.dorrorio.two.dto.GroupDto;
import com.dorrorio.two.view.adapter.GroupListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer: the groups, three to a row, and an edit button that opens the remove-group editor.
 * A tap on a group reaches MainActivity through GroupListAdapter.
 */
public class NavigationDrawerFragment extends Fragment {
    public static final String TAG = "NavigationDrawerFragment";

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;
    /**
     * The host's own list, so setData changes what the host shows too.
     */
    private List<GroupDto> mDataList = new ArrayList<GroupDto>();
    private int mCurrentSelectedPosition = 0;

    public NavigationDrawerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView = (ListView) rootView.findViewById(R.id.mLvDrawerGroup);

        rootView.findViewById(R.id.mBtnDrawerEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onCurrentItemRecorded();
                Intent i = new Intent(getActivity(), GroupEditingActivity.class);
                Bundle data = new Bundle();
                data.putString("ACTION", GroupEditingActivity.REMOVE_GROUP);
                i.putExtras(data);
                getActivity().startActivityForResult(i, MainActivity.REMOVE_GROUP);
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    public void setDataList(List<GroupDto> dataList) {
        mDataList = dataList;
    }

    /**
     * Binds the drawer and shows the current list. Called again on every reload.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        refresh();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void openMain(int position) {
        selectItem(position);
    }

    public void selectItemFromActivity(int position) {
        selectItem(position);
    }

    /**
     * Replaces the group with the same id and shows the list again.
     */
    public void setData(GroupDto group) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getId() != null && mDataList.get(i).getId().equals(group.getId())) {
                mDataList.set(i, group);
            }
        }
        refresh();
    }

    /**
     * Marks the group as current, shows its row and closes the drawer. Calls no listener; the
     * position may equal the list size.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setSelection(mCurrentSelectedPosition / 3);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * GroupListAdapter pads the list it gets, so it gets a copy.
     */
    private void refresh() {
        if (mDrawerListView != null && mDataList != null) {
            mDrawerListView.setAdapter(new GroupListAdapter(getActivity(), R.layout.item_group_list,
                    new ArrayList<GroupDto>(mDataList)));
            mDrawerListView.setSelection(mCurrentSelectedPosition / 3);
        }
    }

    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(Object item);

        void onCurrentItemRecorded();
    }
}
