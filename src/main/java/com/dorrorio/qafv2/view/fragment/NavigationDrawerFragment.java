/*
 * Shows groups in a single-choice ListView inside a drawer and reports taps to the host activity.
 * onAttach casts the activity to NavigationDrawerCallbacks, so the host must implement that
 * interface. The host must also call setUp before openDrawer, so that the drawer and its container
 * view are known. setDataList and setData change the list the adapter shows and then refresh it.
 * Either may run before the view exists; the refresh is then skipped, and the adapter picks up the
 * list when onCreateView builds it.
 */
package com.dorrorio.qafv2.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrorio.qafv2.R;
import com.dorrorio.qafv2.dto.GroupDto;
import com.dorrorio.qafv2.view.adapter.CustomDrawerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer: one row per group. A tap closes the drawer and hands that group to the activity.
 */
public class NavigationDrawerFragment extends Fragment {
    public static final String TAG = "NavigationDrawerFragment";

    /**
     * Null while detached, which is why the click handler checks it before calling back.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;
    private CustomDrawerAdapter mAdapter;
    // The adapter keeps this list, so it is changed in place.
    private List<GroupDto> mDataList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is cast straight to ListView, so fragment_navigation_drawer must have a
        // ListView at its root.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mAdapter = new CustomDrawerAdapter(getActivity(), R.layout.item_drawer_list, mDataList);
        mDrawerListView.setAdapter(mAdapter);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row first. If setUp has not run, the drawer is not closed, but
                // the callback still fires.
                mDrawerListView.setItemChecked(position, true);
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }
                if (mCallbacks != null) {
                    // Hands over the GroupDto at the tapped position, typed only as Object in the
                    // callback.
                    mCallbacks.onNavigationDrawerItemSelected(mDataList.get(position));
                }
            }
        });
        return mDrawerListView;
    }

    public void setDataList(List<GroupDto> dataList) {
        // Copies the entries rather than keeping the caller's list, so later changes to that list
        // do not reach the adapter. A null argument throws.
        mDataList.clear();
        mDataList.addAll(dataList);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the group that has the same id and redraws the rows.
     */
    public void setData(GroupDto group) {
        // Every entry with a matching id is replaced, not only the first. With no match, nothing
        // changes, but the rows still redraw. An entry whose id is null throws here.
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getId().equals(group.getId())) {
                mDataList.set(i, group);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looks the container up in the activity's view tree, so this needs the activity's layout
        // to be set already.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void openDrawer() {
        // Throws if setUp has not run, because mDrawerLayout is still null.
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    /**
     * Marks the row of the page the activity shows. Never calls back.
     */
    public void selectItemFromActivity(int position) {
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(Object item);
    }
}
