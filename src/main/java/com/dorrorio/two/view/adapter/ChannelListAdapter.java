/*
 * Binds ChannelDto entries to rows showing a title, the latest post title, a colored circle, a
 * base icon chosen by position and a type icon chosen by logo; event channels also get a new-post
 * marker and a subscribe toggle. Tapping the toggle flips the item's join flag at once and sends a
 * join or exit request through EventRestClient. On failure, the Retrofit callback flips the flag
 * back and shows a toast, unless the server's error says the state already matches. Tapping a row
 * records its post title in ChannelPostStatus, which hasNewPost compares against, and then opens
 * PostActivity with the channel.
 */
package com.dorrorio.two.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.dorrorio.two.PostActivity;
import com.dorrorio.two.R;
import com.dorrorio.two.controller.ImageProcessor;
import com.dorrorio.two.controller.ParseUtility;
import com.dorrorio.two.dto.ChannelDto;
import com.dorrorio.two.dto.InputChannelDto;
import com.dorrorio.two.restClient.ChannelPostStatus;
import com.dorrorio.two.restClient.EventRestClient;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class ChannelListAdapter extends ArrayAdapter<ChannelDto> implements Animation.AnimationListener {
	
	public static final String TAG = "ChannelListAdapter";
	/**
	 * Bundle key under which the tapped ChannelDto is passed to PostActivity.
	 */
	public static final String CHANNEL = "channel";
	
	private Context mContext;
	private int mLayoutResID;
	private Fragment mFragment;
	private List<ChannelDto> mChannelItemList;
	private String mColor;
	private Location mLocation;
	/**
	 * One Toast is created in the constructor and reused for every message, rather than making a
	 * new one per click.
	 */
	private Toast mToast;

	
	public ChannelListAdapter(Fragment fragment, Context context, int layoutResourceID, List<ChannelDto> listItems, String color) {
		super(context, layoutResourceID, listItems);
		mContext = context;
		mFragment = fragment;
		mChannelItemList = listItems;
		mLayoutResID = layoutResourceID;
		mColor = color;
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}
	
	public Location getLocation()
	{
		return mLocation;
	}
	
	public void setLocation(Location location)
	{
		mLocation = location;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final View view;
		final ChannelItemHolder channel_holder;
		
		// A new row is inflated and its eight child views are looked up once into a holder cached
		// in the tag, and recycled rows reuse that holder. The inflater comes from casting the
		// context to Activity, so the adapter needs an Activity context.
		if (convertView == null) 
		{
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			channel_holder = new ChannelItemHolder();
			view = inflater.inflate(mLayoutResID, parent, false);
			
			channel_holder.rl_layout = (LinearLayout)view.findViewById(R.id.rl_layout);
			channel_holder.tv_title = (TextView)view.findViewById(R.id.tv_title);
			channel_holder.tv_message = (TextView)view.findViewById(R.id.tv_message);
			channel_holder.iv_channel_icon_new = (ImageView)view.findViewById(R.id.iv_channel_icon_new);
			channel_holder.iv_channel_icon_base = (ImageView)view.findViewById(R.id.iv_channel_icon_base);
			channel_holder.iv_channel_icon_type = (ImageView)view.findViewById(R.id.iv_channel_icon_type);
			channel_holder.btn_channel_subscrition = (ImageButton)view.findViewById(R.id.btn_channel_subscrition);
			channel_holder.btn_channel_subscrition_background = (ImageView)view.findViewById(R.id.btn_channel_subscrition_background);
			
			view.setTag(channel_holder);
		} 
		else 
		{
    		view = convertView;
    		channel_holder = (ChannelItemHolder)view.getTag();
		}
	
		// The color and the circle bitmap are recomputed, with a new bitmap allocated, on every
		// bind, so a style set through updateStyle appears once rows are bound again.
		int color = getColorValue(mColor);
		Bitmap background = drawCircleBackground(color);
		
		channel_holder.btn_channel_subscrition_background.setImageBitmap(background);
		 
        Log.d(TAG, "getView : " + position);
        
		final ChannelDto item = mChannelItemList.get(position);

    	setBackgroundByPosition(channel_holder.iv_channel_icon_base, position);
        
		try {
			Log.d(TAG, "item.logo: " + item.getLogo());
			
			channel_holder.tv_title.setText(item.getName());
			
			// Switching on a null type throws, and that exception is caught below. Only type
			// "event" binds the new-post marker, title color, message, icon and subscribe button;
			// any other type clears a recycled row's marker, message and subscribe button.
			switch (item.getType()) {
				case "event":
				{
					Log.d(TAG, "isJoin: " + item.isJoin());
					// The marker shows only when hasNewPost finds a non-empty post title that
					// differs from the last one recorded for this channel; the else branch is
					// needed to hide it on recycled rows.
					if (hasNewPost(item))
					{
						channel_holder.iv_channel_icon_new.setVisibility(View.VISIBLE);
					}
					else
					{
						channel_holder.iv_channel_icon_new.setVisibility(View.INVISIBLE);
					}
					
					//set channel title color
					if (item.isOnTop())
						channel_holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.top_channel_font_color));
					else
						channel_holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.normal_channel_font_color));

					channel_holder.tv_message.setText(item.getPostTitle());
					
					setChannelIcon(channel_holder, item.getLogo());
					
					// The join flag picks both the button image and which request a tap sends: a
					// joined channel gets an exit listener and an unjoined one gets a join
					// listener.
					if (item.isJoin())
					{
						channel_holder.btn_channel_subscrition.setImageResource(R.drawable.btn_subscribe_channel);
						channel_holder.btn_channel_subscrition.setOnClickListener(new View.OnClickListener() {
							
							// Each listener creates its own callback, so every bind gets a new
							// one; it captures position and, when a failure arrives, updates the
							// item at that index in the list.
							Callback exit_channel_callback = new Callback<Object>() {

								@Override
								public void success(Object responseList, Response response) {
									Log.d(TAG, "response status: " + response.getStatus());
								}

								@Override
								public void failure(RetrofitError error) {
									Log.d(TAG, "*********test failed*******"
											+ error.toString());
									String errorStr = null;
									
									// Reads the error body as JSON and takes its "error" field. No
									// response, a body that is not a TypedByteArray, invalid JSON
									// or a missing field all throw and land in the catch, which
									// reverts the flag just as a non-matching message does.
									try {
										errorStr = new String(
												((TypedByteArray) error.getResponse().getBody()).getBytes());
										Log.v("failure", errorStr.toString());

										JSONObject jsonError = null;
										String errorMsg = null;
										jsonError = new JSONObject(errorStr);
										errorMsg = jsonError.getString("error");

										// A message with this prefix means the server already
										// counts the user as out of the channel, so the optimistic
										// false flag stays; any other error restores the joined
										// state and shows the failure toast.
										if (!errorMsg.startsWith("User does not join channel")) {
											mChannelItemList.get(position).setJoin(true);

											mToast.setText("取消失敗");
											mToast.show();	
										} 
									} catch (Exception e) {
										Log.e(TAG, "failure", e);

										mChannelItemList.get(position).setJoin(true);

										mToast.setText("取消失敗");
										mToast.show();
									}
									// Runs on every failure path, so the row's button is redrawn
									// from the flag whether or not it was reverted.
									notifyDataSetChanged();
								}
							};
							
							@Override
							public void onClick(View v) {
								// The animation and toast give feedback before the request
								// completes, reporting the change optimistically.
								Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_down_and_up);
								channel_holder.iv_channel_icon_type.startAnimation(animation);
						        mToast.setText("取消訂閱通知");
						        mToast.show();
						        
						        InputChannelDto input = new InputChannelDto();
						        input.setChannelId(item.getId());
								// The request carries the channel id and this device's
								// installation value from ParseUtility.
								input.setInstallation(ParseUtility.getInputInstallation(mContext).getInstallation());
								EventRestClient.getEventService(mContext).exitChannel(input, exit_channel_callback);
								
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    	mChannelItemList.get(position).setJoin(false);
            							Log.e(TAG, "notifyDataSetChanged: " + item.isJoin());
										notifyDataSetChanged();
                                    }
                                });
							}
						});
					}
					else
					{
						channel_holder.btn_channel_subscrition.setImageResource(R.drawable.btn_notsubscribe_channel);
						channel_holder.btn_channel_subscrition.setOnClickListener(new View.OnClickListener() {
							
							Callback join_channel_callback = new Callback<Object>() {

								@Override
								public void success(Object responseList, Response response) {
									Log.d(TAG, "response status: " + response.getStatus());
								}

								@Override
								public void failure(RetrofitError error) {
									Log.d(TAG, "*********test failed*******"
											+ error.toString());
									String errorStr = null;
									
									try {
										errorStr = new String(
												((TypedByteArray) error.getResponse().getBody()).getBytes());
										Log.v("failure", errorStr.toString());

										JSONObject jsonError = null;
										String errorMsg = null;
										jsonError = new JSONObject(errorStr);
										errorMsg = jsonError.getString("error");

										// Mirrors the exit case: an error saying the user already
										// joined keeps the optimistic true flag, and anything else
										// resets it to false and shows the failure toast.
										if (!errorMsg.startsWith("User has joined channel")) {
											mChannelItemList.get(position).setJoin(false);

											mToast.setText("訂閱失敗");
											mToast.show();	
										} 
									} catch (Exception e) {
										Log.e(TAG, "failure", e);

										mChannelItemList.get(position).setJoin(false);

										mToast.setText("訂閱失敗");
										mToast.show();
									}
									notifyDataSetChanged();
								}
							}; 
							
							@Override
							public void onClick(View v) {
								Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_up_and_down);
								channel_holder.iv_channel_icon_type.startAnimation(animation);
						        mToast.setText("成功訂閱通知");
						        mToast.show();
						        
						        InputChannelDto input = new InputChannelDto();
					        	input.setChannelId(item.getId());
								input.setInstallation(ParseUtility.getInputInstallation(mContext).getInstallation());
								EventRestClient.getEventService(mContext).joinChannel(input, join_channel_callback);
								
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mChannelItemList.get(position).setJoin(true);
                                        Log.e(TAG, "notifyDataSetChanged: " + item.isJoin());
										notifyDataSetChanged();
                                    }
                                });
							}
						});
					}
			
					break;
				}
				default:
					channel_holder.iv_channel_icon_new.setVisibility(View.INVISIBLE);
					channel_holder.tv_message.setText(null);
					channel_holder.btn_channel_subscrition.setImageDrawable(null);
					channel_holder.btn_channel_subscrition.setOnClickListener(null);
					break;
			}
			
			// Attached for every channel type, replacing any listener a recycled row had.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stores the current post title as the last one seen, so hasNewPost returns
					// false for this channel until its title changes.
					ChannelPostStatus.getInstance(mContext).updateChannel(item.getId(), item.getPostTitle());
					
					Intent intent  = new Intent(mContext, PostActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(CHANNEL, item);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
			Log.d(TAG, "item: " + item.toString());

		} 
		catch(Exception err)
		{
			// A failure after the title is set, including a null type, leaves the rest of the row
			// as it was last bound, and the view is still returned.
			Log.e(TAG, "Exception: " + err);
		}
		
		return view;
	}
		
	/**
	 * Returns true only when the channel's current post title is non-empty and differs from the
	 * title stored in ChannelPostStatus. Example: stored "Sale" and current "Sale" gives false,
	 * and current "New menu" gives true. A current title that is null or "" gives false whatever
	 * is stored, and a channel with nothing stored and any non-empty title gives true.
	 */
	private boolean hasNewPost(ChannelDto channelDto) {
		boolean hasNewPost = false;
	 
		Log.d(TAG, "*********hasNewPost*******GroupId: " );
 
		String last = ChannelPostStatus.getInstance(mContext).getChannelLastPostTitle(channelDto.getId());
		String cur = channelDto.getPostTitle();

		Log.d(TAG, "*********hasNewPost*******new/current: " + cur + " / " + last  );
		
		if ((cur != null && cur.length() != 0) && (cur == null || ! cur.equals(last)))
		{
			Log.d(TAG, "*********hasNewPost*******true ");
			hasNewPost = true;
		}
		return hasNewPost;
	}

	/**
	 * Cached child views of one row, kept in the row's tag.
	 */
	private static class ChannelItemHolder
	{
        LinearLayout rl_layout;
		TextView tv_title;
        TextView tv_message;
        TextView tv_group_name;
        ImageView iv_channel_icon_new;
        ImageView iv_channel_icon_base;
        ImageView iv_channel_icon_type;
        ImageButton btn_channel_subscrition;
        ImageView btn_channel_subscrition_background;
	}

	@Override
	public void onAnimationStart(Animation animation) {}
	@Override
	public void onAnimationEnd(Animation animation) {}
	@Override
	public void onAnimationRepeat(Animation animation) {}
	
	/**
	 * Maps the logo keyword to a bundled drawable and loads it into the type icon through Picasso.
	 * Null or an unrecognized keyword falls back to the notification logo, and any exception is
	 * logged rather than thrown, so the row still binds.
	 */
	private void setChannelIcon(ChannelItemHolder channel_holder, String logo)
	{
		try 
		{
			int drawable_id = R.drawable.ic_notification_logo;
			
			if (logo != null)
			{							
				switch (logo) 
				{
					case "location":
						drawable_id = R.drawable.ic_location_logo;
					break; 
					
					case "date":
						drawable_id = R.drawable.ic_calendar_logo;
					break;
					
					case "photo":
						drawable_id = R.drawable.ic_photo_logo;
					break;
					
					case "gift":
						drawable_id = R.drawable.ic_freebie_logo;
					break; 
					
					case "people":
						drawable_id = R.drawable.ic_people_logo;
					break;
					
					case "notification":
						drawable_id = R.drawable.ic_notification_logo;
					break;
					
					case "questionare":
						drawable_id = R.drawable.ic_questionnarie_logo;
					break; 
					
					case "rsvp":
						drawable_id = R.drawable.ic_rsvp_logo;
					break;
					
					case "shopping":
						drawable_id = R.drawable.ic_shopping_logo;
					break;
					
	
					default:
					break;
				}		
			}
			Picasso.with(mContext).load(drawable_id).into(channel_holder.iv_channel_icon_type);
		}
		catch(Exception err)
		{
			Log.e(TAG, "setChannelIcon", err);
		}
		
	}
	
	/**
	 * Cycles four colored backgrounds by row index: rows 0, 4 and 8 get green, rows 1, 5 and 9 get
	 * blue, and so on. For example, position 6 gives 6 % 4 = 2, which is yellow.
	 */
	private void setBackgroundByPosition(ImageView view, int position)
	{
		switch (position % 4) {
		case 0:
			view.setBackgroundResource(R.drawable.ic_green);				
			break;
		case 1:
			view.setBackgroundResource(R.drawable.ic_blue);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.ic_yellow);
			break;
		case 3:
			view.setBackgroundResource(R.drawable.ic_orange);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Draws a filled circle on a 40dp square bitmap
	 *
	 * @param colorThatWillReplace color of the circle
	 * @return a new image with a background
	 */
	private Bitmap drawCircleBackground(int colorThatWillReplace) {
		int width = ImageProcessor.dpToPx(mContext, 40.0f);
		int height = ImageProcessor.dpToPx(mContext, 40.0f);
	    Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	    // The radius used below is width*10/34 in integer math. If dpToPx returns 80, the radius
	    // is 800/34 = 23 pixels, so the 46-pixel circle leaves a margin inside the 80-pixel
	    // bitmap.
	    Canvas canvas = new Canvas(bmOut);
	    Paint paint = new Paint();
	    paint.setColor(colorThatWillReplace);
	    paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);

	    // xy correction to have the background circle centered behind the icon
	    canvas.drawCircle((width/2) + ImageProcessor.dpToPx(mContext, 0.4f), (height/2) + ImageProcessor.dpToPx(mContext, 0.4f), (width*10/34), paint);
	    return bmOut;
	}
	
	/**
	 * Null maps to blue. "blue", "yellow" and "green" match in any case. A value starting with "#"
	 * goes to Color.parseColor, and a malformed one maps to blue, as any other value does.
	 */
	private int getColorValue(String color) {
		int colorValue;
		if (color == null)
			color = "blue";
		
		// Mixed-case names such as "Green" become lowercase here; a value starting with "#" passes
		// through unchanged.
		if (color.equalsIgnoreCase("yellow"))
			color =  "yellow";
		else if (color.equalsIgnoreCase("green"))
			color = "green";
		else if (color.equalsIgnoreCase("blue"))
			color = "blue";
		
		// Blue is tested before the "#" branch. Example: "#FF8800" parses to its ARGB value, while
		// "#GG" throws IllegalArgumentException and falls back to the blue resource.
		if (color.equalsIgnoreCase("blue"))
			colorValue = mContext.getResources().getColor(R.color.group_style_blue);
		else if (color.startsWith("#")) {
			try {
				colorValue = Color.parseColor(color);
			} catch (IllegalArgumentException err) {
				colorValue = mContext.getResources().getColor(R.color.group_style_blue);
			}
		}
		else if (color.equalsIgnoreCase("yellow"))
			colorValue = mContext.getResources().getColor(R.color.group_style_yellow);
		else if (color.equalsIgnoreCase("green"))
			colorValue = mContext.getResources().getColor(R.color.group_style_green);
		else  
			colorValue = mContext.getResources().getColor(R.color.group_style_blue);
		
		return colorValue;
	}
	
	/**
	 * Only stores the new style, which rows pick up at their next getView, so the caller must
	 * refresh the list for it to appear.
	 */
	public void updateStyle(String color)
	{
		mColor = color;
	}

}
