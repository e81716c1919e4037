package com.dorrorio.two.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrorio.two.R;
import com.dorrorio.two.dto.GroupDto;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager with one GroupFragment per group. The arguments "groups" and "index" may both be
 * missing; the pager is then empty until updateGroups.
 */
public class GroupPagerFragment extends Fragment {
    public static final String TAG = "GroupPagerFragment";
    private static final String GROUPS = "groups";
    private static final String INDEX = "index";

    private onPageSelectedListener mListener;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private List<GroupDto> mGroupList = new ArrayList<GroupDto>();
    /**
     * The position the pager shows, and returns to when it is rebuilt.
     */
    private int mCurrentItem = 0;

    public GroupPagerFragment() {
    }

    public static GroupPagerFragment newInstance() {
        return new GroupPagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            List<GroupDto> groups = (List<GroupDto>) getArguments().getSerializable(GROUPS);
            if (groups != null) {
                mGroupList.addAll(groups);
            }
            mCurrentItem = getArguments().getInt(INDEX, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_pager, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setCurrentItem(mCurrentItem);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentItem = position;
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.onMainFragmentSelected();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (onPageSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onPageSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Rebuilds every page from the given groups and returns to the remembered position.
     */
    public void updateGroups(List<GroupDto> groups) {
        Log.d(TAG, "updateGroups: " + groups.size());
        mGroupList.clear();
        mGroupList.addAll(groups);
        if (mViewPager != null) {
            mSectionsPagerAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(mCurrentItem, false);
        }
    }

    public void setCurrentItem(int position) {
        // An index with no page, such as a blank drawer cell's, leaves the page as it is.
        if (position >= mGroupList.size()) {
            return;
        }
        mCurrentItem = position;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    public int getCurrentItem() {
        return mViewPager != null ? mViewPager.getCurrentItem() : mCurrentItem;
    }

    /**
     * Remembers the shown position. Calls no listener.
     */
    public void recordCurrentItem() {
        if (mViewPager != null) {
            mCurrentItem = mViewPager.getCurrentItem();
        }
    }

    /**
     * The host hears of each page change, and of this pager being shown again.
     */
    public interface onPageSelectedListener {
        void onPageSelected(int position);

        void onMainFragmentSelected();
    }

    /**
     * Returns a GroupFragment for each group. Every page is made anew when the groups change.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return GroupFragment.newInstance(mGroupList.get(position));
        }

        @Override
        public int getCount() {
            return mGroupList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
