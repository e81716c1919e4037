/*
 * Binds each post to a recycled list row, first reducing the post's typed content entries to at
 * most one text, image, video, link title and QR-code title, then choosing which parts of the row
 * to show. Pinned posts (isOntop) hide the timestamp and get a reddish title, while other posts
 * show it with a teal title. An image wins over a video, and a link wins over a QR-code action.
 * Because rows are reused through a holder kept in the view tag, each branch sets the visibility
 * and listeners it controls rather than trusting the row's previous state.
 */
package com.dorrorio.qafv2.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeIntents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.dorrorio.qafv2.ImageViewActivity;
import com.dorrorio.qafv2.R;
import com.dorrorio.qafv2.controller.ImageProcessor;
import com.dorrorio.qafv2.dto.ContentDto;
import com.dorrorio.qafv2.dto.PostDto;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PostListAdapter extends ArrayAdapter<PostDto> {
	private static final String TAG = "ChannelListAdapter";
	/**
	 * Holds the row's child views after the first inflation so recycled rows skip the findViewById
	 * lookups; one instance is stored in each inflated row's tag.
	 */
	private static class PostItemHolder
	{
		LinearLayout btn_post_action;
		TextView tv_post_action;
		
		ImageView iv_post_switch;
		
		TextView tv_post_datetime;
		
		ImageView yv_post_player;
		ImageButton btn_post_player;
		RelativeLayout rl_post_player;
		
		ImageView iv_post_photo;
		
		TextView tv_post_title;
		TextView tv_post_message;
		
		RelativeLayout rl_post_action;
		LinearLayout ll_post_content;
		
		ProgressBar pb_post_photo;
	}
	
	public static final String TITLE = "title";
	public static final String LINK = "link";
	public static final int REQUEST_CODE = 195543262;

	
	private Context mContext = null;
	private List<PostDto> mListData = null;
	private boolean[] mOpenArray;
	private int mLayoutResID; 
	
	/**
	 * Keeps the same list reference that ArrayAdapter receives, so getView reads the items as they
	 * stand in that shared list; the context must be an Activity because getView casts it to one.
	 */
	public PostListAdapter(Context context, int layoutResourceID, List<PostDto> listItems) {
		super(context, layoutResourceID, listItems);
		
		mContext = context;
		mListData = listItems;
		mLayoutResID = layoutResourceID;
		mOpenArray = new boolean[20];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PostItemHolder post_holder = null;
		// Read before the try block, so a bad position throws out of getView instead of being
		// logged.
		final PostDto item = mListData.get(position);
		try {
			boolean content_has_qrcode = false;   
			
			String content_qrcode_title = null;
			String content_link_title = null;
			String content_link = null;
			String content_video = null;
			String content_image = null;
			String content_text = null;
			
			
			// When several entries share a type the last one wins, e.g. two TEXT entries leave
			// only the second's value; entries with a null type are skipped, and a QRCODE entry
			// records only its title and a flag, not its value.
			for( ContentDto content : item.getContents()) {
				Log.d(TAG, "content.getType(): " + content.getType());
				if(content.getType() == null ) {
					continue;
				}
				
				switch(content.getType()) {
				case TEXT:
					content_text = content.getValue();
					break;
				case IMAGE:
					content_image = content.getValue();
					break;
				case VIDEO:
					content_video = content.getValue();
					break;
				case LINK:
					content_link = content.getValue();
					content_link_title = content.getTitle();
					break;
				case QRCODE:
					content_has_qrcode = true;
					content_qrcode_title = content.getTitle();
					break;
				}

			}
			
			
			 // Inflates and caches views only when no recycled row is offered; otherwise the
			 // holder comes back from the tag set here.
			 if(row == null){
				LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
				
				post_holder = new PostItemHolder();
				
				row = inflater.inflate(mLayoutResID, parent, false);
				
				post_holder.tv_post_title = (TextView)row.findViewById(R.id.tv_post_title);
				
				post_holder.tv_post_message = (TextView)row.findViewById(R.id.tv_post_message);
				post_holder.tv_post_action = (TextView)row.findViewById(R.id.tv_post_action);
				post_holder.btn_post_action = (LinearLayout)row.findViewById(R.id.btn_post_action);
				post_holder.iv_post_switch = (ImageView)row.findViewById(R.id.iv_post_switch);
				
				post_holder.yv_post_player = (ImageView)row.findViewById(R.id.yv_post_player);
				post_holder.ll_post_content = (LinearLayout)row.findViewById(R.id.ll_post_content);
				post_holder.iv_post_photo = (ImageView)row.findViewById(R.id.iv_post_photo);
				post_holder.rl_post_action = (RelativeLayout)row.findViewById(R.id.rl_post_action);
				
				post_holder.btn_post_player = (ImageButton)row.findViewById(R.id.btn_post_player);
				post_holder.rl_post_player = (RelativeLayout)row.findViewById(R.id.rl_post_player);
				post_holder.tv_post_datetime = (TextView)row.findViewById(R.id.tv_post_datetime);
				post_holder.pb_post_photo = (ProgressBar)row.findViewById(R.id.pb_post_photo);
				row.setTag(post_holder);
			} else {
				post_holder = (PostItemHolder)row.getTag();
			}
			
			Log.d(TAG, "post_holder: " + post_holder);
			
			// Set on every bind, so a post without TEXT content clears the message a recycled row
			// was showing.
			post_holder.tv_post_title.setText(item.getTitle());
			post_holder.tv_post_message.setText(content_text);
			// Hidden by default; only the image branches show it again while a download runs.
			post_holder.pb_post_photo.setVisibility(View.GONE);
			
			if(item.isOntop()) {
				if(content_image != null && !content_image.isEmpty()) {
					post_holder.tv_post_datetime.setVisibility(View.GONE);
					post_holder.rl_post_player.setVisibility(View.GONE);
					post_holder.iv_post_photo.setVisibility(View.VISIBLE);
					// The returned view replaces the holder field so the load and click callbacks
					// below use that same view; photos get ratio 1.0, while video thumbnails get
					// 0.5625, which is 9/16.
					post_holder.iv_post_photo = (ImageView)ImageProcessor.setViewAspectRatio(mContext, 
							post_holder.iv_post_photo, (float)1.0, 70);
					
					final String finalContent_image = content_image;
					post_holder.pb_post_photo.setVisibility(View.VISIBLE);
					// Drops the listener left from the post this recycled row last showed, so a
					// tap during loading cannot open that other image.
					post_holder.iv_post_photo.setOnClickListener(null);
					// A final copy is needed because post_holder is reassigned and anonymous
					// callbacks can only capture final locals.
					final PostItemHolder holder = post_holder;
					// The spinner is hidden on both outcomes. The tap-to-enlarge listener is
					// attached only after a successful load; until then a tap opens nothing.
					Picasso.with(mContext)
						  .load(content_image)
						  .into(post_holder.iv_post_photo, new com.squareup.picasso.Callback() {
							  public void onError() {
								  holder.pb_post_photo.setVisibility(View.GONE);
							  }
							  public void onSuccess() {
								  holder.pb_post_photo.setVisibility(View.GONE);
								  
								holder.iv_post_photo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Hands the image URL to ImageViewActivity in the extras
                                        // under the key POST_IMAGE.
                                        Intent intent = new Intent(mContext, ImageViewActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("POST_IMAGE", finalContent_image);
                                        intent.putExtras(bundle);
                                        mContext.startActivity(intent);
                                    }
                                });
							  }
						  });
				} else if(content_video != null && !content_video.isEmpty()) {
					post_holder.tv_post_datetime.setVisibility(View.GONE);
					post_holder.rl_post_player.setVisibility(View.VISIBLE);
					post_holder.iv_post_photo.setVisibility(View.GONE);
					post_holder.pb_post_photo.setVisibility(View.GONE);
					post_holder.yv_post_player = (ImageView)ImageProcessor.setViewAspectRatio(mContext, 
							post_holder.yv_post_player, (float)0.5625, 70);
					final String finalContent_video = content_video;
					// The video value sits between the fixed prefix and /0.jpg, so it must be a
					// bare video id rather than a full address.
					String youtube_thubail_url = "http://img.youtube.com/vi/" + finalContent_video + "/0.jpg";
					Log.d(TAG, "youtube_thubail_url: " + youtube_thubail_url);
					Picasso.with(mContext).load(youtube_thubail_url).into(post_holder.yv_post_player);
					
					// Set on every bind so a recycled row's play button opens the current post's
					// video, not an earlier one.
					post_holder.btn_post_player.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The two false flags ask the player library for neither forced full
							// screen nor closing when playback ends.
							Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(mContext, finalContent_video, false, false);
							mContext.startActivity(intent);
						}
					});
					
				} else {
					post_holder.tv_post_datetime.setVisibility(View.GONE);
					post_holder.rl_post_player.setVisibility(View.GONE);
					post_holder.iv_post_photo.setVisibility(View.GONE);
					post_holder.pb_post_photo.setVisibility(View.GONE);
				}
				
				post_holder.tv_post_title.setTextColor(Color.rgb(193, 83, 67));
				
			} else {
				// Regular posts also force the content block and timestamp visible, undoing what a
				// pinned post may have hidden on this recycled row.
				if(content_image != null && !content_image.isEmpty()) {
					post_holder.tv_post_datetime.setVisibility(View.VISIBLE);
					post_holder.ll_post_content.setVisibility(View.VISIBLE);
					
					post_holder.rl_post_player.setVisibility(View.GONE);
					post_holder.iv_post_photo.setVisibility(View.VISIBLE);
					post_holder.iv_post_photo = (ImageView)ImageProcessor.setViewAspectRatio(mContext, 
							post_holder.iv_post_photo, (float)1.0, 70);
					
					final String finalContent_image = content_image;
					post_holder.pb_post_photo.setVisibility(View.VISIBLE);
					post_holder.iv_post_photo.setOnClickListener(null);
					final PostItemHolder holder = post_holder;
					Picasso.with(mContext)
						  .load(content_image)
						  .into(post_holder.iv_post_photo, new com.squareup.picasso.Callback() {
							  public void onError() {
								  holder.pb_post_photo.setVisibility(View.GONE);
							  }
							  public void onSuccess() {
								  holder.pb_post_photo.setVisibility(View.GONE);
								  
								holder.iv_post_photo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext, ImageViewActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("POST_IMAGE", finalContent_image);
                                        intent.putExtras(bundle);
                                        mContext.startActivity(intent);
                                    }
                                });
							  }
						  });
				} else if(content_video != null && !content_video.isEmpty()) {
					post_holder.tv_post_datetime.setVisibility(View.VISIBLE);
					post_holder.ll_post_content.setVisibility(View.VISIBLE);
					
					post_holder.rl_post_player.setVisibility(View.VISIBLE);
					post_holder.iv_post_photo.setVisibility(View.GONE);
					post_holder.pb_post_photo.setVisibility(View.GONE);
					
					// Same 9/16 ratio and thumbnail handling as the pinned video branch above.
					post_holder.yv_post_player = (ImageView)ImageProcessor.setViewAspectRatio(mContext, 
							post_holder.yv_post_player, (float)0.5625, 70);
					
					final String finalContent_video = content_video;
					String youtube_thubail_url = "http://img.youtube.com/vi/" + finalContent_video + "/0.jpg";
					Log.d(TAG, "youtube_thubail_url: " + youtube_thubail_url);
					Picasso.with(mContext).load(youtube_thubail_url).into(post_holder.yv_post_player);
					post_holder.btn_post_player.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(mContext, finalContent_video, false, false);
							mContext.startActivity(intent);
						}
					});
				} else {
					post_holder.tv_post_datetime.setVisibility(View.VISIBLE);
					post_holder.ll_post_content.setVisibility(View.VISIBLE);
					
					post_holder.rl_post_player.setVisibility(View.GONE);
					post_holder.iv_post_photo.setVisibility(View.GONE);
					post_holder.pb_post_photo.setVisibility(View.GONE);
				}
				
				// Teal title marks a regular post; pinned posts set their own colour above, so a
				// recycled row never keeps the wrong one.
				post_holder.tv_post_title.setTextColor(Color.rgb(35, 150, 165));
			}
			
			// Only null is checked, so an empty link string still shows the action row; when a
			// post has both a link and a QR code, the link is used.
			if( content_link != null ) {
				post_holder.rl_post_action.setVisibility(View.VISIBLE);
				post_holder.tv_post_action.setText(content_link_title);
				
				final String finalContent_link = content_link;
				post_holder.btn_post_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Parsing or starting the view intent can fail, for instance when no
                        // installed app handles the URI; the error is logged so a tap never
                        // crashes the list.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(finalContent_link));
                            mContext.startActivity(intent);
                            
                        } catch(Exception err) {
                            Log.e(TAG, "Exception", err);
                        }
                    }
                });
			} else if( content_has_qrcode ) {
				post_holder.rl_post_action.setVisibility(View.VISIBLE);
				post_holder.tv_post_action.setText(content_qrcode_title);
				
				post_holder.btn_post_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The scan starts from the hosting Activity, so its result is delivered to
                        // that Activity's onActivityResult, not to this adapter.
                        IntentIntegrator intentIntegrator = new IntentIntegrator((Activity) mContext);
                        intentIntegrator.initiateScan();
                    }
                });
			} else {
				// Hides the action row so a recycled row does not keep the previous post's button.
				post_holder.rl_post_action.setVisibility(View.GONE);
			}
			
			// Formats as two-digit month and day followed by 24-hour time with no year; the text
			// is written even for pinned posts, whose timestamp view is hidden.
			final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
			post_holder.tv_post_datetime.setText(sdf.format(item.getCreatedTime()));
		} catch (Exception err ) {
			Log.e(TAG, "Exception" + err);
		}
		return row;
	}
}
