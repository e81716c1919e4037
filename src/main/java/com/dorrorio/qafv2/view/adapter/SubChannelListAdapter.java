/*
 * Shows each sub-channel as a title with a checkbox and records the user's toggles apart from the
 * channel's joined state. A flag array with one entry per item, sized at construction, is flipped
 * on each click, and getView shows the joined state inverted wherever the flag is set. Callers
 * read the flags through getCheckArray to learn which items the user changed.
 */
package com.dorrorio.qafv2.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrorio.qafv2.R;
import com.dorrorio.qafv2.dto.ChannelDto;

import java.util.List;

public class SubChannelListAdapter extends ArrayAdapter<ChannelDto> {
	public static final String TAG = "CustomDrawerAdapter";
	
	private static class SubChannelItemHolder {
		TextView tv_subchannel_title;
		CheckBox cb_subchaanel;
	}
	
    Context mContext;
    List<ChannelDto> mSubChannelItemList;
    
    int mLayoutResID;  
    /**
     * Indexed by position; true means the box was toggled an odd number of times since
     * construction, and its length is fixed at the list size given to the constructor.
     */
    boolean[] mCheckArray;
 
 
    public SubChannelListAdapter(Context context, int layoutResourceID, List<ChannelDto> listItems) {
    	
        super(context, layoutResourceID, listItems);
        mContext = context;
        mSubChannelItemList = listItems;
        mLayoutResID = layoutResourceID;
        mCheckArray = new boolean[mSubChannelItemList.size()];
    }
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
 
        View subchannel_row = convertView;
        SubChannelItemHolder subchannel_holder = null;
 
        // Inflates and caches views only when no recycled row is offered; the context must be an
        // Activity for the inflater cast.
        if(subchannel_row == null) {
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
             
            subchannel_holder = new SubChannelItemHolder();
            subchannel_row = inflater.inflate(mLayoutResID, parent, false);
            subchannel_holder.tv_subchannel_title = (TextView)subchannel_row.findViewById(R.id.tv_subchannel_title);
            subchannel_holder.cb_subchaanel = (CheckBox)subchannel_row.findViewById(R.id.cb_subchaanel);
            
             
            subchannel_row.setTag(subchannel_holder);
        } else {
            subchannel_holder = (SubChannelItemHolder)subchannel_row.getTag();
        }
 
        final ChannelDto subchannel_item = mSubChannelItemList.get(position);
        try {
        	subchannel_holder.tv_subchannel_title.setText(subchannel_item.getName());
        	
        	// A set flag means the user toggled the item away from its joined state
        	boolean is_checked = mCheckArray[position]  ? !subchannel_item.isJoin()  : subchannel_item.isJoin() ; 
        	subchannel_holder.cb_subchaanel.setChecked( is_checked );
        	// A click listener, not a checked-change listener, so the setChecked call during
        	// rebinding does not flip the flag; it is replaced on every bind so a recycled box
        	// updates its current position.
        	subchannel_holder.cb_subchaanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: a joined item starts with flag false and shows checked; one click
					// sets the flag true, and the next bind shows it unchecked, matching the box
					// the user sees.
					mCheckArray[position] = !mCheckArray[position];
				}
			});
        } catch(Exception err) {
        	Log.e(TAG, "Exception" + err);
		}
        
        return subchannel_row;
    }
    
    /**
     * Returns the adapter's own array, so later clicks keep changing what the caller holds.
     */
    public boolean[] getCheckArray() {
    	return mCheckArray;
    }
}
