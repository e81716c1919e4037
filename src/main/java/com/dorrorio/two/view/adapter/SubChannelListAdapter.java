/*
 * Renders each sub-channel row as its name plus a joined checkbox, and records which rows the user
 * has toggled. getView reuses recycled rows through a holder kept in the view tag. It binds each
 * checkbox from the item's isJoin value combined with a per-position toggle flag. The flag array
 * is shared by the click listeners and getCheckArray, so a caller can read the user's changes
 * after interaction.
 */
package com.dorrorio.two.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrorio.two.R;
import com.dorrorio.two.dto.ChannelDto;

import java.util.List;

// handles rendering of lists of subchannels

public class SubChannelListAdapter extends ArrayAdapter<ChannelDto> {
	public static final String TAG = "CustomDrawerAdapter";

	Context mContext;
	int mLayoutResID;
	List<ChannelDto> mSubChannelItemList;
	/**
	 * Holds one toggle flag per item, sized to the list when the adapter is built; all flags start
	 * false, so every checkbox first mirrors isJoin.
	 */
	boolean[] mCheckArray;

	public SubChannelListAdapter(Context context, int layoutResourceID,
			List<ChannelDto> listItems) {

		super(context, layoutResourceID, listItems);
		this.mContext = context;
		this.mSubChannelItemList = listItems;
		this.mLayoutResID = layoutResourceID;
		this.mCheckArray = new boolean[mSubChannelItemList.size()];

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SubChannelItemHolder subchannel_holder = null;
		View view = convertView;

		// A fresh row is inflated and its child views are cached in a holder set as the tag, so
		// recycled rows skip the lookups; the context must be an Activity or the cast throws.
		if (view == null) {
			LayoutInflater inflator = ((Activity) mContext).getLayoutInflater();
			subchannel_holder = new SubChannelItemHolder();
			view = inflator.inflate(mLayoutResID, parent, false);

			subchannel_holder.tv_subchannel_title = (TextView) view
					.findViewById(R.id.tv_subchannel_title);
			subchannel_holder.cb_subchaanel = (CheckBox) view
					.findViewById(R.id.cb_subchaanel);

			view.setTag(subchannel_holder);
		} else
			subchannel_holder = (SubChannelItemHolder) view.getTag();

		final ChannelDto item = mSubChannelItemList.get(position);

		try {
			subchannel_holder.tv_subchannel_title.setText(item.getName());
			// a set flag means the user toggled the item's joined state
			subchannel_holder.cb_subchaanel
					.setChecked(!mCheckArray[position] ? item.isJoin()
							: !item.isJoin());

			// The listener is rebound on every call, so a recycled checkbox flips the flag for the
			// position it now shows. Example: isJoin true, one click sets the flag, and the next
			// render shows the box unchecked.
			subchannel_holder.cb_subchaanel
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mCheckArray[position] = !mCheckArray[position];
						}
					});

		} catch (Exception err) {
			Log.e(TAG, "Exception" + err);
		}

		return view;
	}

	/**
	 * Returns the array itself rather than a copy, so it reflects clicks made after this call.
	 */
	public boolean[] getCheckArray() {
		return mCheckArray;
	}

	private static class SubChannelItemHolder {
		TextView tv_subchannel_title;
		CheckBox cb_subchaanel;

	}

}
