/*
 * Adapts a list of GroupDto entries for a drawer, showing only each group's name in a row inflated
 * from the given layout.
 */
package com.dorrorio.two.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrorio.two.R;
import com.dorrorio.two.dto.GroupDto;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<GroupDto> {

	public static final String TAG = "CustomDrawerAdapter";
    
	Context mContext;
	int mLayoutResID;
	List<GroupDto> mDrawerItemList;
	
	public CustomDrawerAdapter(Context context, int layoutResourceID, List<GroupDto> listItems) {
		super(context, layoutResourceID, listItems);
		mContext = context;
		mDrawerItemList = listItems;
		mLayoutResID = layoutResourceID;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final View view;
		final DrawerItemHolder drawer_holder;
		
		// Rows are recycled through a holder kept in the view's tag, so the name TextView is
		// looked up only when a row is first inflated. The inflater comes from casting the context
		// to Activity.
		if (convertView == null) 
		{
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			drawer_holder = new DrawerItemHolder();
			
			view = inflater.inflate(mLayoutResID, parent, false);
			 
			drawer_holder.tv_group_name = (TextView)view.findViewById(R.id.tv_group_name);
			
			view.setTag(drawer_holder);
		} 
		else 
		{
    		view = convertView;
    		drawer_holder = (DrawerItemHolder)view.getTag();
		}
		
		final GroupDto item = mDrawerItemList.get(position);

		// Set on every bind, because a recycled row still shows the previous item's name until
		// this call.
		drawer_holder.tv_group_name.setText(item.getName());
		
		return view;
	}
	
	private static class DrawerItemHolder
	{
        TextView tv_group_name; 
	}
	
    }
