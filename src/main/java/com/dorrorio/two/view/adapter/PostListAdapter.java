/*
 * Binds each post to one list row. It scans the post's contents to pick out text, image, video,
 * link and QR-code entries, then fills the title, message, a media area, a share button, an action
 * button and a timestamp. Posts marked as on top hide the timestamp and get a different title
 * colour. An image takes precedence over a video in the media area, and a link takes precedence
 * over a QR code for the action button. Images and thumbnails load through Picasso, and taps start
 * other activities through the context, which must be an Activity.
 */
package com.dorrorio.two.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import com.dorrorio.two.ImageViewActivity;
import com.dorrorio.two.R;
import com.dorrorio.two.controller.ImageProcessor;
import com.dorrorio.two.dto.ContentDto;
import com.dorrorio.two.dto.PostDto;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Shows posts with their text, image or video and action.
 */
public class PostListAdapter extends ArrayAdapter<PostDto> {

	private static final String TAG = "ChannelListAdapter";

	public static final String TITLE = "title";
	public static final String LINK = "link";
	public static final int REQUEST_CODE = 195543262;

	private Context mContext = null;
	private List<PostDto> mListData = null;
	private int mLayoutResID;

	public PostListAdapter(Context context, int layoutResourceID, List<PostDto> listItems) {
		super(context, layoutResourceID, listItems);
		mContext = context;
		mListData = listItems;
		mLayoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final PostDto item = mListData.get(position);

		// Any exception during binding is logged and skips the remaining steps; the row is
		// returned as far as it was bound.
		try {
			// extract the contents
			boolean content_has_qrcode = false;
			String content_qrcode_title = null;
			String content_link = null;
			String content_link_title = null;
			String content_video = null;
			String content_image = null;
			String finalContent_text = null;
			// When a type appears more than once, the last entry wins, and contents with a null
			// type are skipped. For a QR-code entry only its title is read.
			for (ContentDto content : item.getContents()) {
				Log.d(TAG, "content.getType(): "+content.getType());
				if (content.getType() != null) {
					switch (content.getType()) {
						case TEXT:
							finalContent_text = content.getValue();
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
						default:
							break;
					}
				}
			}

			final PostItemHolder post_holder;
			// first time
			if (row == null) {
				// Views are looked up once per inflated row and kept in the row's tag for reuse.
				LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
				post_holder = new PostItemHolder();
				row = inflater.inflate(mLayoutResID, parent, false);
				post_holder.tv_post_title = (TextView) row.findViewById(R.id.tv_post_title);
				post_holder.tv_post_message = (TextView) row.findViewById(R.id.tv_post_message);
				post_holder.tv_post_action = (TextView) row.findViewById(R.id.tv_post_action);
				post_holder.btn_post_action = (RelativeLayout) row.findViewById(R.id.btn_post_action);
				post_holder.yv_post_player = (ImageView) row.findViewById(R.id.yv_post_player);
				post_holder.ll_post_content = (LinearLayout) row.findViewById(R.id.ll_post_content);
				post_holder.iv_post_photo = (ImageView) row.findViewById(R.id.iv_post_photo);
				post_holder.rl_post_action = (RelativeLayout) row.findViewById(R.id.rl_post_action);
				post_holder.btn_post_player = (ImageButton) row.findViewById(R.id.btn_post_player);
				post_holder.rl_post_player = (RelativeLayout) row.findViewById(R.id.rl_post_player);
				post_holder.tv_post_datetime = (TextView) row.findViewById(R.id.tv_post_datetime);
				post_holder.pb_post_photo = (ProgressBar) row.findViewById(R.id.pb_post_photo);
				post_holder.btn_share_post = (ImageButton)row.findViewById(R.id.btn_share_post);
				row.setTag(post_holder);
			} else {
				post_holder = (PostItemHolder) row.getTag();
			}

			Log.d(TAG, "post_holder: "+post_holder);

			// UI part
			if (item.getTitle() != null && !item.getTitle().isEmpty()) {
				post_holder.tv_post_title.setVisibility(View.VISIBLE);
				post_holder.tv_post_title.setText(item.getTitle());
			} else {
				post_holder.tv_post_title.setVisibility(View.GONE);
			}

			// message part
			if (finalContent_text == null) finalContent_text = "";
			// The message view gets the full text. Only the copy used for sharing is cut to 50
			// characters plus "...", so an 80-character text is shared as 53 characters.
			post_holder.tv_post_message.setText(finalContent_text);
			if (finalContent_text.length() > 50) {
				finalContent_text = finalContent_text.substring(0, 50).concat("...");
			}

			// share part
			final String contentText = finalContent_text;
			// The shared text is the title (or nothing), a newline, the shortened message, a
			// newline and a fixed closing line, sent as plain text through ACTION_SEND.
			post_holder.btn_share_post.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String shareWords = (item.getTitle() == null ? "" : item.getTitle()) + "\n"
							+ contentText
							+ "\n請下載Appmark(http://appmark.example/get)，\n觀看完整內容，掌握即時動態資訊";
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareWords);
					sendIntent.setType("text/plain");
					mContext.startActivity(sendIntent);
				}
			});

			// top first
			if (item.isOntop()) {
				// When both are present, the image wins over the video. Each branch sets the
				// photo, player and timestamp visibilities, so a recycled row does not keep the
				// previous post's layout.
				if (content_image != null && !content_image.isEmpty()) {
					post_holder.tv_post_datetime.setVisibility(View.GONE);
					post_holder.rl_post_player.setVisibility(View.GONE);
					post_holder.iv_post_photo.setVisibility(View.VISIBLE);
					post_holder.iv_post_photo = (ImageView) ImageProcessor.setViewAspectRatio(mContext, post_holder.iv_post_photo, 1, 70);
					post_holder.pb_post_photo.setVisibility(View.VISIBLE);
					// Drops the tap handler left from the row's previous post, because the new
					// handler is attached only once this image has loaded.
					post_holder.iv_post_photo.setOnClickListener(null);

					final String finalContent_image = content_image;
					final PostItemHolder holder = post_holder;
					// The progress bar stays until Picasso reports back and is hidden on both
					// success and error. Only a successfully loaded image opens full screen on
					// tap; until then a tap opens nothing.
					Picasso.with(mContext).load(content_image).into(post_holder.iv_post_photo, new Callback() {
						@Override
						public void onSuccess() {
							holder.pb_post_photo.setVisibility(View.GONE);
							holder.iv_post_photo.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(mContext, ImageViewActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("POST_IMAGE", finalContent_image);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}
							});
						}

						@Override
						public void onError() {
							holder.pb_post_photo.setVisibility(View.GONE);
						}
					});

				} else if (content_video != null && !content_video.isEmpty()) {
					post_holder.tv_post_datetime.setVisibility(View.GONE);
					post_holder.rl_post_player.setVisibility(View.VISIBLE);
					post_holder.iv_post_photo.setVisibility(View.GONE);
					post_holder.yv_post_player = (ImageView) ImageProcessor.setViewAspectRatio(mContext, post_holder.yv_post_player, (float) 0.5625, 70);

					final String finalContent_video = content_video;
					// The video value is used as a YouTube video id, both for the thumbnail URL
					// and for the play intent.
					String youtube_thubail_url = "http://img.youtube.com/vi/" + finalContent_video + "/0.jpg";
					Log.d(TAG, "youtube_thubail_url: " + youtube_thubail_url);
					// The thumbnail loads without a callback; playback starts from the play
					// button, not from the thumbnail.
					Picasso.with(mContext).load(youtube_thubail_url).into(post_holder.yv_post_player);
					post_holder.btn_post_player.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(mContext, finalContent_video, false, false);
							mContext.startActivity(intent);
						}
					});
				} else {
					// With neither an image nor a video, the whole media area is hidden.
					post_holder.tv_post_datetime.setVisibility(View.GONE);
					post_holder.rl_post_player.setVisibility(View.GONE);
					post_holder.iv_post_photo.setVisibility(View.GONE);
				}

				// Top posts get a reddish title and normal posts a light blue one. The colour is
				// set in both branches so it overrides whatever a recycled row had.
				post_holder.tv_post_title.setTextColor(Color.rgb(193, 83, 67));
			} else {
				// Normal posts show the timestamp and the content layout; the top branch leaves
				// the content layout's visibility as it was.
				if (content_image != null && !content_image.isEmpty()) {
					post_holder.tv_post_datetime.setVisibility(View.VISIBLE);
					post_holder.ll_post_content.setVisibility(View.VISIBLE);
					post_holder.rl_post_player.setVisibility(View.GONE);
					post_holder.iv_post_photo.setVisibility(View.VISIBLE);
					post_holder.iv_post_photo = (ImageView) ImageProcessor.setViewAspectRatio(mContext, post_holder.iv_post_photo, 1, 70);
					post_holder.pb_post_photo.setVisibility(View.VISIBLE);
					post_holder.iv_post_photo.setOnClickListener(null);

					final String finalContent_image = content_image;
					final PostItemHolder holder = post_holder;
					Picasso.with(mContext).load(content_image).into(post_holder.iv_post_photo, new Callback() {
						@Override
						public void onSuccess() {
							holder.pb_post_photo.setVisibility(View.GONE);
							holder.iv_post_photo.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(mContext, ImageViewActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("POST_IMAGE", finalContent_image);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}
							});
						}

						@Override
						public void onError() {
							holder.pb_post_photo.setVisibility(View.GONE);
						}
					});

				} else if (content_video != null && !content_video.isEmpty()) {
					post_holder.tv_post_datetime.setVisibility(View.VISIBLE);
					post_holder.ll_post_content.setVisibility(View.VISIBLE);
					post_holder.rl_post_player.setVisibility(View.VISIBLE);
					post_holder.iv_post_photo.setVisibility(View.GONE);
					post_holder.yv_post_player = (ImageView) ImageProcessor.setViewAspectRatio(mContext, post_holder.yv_post_player, (float) 0.5625, 70);

					final String finalContent_video = content_video;
					String youtube_thubail_url = "http://img.youtube.com/vi/" + finalContent_video + "/0.jpg";
					Log.d(TAG, "youtube_thubail_url: " + youtube_thubail_url);
					Picasso.with(mContext).load(youtube_thubail_url).into(post_holder.yv_post_player);
					post_holder.btn_post_player.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(mContext, finalContent_video, false, false);
							mContext.startActivity(intent);
						}
					});
				} else {
					post_holder.tv_post_datetime.setVisibility(View.VISIBLE);
					post_holder.ll_post_content.setVisibility(View.VISIBLE);
					post_holder.rl_post_player.setVisibility(View.GONE);
					post_holder.iv_post_photo.setVisibility(View.GONE);
				}
				post_holder.tv_post_title.setTextColor(Color.rgb(163, 216, 222));
			}

			// action part
			if (content_link != null) {
				// A link wins over a QR code. The check is only for null, so an empty link still
				// shows the button, and a missing title yields just the arrow.
				post_holder.rl_post_action.setVisibility(View.VISIBLE);
				post_holder.tv_post_action.setText(generateLinkText(content_link_title));
				final String finalContent_link = content_link;
				post_holder.btn_post_action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openLink(mContext, finalContent_link);
					}
				});
			} else if (content_has_qrcode) {
				post_holder.rl_post_action.setVisibility(View.VISIBLE);
				post_holder.tv_post_action.setText(generateLinkText(content_qrcode_title));
				post_holder.btn_post_action.setOnClickListener(new View.OnClickListener() {
					//通过点击事件打开扫一扫界面
					@Override
					public void onClick(View v) {
						// Starts the scanner through the ZXing integrator from the hosting
						// Activity; the scan result comes back to that Activity's
						// onActivityResult.
						IntentIntegrator intentIntegrator = new IntentIntegrator((Activity) mContext);
						intentIntegrator.initiateScan();
					}
				});
			} else {
				post_holder.rl_post_action.setVisibility(View.GONE);
			}

			// Formats the creation time as month/day hour:minute in the default locale, for
			// example 03/07 14:05, and frames it with lines. Top posts set this text too but keep
			// the view hidden.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
			post_holder.tv_post_datetime.setText(generateDateTimeText(sdf.format(item.getCreatedTime())));
		} catch (Exception err) {
			Log.e(TAG, "Exception" + err);
		}

		return row;
	}

	/**
	 * Frames the text with seven heavy line characters on each side.
	 */
	private String generateDateTimeText(String text) {
		return "━━━━━━━" + text + "━━━━━━━";
	}

	/**
	 * Appends an arrow after the given title; a missing title leaves the arrow alone.
	 */
	private String generateLinkText(String text) {
		return (text == null ? "" : text) + "↗";
	}

	/**
	 * Caches a post row's views in the row's tag; the image fields are reassigned with whatever
	 * setViewAspectRatio returns.
	 */
	private static class PostItemHolder {
		TextView tv_post_title;
		TextView tv_post_message;
		ImageView iv_post_photo;
		ImageView yv_post_player;
		TextView tv_post_action;
		TextView tv_post_datetime;
		RelativeLayout btn_post_action;
		ImageButton btn_post_player;
		RelativeLayout rl_post_action;
		RelativeLayout rl_post_player;
		ProgressBar pb_post_photo;
		LinearLayout ll_post_content;
		ImageButton btn_share_post;
	}

	/**
	 * Opens a post's link. A comgooglemaps:// link opens as geo:0,0…, or in the web maps when no app
	 * handles geo:.
	 */
	public static void openLink(Context context, String link) {
		try {
			boolean isIntentSafe = false;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (link.startsWith("comgooglemaps://")) {
				intent.setData(Uri.parse(link.replace("comgooglemaps://", "geo:0,0")));
				List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
				// The geo: form is kept only if at least one activity can take the intent.
				isIntentSafe = activities.size() > 0;
				// fall back to the web maps when no app handles geo:
				if (!isIntentSafe) {
					intent.setData(Uri.parse(link.replace("comgooglemaps://", "https://www.google.com.tw/maps")));
				}
			} else {
				intent.setData(Uri.parse(link));
			}
			// Any failure, such as a null link or no app for the URI, is logged, and the tap then
			// does nothing.
			context.startActivity(intent);
		} catch (Exception err) {
			Log.e(TAG, "Exception", err);
		}
	}
}
