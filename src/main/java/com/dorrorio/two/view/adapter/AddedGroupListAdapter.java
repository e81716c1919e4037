/*
 * Binds a list of GroupDto entries into rows that show the group name and two buttons. One button
 * opens the row's swipe menu in the hosting list, and the other shows a dialog with the group's
 * password. Rows are recycled through a holder stored in each view's tag. Both click listeners are
 * attached again on every bind, so a reused row acts on its current position and item.
 */
package com.dorrorio.two.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dorrorio.two.R;
import com.dorrorio.two.controller.DialogManager;
import com.dorrorio.two.dto.GroupDto;

import java.util.List;

public class AddedGroupListAdapter extends ArrayAdapter<GroupDto> {

	public static final String TAG = "GroupListAdapter";
	
	private Context mContext;
	private int mLayoutResID;
	private List<GroupDto> mGroupItemList;
	
	public AddedGroupListAdapter(Context context, int layoutResourceID, List<GroupDto> listItems) {
		super(context, layoutResourceID, listItems);
		mContext = context;
		mGroupItemList = listItems;
		mLayoutResID = layoutResourceID;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		final View view;
		final GroupItemHolder group_holder;
		
		// A new row is inflated and its child views are looked up once into a holder cached in the
		// tag, and a recycled row reuses that holder. The inflater comes from casting the context
		// to Activity, so the adapter needs an Activity context.
		if (convertView == null) 
		{
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			group_holder = new GroupItemHolder();
			
			view = inflater.inflate(mLayoutResID, parent, false);
			 
			group_holder.btn_remove_group = (ImageButton)view.findViewById(R.id.btn_remove_group);
			group_holder.btn_group_info = (ImageButton)view.findViewById(R.id.btn_group_info);
			group_holder.tv_group_name = (TextView)view.findViewById(R.id.tv_group_name);
			group_holder.ll_group_info = (LinearLayout)view.findViewById(R.id.ll_group_info);
			
			view.setTag(group_holder);
		} 
		else 
		{
    		view = convertView;
    		group_holder = (GroupItemHolder)view.getTag();
		}
		
		final GroupDto item = mGroupItemList.get(position);

		Log.d(TAG, "getView " + parent);
		
		group_holder.tv_group_name .setText(item.getName());
		
		// The cast requires the hosting list to be a SwipeMenuListView; in any other parent the
		// click throws ClassCastException.
		group_holder.btn_remove_group.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				((SwipeMenuListView)parent).smoothOpenMenu(position);
			}
		});
		
		group_holder.btn_group_info.setOnClickListener(new View.OnClickListener() {	
			
			public void onClick(View v) {
				DialogManager.showPasswordDialog(mContext, item.getPassword());
			}
		});
		
		
		return view;
	}
	
	private static class GroupItemHolder
	{
		ImageButton btn_remove_group;
		ImageButton btn_group_info;
		TextView tv_group_name;
		LinearLayout ll_group_info;
	}
}
