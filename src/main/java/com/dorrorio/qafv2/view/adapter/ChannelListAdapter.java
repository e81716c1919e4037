/*
 * Renders channel rows for a list, with each ChannelDto's type string choosing the layout. "event"
 * rows show a new-post badge, which compares the channel's post title with the last title stored
 * in ChannelPostStatus. Their subscribe button flips the item's join flag at once and calls
 * joinChannel or exitChannel; the Retrofit failure callback flips the flag back unless the
 * server's error says that state already holds. "location" rows show a location name and a
 * distance to the fix given through setLocation. Tapping a row marks its post title as seen and
 * opens PostActivity with the channel.
 */
package com.dorrorio.qafv2.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorrorio.qafv2.MainActivity;
import com.dorrorio.qafv2.PostActivity;
import com.dorrorio.qafv2.R;
import com.dorrorio.qafv2.controller.ParseUtility;
import com.dorrorio.qafv2.controller.PreferencesManager;
import com.dorrorio.qafv2.dto.ChannelDto;
import com.dorrorio.qafv2.dto.InputChannelDto;
import com.dorrorio.qafv2.dto.LocationDto;
import com.dorrorio.qafv2.restClient.ChannelPostStatus;
import com.dorrorio.qafv2.restClient.EventRestClient;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Rows are recycled through a ChannelItemHolder kept as the view tag, so a property one branch of
 * getView sets must be set again by the other branches, or a recycled row keeps another channel's
 * look. The context must be an Activity for inflation and click handling, and a MainActivity when
 * the tutorial dialog is shown.
 */
public class ChannelListAdapter extends ArrayAdapter<ChannelDto> implements Animation.AnimationListener{

    public final static String TAG = "CustomDrawerAdapter";
    private Context mContext;
    /**
     * Same list handed to ArrayAdapter; click handlers change join flags on its items by position
     * and then call notifyDataSetChanged so getView redraws the rows from it.
     */
    private List<ChannelDto> mChannelItemList;
    private int mLayoutResID;
    /**
     * Null until setLocation is called; while it is null, location rows hide their distance.
     */
    private Location mLocation;
    /**
     * Bundle key under which the tapped ChannelDto is passed to PostActivity.
     */
    public static final String CHANNEL = "channel";

    public ChannelListAdapter(Context context, int layoutResourceID,
                                      List<ChannelDto> listItems){
        super(context, layoutResourceID, listItems);
        mContext = context;
        mChannelItemList = listItems;
        mLayoutResID = layoutResourceID;
    }

    public Location getLocation(){
        return mLocation;
    }

    /**
     * Only stores the fix; rows show distances computed from it the next time they are redrawn,
     * for example after the caller calls notifyDataSetChanged.
     */
    public void setLocation(Location location){
        mLocation = location;
    }

    /**
     * Builds or reuses the row view, fills it by channel type, then sets the row click handler
     * that every type shares.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ChannelItemHolder channel_holder;
        // Final so the click handlers and Retrofit callbacks created below can capture the item
        // bound at this position.
        final ChannelDto item = mChannelItemList.get(position);


        ///////////////////////////////////////////////////////
        // bind the view
        ///////////////////////////////////////////////////////
        if (view == null) {
            // The cast needs mContext to be an Activity, otherwise it throws a ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            channel_holder = new ChannelItemHolder();
            view = inflater.inflate(mLayoutResID, parent, false);
            channel_holder.rl_layout = (LinearLayout) view.findViewById(R.id.rl_layout);
            channel_holder.tv_title = (TextView)view.findViewById(R.id.tv_title);
            channel_holder.tv_message = (TextView)view.findViewById(R.id.tv_message);
            channel_holder.iv_channel_icon = (ImageView)view.findViewById(R.id.iv_channel_icon);
            channel_holder.btn_subscribe = (ImageButton)view.findViewById(R.id.btn_subscribe);
            channel_holder.iv_channel_icon_new = (ImageView)view.findViewById(R.id.iv_channel_icon_new);
            channel_holder.tv_subscribe_tip  = (TextView)view.findViewById(R.id.tv_subscribe_tip);
            channel_holder.tv_group_name = (TextView)view.findViewById(R.id.tv_group_name);
            channel_holder.ll_channel_distance = (LinearLayout)view.findViewById(R.id.ll_channel_distance);
            channel_holder.tv_channel_distance = (TextView)view.findViewById(R.id.tv_channel_distance);
            // The holder saves the findViewById lookups when this view is recycled, where it is
            // read back with getTag.
            view.setTag(channel_holder);
        } else {
            channel_holder = (ChannelItemHolder) view.getTag();
        }



        // Any exception while filling the row is only logged, and the view is returned with
        // whatever was bound before it.
        try{
            ///////////////////////////////////////////////////////
            // populate the view
            ///////////////////////////////////////////////////////
            if(item.getDescription() != null){
                Log.d(TAG, "item.getDescription(): " + item.getDescription());
            }
            Log.d(TAG, "item.logo: " + item.getLogo());
            channel_holder.tv_title.setText(item.getName());

            // A null type makes this string switch throw, so the row keeps just its title. A type
            // other than "event" or "location" still gets the row click handler set after the
            // switch.
            switch(item.getType()){
                //event
                case "event":
                    Log.d(TAG, "isJoin: " + item.isJoin());
                    // Group name and distance belong to location rows, so event rows hide them in
                    // case the recycled view showed them.
                    channel_holder.tv_group_name.setVisibility(View.GONE);
                    channel_holder.ll_channel_distance.setVisibility(View.GONE);

                    setChannelIcon(channel_holder, item.getLogo());

                    //show post summary
                    if (item.getNewestPost() != null)
                        channel_holder.tv_message.setText(item.getNewestPost().getTitle());

                    //change the icon and msg color if new post
                    if(hasNewPost(item)){
                        channel_holder.iv_channel_icon_new.setVisibility(View.VISIBLE);
                        channel_holder.tv_message.setTextColor(mContext.getResources().getColor(android.R.color.black));
                        channel_holder.rl_layout.setBackgroundResource(R.drawable.btn_channel_new_background);

                    } else {
                        channel_holder.iv_channel_icon_new.setVisibility(View.INVISIBLE);
                        channel_holder.tv_message.setTextColor(mContext.getResources().getColor(R.color.post_summary_color));
                        channel_holder.rl_layout.setBackgroundResource(R.drawable.btn_channel_normal_background);
                    }

                    // alternate font color for top and normal channel
                    if(item.isOnTop())
                        channel_holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.top_channel_font_color));
                    else
                        channel_holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.normal_channel_font_color));

                    channel_holder.tv_message.setText(item.getPostTitle());


                    // A joined channel shows the subscribed image, and clicking it unsubscribes;
                    // the else branch mirrors this for joining.
                    if(item.isJoin()){
                        Log.e(TAG, "R.drawable.btn_subscribe_channel: " + position);
                        channel_holder.btn_subscribe.setImageResource(R.drawable.btn_subscribe_channel);
                        // Final copy of the holder for use inside the click listener and its
                        // callback.
                        final ChannelItemHolder holder = channel_holder;
                        channel_holder.btn_subscribe.setOnClickListener(new View.OnClickListener() {

                            // On success it only logs, because onClick has already set the join
                            // flag to false.
                            Callback exit_channel_callback = new Callback<Object>(){

                                @Override
                                public void success(Object obj, Response response) {
                                    Log.d(TAG, "response status: " + response.getStatus());
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Log.d(TAG, "*********test failed*******" + error.toString());
                                    try{
                                        // The error body is read as JSON. With no response, such
                                        // as a network failure, this throws, and the catch
                                        // restores the flag the same way.
                                        String json = new String(((TypedByteArray)error.getResponse().getBody()).getBytes());
                                        Log.v("failure", json.toString());

                                        JSONObject jObject = new JSONObject(json);
                                        String error_message = jObject.getString("error");

                                        // An error starting with this text means the server
                                        // already treats the user as not joined, so the local
                                        // false stays. Any other error message sets the flag back
                                        // to true and shows the failure tip.
                                        if(!error_message.startsWith("User does not join channel")){
                                            item.setJoin(true);
                                            mChannelItemList.get(position).setJoin(true);
                                            holder.tv_subscribe_tip.setText("取消失敗");
                                        }

                                    } catch (Exception err){
                                        Log.e(TAG, "failure", err);
                                        mChannelItemList.get(position).setJoin(true);
                                        holder.tv_subscribe_tip.setText("取消失敗");
                                    }
                                    // Redraws in every failure case so the button image matches
                                    // the flag again.
                                    notifyDataSetChanged();
                                }
                            };

                            @Override
                            public void onClick(View v) {
                                // On a first-time subscribe the tutorial dialog is shown instead.
                                // No request is sent and the join flag stays as it is.
                                if (PreferencesManager.isFirstTimeSubscribeChannel(mContext)) {
                                    ((MainActivity) mContext).showTutorialDialog2();
                                }else{
                                    // The tip text and its fade animation confirm the change at
                                    // once, before the server answers.
                                    holder.tv_subscribe_tip.setText("已取消訂閱");
                                    Animation mAnimFadein = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_and_out);
                                    holder.tv_subscribe_tip.startAnimation(mAnimFadein);

                                    InputChannelDto input = new InputChannelDto();
                                    input.setChannelId(item.getId());
                                    // Request payload: the channel id plus this device's
                                    // installation from ParseUtility.
                                    input.setInstallation(ParseUtility.getInputInstallation(mContext).getInstallation());
                                    YoYo.with(Techniques.RubberBand)
                                            .duration(700)
                                            .playOn(holder.btn_subscribe);

                                    // The request runs asynchronously, and the flag is flipped
                                    // right after without waiting for the reply.
                                    // exit_channel_callback undoes the flip on a failure that does
                                    // not mean "already not joined".
                                    EventRestClient.getEventService(mContext).exitChannel(input, exit_channel_callback);
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        public void run() {
                                            mChannelItemList.get(position).setJoin(false);
                                            Log.e(TAG, "notifyDataSetChanged: " + item.isJoin());
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Not-joined branch: shows the unsubscribed image, and clicking it joins
                        // the channel.
                        Log.e(TAG, "R.drawable.btn_notsubscribe_channel: " + position);
                        channel_holder.btn_subscribe.setImageResource(R.drawable.btn_notsubscribe_channel);
                        final ChannelItemHolder holder = channel_holder;
                        channel_holder.btn_subscribe.setOnClickListener(new View.OnClickListener() {

                            // On success it only logs, because onClick has already set the join
                            // flag to true.
                            Callback join_channel_callback = new Callback<Object>(){

                                @Override
                                public void success(Object obj, Response response) {
                                    Log.d(TAG, "response status: " + response.getStatus());
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Log.d(TAG, "*********test failed*******" + error.toString());
                                    try{
                                        // With no response body to read, this throws, and the
                                        // catch resets the flag to false.
                                        String json = new String(((TypedByteArray)error.getResponse().getBody()).getBytes());
                                        Log.v("failure", json.toString());

                                        JSONObject jObject = new JSONObject(json);
                                        String error_message = jObject.getString("error");

                                        // An error starting with this text means the user is
                                        // already joined, so the local true stays. Any other error
                                        // sets the flag back to false and shows the failure tip.
                                        if(!error_message.startsWith("User has joined channel")){
                                            mChannelItemList.get(position).setJoin(false);
                                            holder.tv_subscribe_tip.setText("訂閱失敗");
                                        }

                                    } catch (Exception err){
                                        Log.e(TAG, "failure", err);
                                        mChannelItemList.get(position).setJoin(false);
                                        holder.tv_subscribe_tip.setText("訂閱失敗");
                                    }
                                    notifyDataSetChanged();
                                }
                            };

                            @Override
                            public void onClick(View v) {
                                // Same first-time gate as the unsubscribe path.
                                if (PreferencesManager.isFirstTimeSubscribeChannel(mContext)) {

                                    ((MainActivity) mContext).showTutorialDialog2();

                                } else {

                                    holder.tv_subscribe_tip.setText("已訂閱推播");
                                    Animation mAnimFadein = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_and_out);
                                    holder.tv_subscribe_tip.startAnimation(mAnimFadein);

                                    InputChannelDto input = new InputChannelDto();
                                    input.setChannelId(item.getId());
                                    input.setInstallation(ParseUtility.getInputInstallation(mContext).getInstallation());
                                    YoYo.with(Techniques.RubberBand)
                                            .duration(700)
                                            .playOn(holder.btn_subscribe);

                                    // Sends joinChannel and then sets the flag to true right away.
                                    // join_channel_callback reverts it on a failure that does not
                                    // mean "already joined".
                                    EventRestClient.getEventService(mContext).joinChannel(input, join_channel_callback);
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        public void run() {
                                            mChannelItemList.get(position).setJoin(true);
                                            Log.e(TAG, "notifyDataSetChanged: " + item.isJoin());
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        });
                    }
                    break;

                //location
                case "location":
                    // Location rows never show the new-post badge and always use the normal
                    // background, and their subscribe button keeps no event row's image or action.
                    channel_holder.iv_channel_icon_new.setVisibility(View.INVISIBLE);
                    channel_holder.tv_message.setTextColor(mContext.getResources().getColor(R.color.post_summary_color));
                    channel_holder.rl_layout.setBackgroundResource(R.drawable.btn_channel_normal_background);
                    channel_holder.btn_subscribe.setImageResource(R.drawable.btn_notsubscribe_channel);
                    channel_holder.btn_subscribe.setOnClickListener(null);

                    setChannelIcon(channel_holder, item.getLogo());

                    //hide group name
                    if(item.getGroupName()!= null && !item.getGroupName().isEmpty()){
                        channel_holder.tv_group_name.setVisibility(View.GONE);
                        channel_holder.tv_group_name.setText(item.getGroupName());
                    }

                    // show locationName
                    channel_holder.tv_message.setText(item.getLocationName());

                    // calculate distance
                    if(mLocation!= null){
                        float distance = calculateDistance(item.getLocation(), mLocation);
                        Log.d(TAG, "Distance:" + distance);

                        // show distance if not more than 400
                        Resources res = mContext.getResources();
                        // Rows farther than 400 in calculateDistance's units hide the distance
                        // block. A row 3 and 4 degrees away gives 5 × 111 = 555, so it is hidden.
                        if(distance > 400.00f){
                            channel_holder.ll_channel_distance.setVisibility(View.INVISIBLE);
                        } else {
                            // The formatted distance string from resources receives the float
                            // value.
                            String format_distance = String.format(res.getString(R.string.formated_channel_distance), distance);
                            channel_holder.tv_channel_distance.setText(format_distance);
                            channel_holder.ll_channel_distance.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // No fix: a recycled row must not keep the distance it showed before.
                        channel_holder.ll_channel_distance.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
            // Row click shared by all channel types.
            channel_holder.rl_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stores the current post title as the last one seen, so hasNewPost returns
                    // false for this channel from now on.
                    ChannelPostStatus.getInstance(mContext).updateChannel(item.getId(), item.getPostTitle());

                    // refresh event channels after a delay
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(item.getType().equals("event"))
                                notifyDataSetChanged();
                        }
                    }, 1000);

                    Intent intent = new Intent(mContext, PostActivity.class);
                    Bundle bundle = new Bundle();
                    // putSerializable requires ChannelDto to be Serializable, and PostActivity
                    // reads it under the CHANNEL key.
                    bundle.putSerializable(CHANNEL, item);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });

            Log.d(TAG, "item: " + item.toString());
        } catch (Exception err){
            Log.e(TAG, "Exception: " + err);
        }

        return view;
    }

    /**
     * Returns true only when the channel's current post title is non-empty and differs from the
     * title stored for its id. Stored "A" with current "B" gives true, nothing stored with current
     * "A" also gives true, and an empty or null current title always gives false.
     */
    private boolean hasNewPost(ChannelDto channelDto){
        boolean flag = false;
        Log.d(TAG, "*********hasNewPost*******" + "GroupId: " );

        String lastPostTitle = ChannelPostStatus.getInstance(mContext).getChannelLastPostTitle(channelDto.getId());
        String currentPostTitle = channelDto.getPostTitle();


        Log.d(TAG, "*********hasNewPost*******" + "new/current: " + currentPostTitle + " / " + lastPostTitle);
        if (currentPostTitle != null && currentPostTitle.length() != 0)
        {
            if (currentPostTitle == null || !currentPostTitle.equals(lastPostTitle)) {
                Log.d(TAG, "*********hasNewPost*******" + "true ");
                flag = true;
            }
        }

        return flag;
    }



    /**
     * Cached child views of one row, kept as the row view's tag.
     */
    private static class ChannelItemHolder {
        LinearLayout ll_channel_distance;
        TextView tv_channel_distance;
        TextView tv_group_name;
        TextView tv_title;
        TextView tv_message;
        TextView tv_subscribe_tip;
        ImageView iv_channel_icon;
        ImageView iv_channel_icon_new;
        ImageButton btn_subscribe;
        LinearLayout rl_layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Maps a logo keyword to a bundled drawable and loads it with Picasso. A null or unrecognised
     * keyword falls back to the introduction logo, and load errors are only logged.
     */
    private void setChannelIcon(ChannelItemHolder channel_holder, String logo){
        try{
            int drawable_id = R.drawable.ic_introduction_logo;
            if(logo != null){
                switch(logo){
                    case "newspaper":
                        drawable_id = R.drawable.ic_newspaper_logo;
                        break;
                    case "bullhorn":
                        drawable_id = R.drawable.ic_bullhorn_logo;
                        break;
                    case "introduction":
                        drawable_id = R.drawable.ic_introduction_logo;
                        break;
                    case "textfile":
                        drawable_id = R.drawable.ic_filetext_logo;
                        break;
                    case "location-newspaper":
                        drawable_id = R.drawable.ic_location_newspaper_logo;
                        break;
                    case "location-compass":
                        drawable_id = R.drawable.ic_location_compass_logo;
                        break;
                    case "location-chest":
                        drawable_id = R.drawable.ic_location_chest_logo;
                        break;
                    case "location-filetext":
                        drawable_id = R.drawable.ic_location_filetext_logo;
                        break;
                }
            }
            Picasso.with(mContext).load(drawable_id).into(channel_holder.iv_channel_icon);

        } catch (Exception err){
            Log.e(TAG, "setChannelIcon", err);
        }


    }


    /**
     * Straight-line distance in degrees of latitude and longitude, scaled by 111 with no curvature
     * correction. A latitude difference of 0.3 and a longitude difference of 0.4 give 0.5 × 111 =
     * 55.5.
     */
    private float calculateDistance(LocationDto targetLocation, Location currentLocation) {
        float diffLatitude = (float) (targetLocation.getLatitude() - currentLocation.getLatitude());
        float diffLongitude = (float) (targetLocation.getLongitude() - currentLocation.getLongitude());

        return (float) Math.pow((Math.pow(diffLatitude, 2) + Math.pow(diffLongitude, 2)), 0.5) * 111.0f;

    }

}
