/*
 * Renders drawer rows for groups: each GroupDto shows its name and a subchannel count, formatted
 * by a string resource. Row views are recycled through a DrawerItemHolder kept as the tag. The
 * context must be an Activity, since its layout inflater is used.
 */
package com.dorrorio.qafv2.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrorio.qafv2.R;
import com.dorrorio.qafv2.dto.GroupDto;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<GroupDto>{

    public final static String TAG = "CustomDrawerAdapter";
    Context mContext;
    List<GroupDto> mDrawerItemList;
    int mLayoutResID;

    public CustomDrawerAdapter(Context context, int layoutResourceID,
                               List<GroupDto> listItems){
        super(context, layoutResourceID, listItems);
        mContext = context;
        mDrawerItemList = listItems;
        mLayoutResID = layoutResourceID;
    }

    /**
     * Reuses convertView when given, otherwise inflates one and caches its two text views. Both
     * texts are set on every call, so a recycled row never keeps another group's values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        DrawerItemHolder drawer_holder;
        GroupDto item = mDrawerItemList.get(position);

        if (view == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            drawer_holder = new DrawerItemHolder();
            view = inflater.inflate(mLayoutResID, parent, false);
            drawer_holder.tv_group_name = (TextView)view.findViewById(R.id.tv_group_name);
            drawer_holder.tv_group_subchannel = (TextView)view.findViewById(R.id.tv_group_subchannel);

            view.setTag(drawer_holder);
        }else{
            drawer_holder = (DrawerItemHolder)view.getTag();

        }

        drawer_holder.tv_group_name.setText(item.getName());
        Resources res = mContext.getResources();
        // The resource format string receives the group's subchannel count as its argument.
        String text = String.format(res.getString(R.string.formated_group_subchannel_count), item.getSubChannelCount());
        drawer_holder.tv_group_subchannel.setText(text);

        return view;
    }

    private static class DrawerItemHolder {
        TextView tv_group_name;
        TextView tv_group_subchannel;
    }
}
