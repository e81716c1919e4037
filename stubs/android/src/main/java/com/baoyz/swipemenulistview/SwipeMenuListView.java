/*
 * Imitates the SwipeMenuListView library by wrapping the app's adapter in its own row adapter, so
 * its behaviour proves nothing about the library's list.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the SwipeMenuListView library: a small ListView whose rows show their menu
 * items (made by the SwipeMenuCreator) beside the app's row view while that row's menu is open.
 * A horizontal swipe in the set direction, or smoothOpenMenu, opens a row's menu (closing any
 * other); a tap on an item calls the listener, then closes the menu. No animation.
 */
public class SwipeMenuListView extends ListView {
    /** The finger moves to the left. */
    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private ListAdapter mAdapter;
    private final BaseAdapter mRows = new RowAdapter();
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mDirection = DIRECTION_LEFT;
    private int mOpenPosition = INVALID_POSITION;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSwiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mRows.notifyDataSetChanged();
            }
        });
        super.setAdapter(mRows);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    public void smoothOpenMenu(int position) {
        mOpenPosition = position;
        mRows.notifyDataSetChanged();
    }

    public void smoothCloseMenu() {
        mOpenPosition = INVALID_POSITION;
        mRows.notifyDataSetChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swiped(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiped(ev)) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(ev);
        }
        return true;
    }

    /** Tracks one gesture; true once it has become a horizontal swipe over a row. */
    private boolean swiped(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
            mSwiping = false;
        } else if (action == MotionEvent.ACTION_MOVE && !mSwiping && mDownPosition != INVALID_POSITION) {
            float dx = ev.getX() - mDownX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mSwiping = true;
                if (dx * mDirection < 0) {
                    smoothOpenMenu(mDownPosition);
                } else {
                    smoothCloseMenu();
                }
            }
        }
        return mSwiping;
    }

    /** Each row: a horizontal LinearLayout with the app's row view, then the open menu's items. */
    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            View old = null;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                old = row.getChildAt(0);
                row.removeAllViews();
            }
            View view = mAdapter.getView(position, old, SwipeMenuListView.this);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            row.addView(view, new LinearLayout.LayoutParams(0,
                    params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height, 1));
            if (position != mOpenPosition || mMenuCreator == null) {
                return row;
            }
            final SwipeMenu menu = new SwipeMenu();
            mMenuCreator.create(menu);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setBackgroundResource(item.mBackground);
                button.setText(item.mTitle);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.mTitleSize);
                button.setTextColor(item.mTitleColor);
                button.setGravity(Gravity.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        // This stub ignores the listener's return value and always closes the
                        // menu. The library closes the menu only when onMenuItemClick returns
                        // false.
                        smoothCloseMenu();
                    }
                });
                row.addView(button, new LinearLayout.LayoutParams(item.mWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return row;
        }
    }
}
