/*
 * Lays out groups as a grid, three tiles to a list row, where each tile shows a logo or background
 * image and a name and opens its group through the hosting MainActivity when tapped. The
 * constructor pads the list to a multiple of three, getCount turns that size into a row count, and
 * getView maps row position p to items 3p, 3p+1 and 3p+2. Tile images are sized once, when a row
 * is inflated, by setEdge, which uses dpToPx to turn a fixed margin into pixels.
 */
package com.dorrorio.two.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrorio.two.MainActivity;
import com.dorrorio.two.R;
import com.dorrorio.two.dto.GroupDto;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows groups in rows of three.
 */
public class GroupListAdapter extends ArrayAdapter<GroupDto> {

	public static final String TAG = "GroupListAdapter";
	public static final String GROUP = "group";

	private Context mContext;
	/**
	 * The same list object that is passed to the constructor, so the padding groups added there
	 * also appear in the caller's list.
	 */
	private List<GroupDto> mGroupItemList;
	private int mLayoutResID;

	public GroupListAdapter(Context context, int layoutResourceID, List<GroupDto> listItems) {
		super(context, layoutResourceID, listItems);
		mContext = context;
		mGroupItemList = listItems;
		// pad the list with empty groups so every row has three
		while (mGroupItemList.size() % 3 != 0) {
			// Adds blank groups to the caller's list itself: 7 groups gain 2 to make 9. An empty
			// list stays empty and yields no rows.
			Log.d(TAG, "========================");
			mGroupItemList.add(new GroupDto());
		}
		mLayoutResID = layoutResourceID;
	}

	/**
	 * Returns size / 3 rounded up: 9 items give (9 + 2) / 3 = 3 rows. 10 items would give 4, but
	 * the list only reaches such a size if it grows after construction.
	 */
	@Override
	public int getCount() {
		return (mGroupItemList.size() + 2) / 3;
	}

	/**
	 * Builds or recycles one row and binds its three tiles from slot three down to slot one, so
	 * position 2 reads items 8, 7 and 6. Each slot has its own try block, so an item that cannot
	 * be read or loaded blanks only its own tile and the other two still bind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		GroupItemHolder group_holder = null;
		// the last row is always inflated anew
		if (row == null || position == (mGroupItemList.size() + 2) / 3 - 1) {
			// Needs an Activity context for its inflater. Image views are sized by setEdge only
			// here, so a recycled row keeps the size it got when it was inflated.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			group_holder = new GroupItemHolder();
			row = inflater.inflate(mLayoutResID, parent, false);

			group_holder.iv_group_one = (ImageView) row.findViewById(R.id.iv_group_one);
			group_holder.iv_group_two = (ImageView) row.findViewById(R.id.iv_group_two);
			group_holder.iv_group_three = (ImageView) row.findViewById(R.id.iv_group_three);
			group_holder.tv_group_one = (TextView) row.findViewById(R.id.tv_group_one);
			group_holder.tv_group_two = (TextView) row.findViewById(R.id.tv_group_two);
			group_holder.tv_group_three = (TextView) row.findViewById(R.id.tv_group_three);
			group_holder.ll_group_one = (LinearLayout) row.findViewById(R.id.ll_group_one);
			group_holder.ll_group_two = (LinearLayout) row.findViewById(R.id.ll_group_two);
			group_holder.ll_group_three = (LinearLayout) row.findViewById(R.id.ll_group_three);

			group_holder.iv_group_one = (ImageView) setEdge(mContext, group_holder.iv_group_one);
			group_holder.iv_group_two = (ImageView) setEdge(mContext, group_holder.iv_group_two);
			group_holder.iv_group_three = (ImageView) setEdge(mContext, group_holder.iv_group_three);

			row.setTag(group_holder);
		} else {
			group_holder = (GroupItemHolder) row.getTag();
		}

		try {
			// Clears the bitmap left over from a recycled row before Picasso fills the view again.
			group_holder.iv_group_three.setImageBitmap(null);
			final GroupDto item3 = mGroupItemList.get(position*3+2);
			// A non-empty logo URL wins. Otherwise the background URL is loaded, and fit() with
			// centerCrop() crops the image to the square that setEdge set.
			if (item3.getLogo() != null && !item3.getLogo().isEmpty()) {
				Picasso.with(mContext).load(item3.getLogo()).centerCrop().fit().into(group_holder.iv_group_three);
			} else {
				Picasso.with(mContext).load(item3.getBackground()).centerCrop().fit().into(group_holder.iv_group_three);
			}
			// The click hands this item to MainActivity, so the context must be a MainActivity.
			group_holder.iv_group_three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MainActivity) mContext).onNavigationDrawerItemSelected(item3);
				}
			});
			group_holder.tv_group_three.setText(item3.getName());
		} catch (Exception err) {
			// Leaves the tile blank and unclickable, so a recycled row neither shows nor opens the
			// group it held before.
			group_holder.iv_group_three.setOnClickListener(null);
			group_holder.tv_group_three.setText("");
			group_holder.iv_group_three.setImageBitmap(null);
			Log.e(TAG, "getView", err);
		}

		try {
			group_holder.iv_group_two.setImageBitmap(null);
			final GroupDto item2 = mGroupItemList.get(position*3+1);
			if (item2.getLogo() != null && !item2.getLogo().isEmpty()) {
				Picasso.with(mContext).load(item2.getLogo()).centerCrop().fit().into(group_holder.iv_group_two);
			} else {
				Picasso.with(mContext).load(item2.getBackground()).centerCrop().fit().into(group_holder.iv_group_two);
			}
			group_holder.iv_group_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MainActivity) mContext).onNavigationDrawerItemSelected(item2);
				}
			});
			group_holder.tv_group_two.setText(item2.getName());
		} catch (Exception err) {
			group_holder.iv_group_two.setOnClickListener(null);
			group_holder.tv_group_two.setText("");
			group_holder.iv_group_two.setImageBitmap(null);
			Log.e(TAG, "getView", err);
		}

		try {
			group_holder.iv_group_one.setImageBitmap(null);
			final GroupDto item1 = mGroupItemList.get(position*3);
			if (item1.getLogo() != null && !item1.getLogo().isEmpty()) {
				Picasso.with(mContext).load(item1.getLogo()).centerCrop().fit().into(group_holder.iv_group_one);
			} else {
				Picasso.with(mContext).load(item1.getBackground()).centerCrop().fit().into(group_holder.iv_group_one);
			}
			group_holder.iv_group_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MainActivity) mContext).onNavigationDrawerItemSelected(item1);
				}
			});
			group_holder.tv_group_one.setText(item1.getName());
		} catch (Exception err) {
			group_holder.iv_group_one.setOnClickListener(null);
			group_holder.tv_group_one.setText("");
			group_holder.iv_group_one.setImageBitmap(null);
			Log.e(TAG, "getView", err);
		}

		return row;
	}

	/**
	 * Makes the view a square whose side is a third of the screen width left after a 60dp margin.
	 * On a 1080px-wide screen at 480dpi the margin is 180px, so the side is (1080 - 180) / 3 =
	 * 300px. The view must already have layout params, as views from an inflated layout do, and
	 * the context must be an Activity. The same view is returned.
	 */
	public static View setEdge(Context context, View view) {

		Log.d(TAG, "==>setViewAspectRatio: " + view);

		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int margin = dpToPx(context, 60);
		int w = size.x;
		w = (w - margin) / 3;
		int h = w;
		Log.d(TAG, "w: " + w);
		Log.d(TAG, "h: " + h);
		view.getLayoutParams().height = h;
		view.getLayoutParams().width = w;
		view.requestLayout();
		Log.d(TAG, "<==setViewAspectRatio");

		return view;
	}

	/**
	 * Scales dp by densityDpi / 160 and rounds the result: 60dp is 180px at 480dpi and 90px at
	 * 240dpi.
	 */
	public static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return Math.round(dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Caches a row's views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private static class GroupItemHolder {
		ImageView iv_group_one;
		ImageView iv_group_two;
		ImageView iv_group_three;
		TextView tv_group_one;
		TextView tv_group_two;
		TextView tv_group_three;
		LinearLayout ll_group_one;
		LinearLayout ll_group_two;
		LinearLayout ll_group_three;
	}
}
