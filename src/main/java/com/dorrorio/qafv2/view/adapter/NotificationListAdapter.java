/*
 * Renders notification rows for posts: title, group name, channel name and an age label. Posts
 * younger than 24 whole hours show a relative Traditional Chinese phrase from PrettyTime, and
 * older ones show an absolute month/day time. Tapping a row opens SinglePostActivity with the
 * PostDto. Views are recycled through a NotificationItemHolder kept as the tag, and the context
 * must be an Activity.
 */
package com.dorrorio.qafv2.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrorio.qafv2.R;
import com.dorrorio.qafv2.SinglePostActivity;
import com.dorrorio.qafv2.dto.PostDto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.ocpsoft.prettytime.PrettyTime;

public class NotificationListAdapter extends ArrayAdapter<PostDto>{


    private static final String TAG = "NotificationListAdapter";
    private Context mContext = null;
    private int mLayoutResID;
    private List<PostDto> mListData = null;

    public NotificationListAdapter(Context context, int layoutResourceID, List<PostDto> listItems){
        super(context, layoutResourceID, listItems);
        mContext = context;
        mListData = listItems;
        mLayoutResID = layoutResourceID;
    }

    /**
     * Binds or reuses the holder, then fills it inside a try, so a failure while filling is only
     * logged and the partly filled view is still returned.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NotificationItemHolder notification_holder = null;
        View view = convertView;


        ///////////////////////////////////////////////////////
        // bind the view
        ///////////////////////////////////////////////////////
        if (view == null) {
            // Inflation uses the Activity's layout inflater, so mContext must be an Activity.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            notification_holder = new NotificationItemHolder();
            view = inflater.inflate(mLayoutResID, parent, false);
            notification_holder.tv_notification_title = (TextView)view.findViewById(R.id.tv_notification_title);
            notification_holder.tv_notification_time = (TextView)view.findViewById(R.id.tv_notification_time);
            notification_holder.tv_notification_group = (TextView)view.findViewById(R.id.tv_notification_group);
            notification_holder.tv_notification_channel = (TextView)view.findViewById(R.id.tv_notification_channel);
            notification_holder.ll_notification_tag = (LinearLayout)view.findViewById(R.id.ll_notification_tag);
            view.setTag(notification_holder);
        } else {
            notification_holder = (NotificationItemHolder) view.getTag();
        }

        final PostDto item = mListData.get(position);
        try {
            ///////////////////////////////////////////////////////
            // populate the view
            ///////////////////////////////////////////////////////
            notification_holder.tv_notification_title.setText(item.getTitle());
            notification_holder.tv_notification_group.setText( item.getGroupName());
            notification_holder.tv_notification_channel.setText( item.getChannelName());

            //calculate time past for this notification
            DateTime dataStart = new DateTime(item.getCreatedTime());
            DateTime dataStop = new DateTime(new Date());
            Hours hoursBetween = Hours.hoursBetween(dataStart, dataStop);
            int hours = hoursBetween.getHours();
            Log.d(TAG, "hours: " + hours);
            // A post 30 hours old takes this branch and shows its creation time as month/day
            // hour:minute, while one 5 hours old gets the relative phrase.
            if(hours >= 24){
                SimpleDateFormat sd_format = new SimpleDateFormat("MM/dd HH:mm");
                notification_holder.tv_notification_time.setText(sd_format.format(item.getCreatedTime()));
            } else {
                // Relative to the current moment, in Traditional Chinese wording.
                PrettyTime pretty_time = new PrettyTime(new Date(), Locale.TRADITIONAL_CHINESE);
                notification_holder.tv_notification_time.setText(pretty_time.format(item.getCreatedTime()));
            }



            // POST DETAIL
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, SinglePostActivity.class);
                    Bundle bundle = new Bundle();
                    // SinglePostActivity receives the post under the "post" key, and
                    // putSerializable requires PostDto to be Serializable.
                    bundle.putSerializable("post", item);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }catch(Exception err){
            Log.e(TAG, "Exception" + err);
        }

        return view;
    }


    private static class NotificationItemHolder {
        TextView tv_notification_title;
        TextView tv_notification_time;
        TextView tv_notification_group;
        TextView tv_notification_channel;
        LinearLayout ll_notification_tag;
    }
}
