/*
 * Shows one post, either passed whole in the intent or fetched by its id from the REST service
 * before the screen is filled. initiation finds the post and initView lays it out. initView
 * reduces the post's contents to the last value of each type, then prefers an image over a video
 * for the media area and a link over a QR scan for the action button. A scan's text returns
 * through onActivityResult and is opened as a URI. onNewIntent runs the same setup again with the
 * new intent.
 */
package com.dorrorio.two;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeIntents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dorrorio.two.controller.ImageProcessor;
import com.dorrorio.two.controller.NetworkMornitor;
import com.dorrorio.two.controller.ParseUtility;
import com.dorrorio.two.dto.ContentDto;
import com.dorrorio.two.dto.InputPostDto;
import com.dorrorio.two.dto.PostDto;
import com.dorrorio.two.dto.ResultDto;
import com.dorrorio.two.restClient.EventRestClient;
import com.dorrorio.two.view.adapter.PostListAdapter;
import com.parse.Parse;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SinglePostActivity extends FragmentActivity {
	public static final String TAG = "SinglePostActivity";
	public static final String POST = "post";
	public static final String POST_ID = "postId";
	public static final String TITLE = "title";
	public static final String LINK = "link";

	ImageButton mBtnActionBarBack;
	TextView mTvActionBarTitle;
	TextView mTvPostDateTime;
	TextView mTvPostTitle;

	TextView mTvPostMessage;
	TextView mTvPostAction;
	LinearLayout mBtnPostAction;
	RelativeLayout mRlPostAction;

	/**
	 * Shows the video's thumbnail. The play button above it starts playback.
	 */
	ImageView mYvPostPlayer;
	ImageButton mBtnPostPlayer;
	RelativeLayout mRlPostPlayer;

	ImageView mIvPostPhoto;
	ProgressBar mPbPostPhoto;

	LinearLayout mLlPostContent;

	/**
	 * The post on screen. It is set from the extras or by the fetch callback, and initView reads
	 * it.
	 */
	PostDto mPost;

	private TextView mTvLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_post);

		// Parse is initialized on its own thread so onCreate does not block on it. Nothing in this
		// class joins that thread.
		Thread myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Parse.initialize(SinglePostActivity.this,
						"YOUR_PARSE_APPLICATION_ID",
						"YOUR_PARSE_CLIENT_KEY");
			}
		});
		myThread.start();

		initiation();
	}

	/**
	 * Called from onCreate and again from onNewIntent. Each call looks up the views, sets the
	 * listeners again and takes mPost from the current intent.
	 */
	private void initiation() {
		mBtnActionBarBack = (ImageButton) findViewById(R.id.mBtnActionBarBack);
		mTvActionBarTitle = (TextView) findViewById(R.id.mTvActionBarTitle);
		mTvPostDateTime = (TextView) findViewById(R.id.mTvPostDateTime);
		mTvPostTitle = (TextView) findViewById(R.id.mTvPostTitle);
		mTvPostMessage = (TextView) findViewById(R.id.mTvPostMessage);
		mTvPostAction = (TextView) findViewById(R.id.mTvPostAction);
		mBtnPostAction = (LinearLayout) findViewById(R.id.mBtnPostAction);
		mYvPostPlayer = (ImageView) findViewById(R.id.mYvPostPlayer);
		mLlPostContent = (LinearLayout) findViewById(R.id.mLlPostContent);
		mIvPostPhoto = (ImageView) findViewById(R.id.mIvPostPhoto);
		mRlPostAction = (RelativeLayout) findViewById(R.id.mRlPostAction);
		mBtnPostPlayer = (ImageButton) findViewById(R.id.mBtnPostPlayer);
		mRlPostPlayer = (RelativeLayout) findViewById(R.id.mRlPostPlayer);
		mPbPostPhoto = (ProgressBar) findViewById(R.id.mPbPostPhoto);
		mTvLoading = (TextView) findViewById(R.id.mTvLoading);

		mBtnActionBarBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// A whole post in the extras is shown at once. The post id is looked at only when no post
		// is given.
		mPost = (PostDto) getIntent().getExtras()
				.getSerializable(SinglePostActivity.POST);
		if (mPost == null) {
			String post_id = (String) getIntent().getExtras()
					.getSerializable(SinglePostActivity.POST_ID);
			// A null or empty id starts no fetch, so the screen keeps its layout defaults.
			if (post_id != null && !post_id.isEmpty()) {
				mTvLoading.setVisibility(View.VISIBLE);

				// The request names this installation and the wanted post.
				InputPostDto input = new InputPostDto();
				input.setInstallation(ParseUtility.getInputInstallation(this)
						.getInstallation());
				input.setPost(post_id);

				EventRestClient
						.getEventService(this)
						.getPostById(input, new retrofit.Callback<ResultDto<PostDto>>() {
							// mPost must be set before initView, which reads it. The loading text
							// is hidden only after the views are filled.
							@Override
							public void success(ResultDto<PostDto> resultDto,
									Response response) {
								Log.d(TAG, "Response: " + response);
								mPost = resultDto.getResult();
								initView();
								mTvLoading.setVisibility(View.GONE);
							}

							// On failure only the loading text goes away. No post is shown.
							@Override
							public void failure(RetrofitError error) {
								Log.d(TAG, "Response: " + error);
								mTvLoading.setVisibility(View.GONE);
							}

						}, null);
			}
		} else {
			initView();
		}

	}

	/**
	 * Needs a non-null mPost with a date and a contents list.
	 */
	private void initView() {
		mTvActionBarTitle.setText(mPost.getTitle());

		// Month, day and 24-hour time with no year. For example, 5 March at 14:07 shows as "03-05
		// 14:07".
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		mTvPostDateTime.setText(sdf.format(mPost.getLastUpdated()));

		String content_text = null;
		String content_image = null;
		String content_video = null;
		String content_link = null;
		String content_link_title = null;
		boolean content_has_qrcode = false;
		String content_qrcode_title = null;
		// Each type keeps only its last part, so of two TEXT parts the second one's value wins.
		// Parts with a null type are skipped.
		for (ContentDto content : mPost.getContents()) {
			if (content.getType() != null) {
				switch (content.getType()) {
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
				// A QR code part gives only a title and a flag. Its value is not read.
				case QRCODE:
					content_has_qrcode = true;
					content_qrcode_title = content.getTitle();
					break;
				default:
					break;
				}
			}
		}

		mTvPostTitle.setText(mPost.getTitle());
		mTvPostMessage.setText(content_text);

		// An image wins over a video. With neither, the content block shows the message text
		// alone.
		if (content_image != null && !content_image.isEmpty()) {
			Log.d(TAG, "case 1");
			mLlPostContent.setVisibility(View.VISIBLE);
			mRlPostPlayer.setVisibility(View.GONE);
			mIvPostPhoto.setVisibility(View.VISIBLE);
			// The width is the screen width less 70dp, and the height equals the width. For
			// example, 1080 px at density 3 gives 1080 - 210 = 870 px square.
			mIvPostPhoto = (ImageView) ImageProcessor.setViewAspectRatio(this,
					mIvPostPhoto, 1, 70);
			mPbPostPhoto.setVisibility(View.VISIBLE);
			final String finalContent_image = content_image;
			Picasso.with(this).load(content_image)
					.into(mIvPostPhoto, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							mPbPostPhoto.setVisibility(View.GONE);
							// The tap to open the full image is set only once the image has
							// loaded. On error the spinner just goes away.
							mIvPostPhoto
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Intent intent = new Intent(
													SinglePostActivity.this,
													ImageViewActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString(
													"POST_IMAGE",
													finalContent_image);
											intent.putExtras(bundle);
											startActivity(intent);
										}
									});
						}

						@Override
						public void onError() {
							mPbPostPhoto.setVisibility(View.GONE);
						}
					});
		} else {
			if (content_video != null && !content_video.isEmpty()) {
				Log.d(TAG, "case 2");
				mLlPostContent.setVisibility(View.VISIBLE);
				mRlPostPlayer.setVisibility(View.VISIBLE);
				mIvPostPhoto.setVisibility(View.GONE);

				// A ratio of 0.5625 is 9/16, so the frame is 16:9. At 870 px wide it is 489 px
				// tall.
				mYvPostPlayer = (ImageView) ImageProcessor.setViewAspectRatio(
						this, mYvPostPlayer, (float) 0.5625, 70);

				final String finalContent_video = content_video;
				// The video value is used as a YouTube video id in the thumbnail path.
				String youtube_thubail_url = "http://img.youtube.com/vi/"
						+ finalContent_video + "/0.jpg";
				Log.d(TAG, "youtube_thubail_url: " + youtube_thubail_url);
				Picasso.with(this).load(youtube_thubail_url)
						.into(mYvPostPlayer);

				mBtnPostPlayer.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Plays the video through the YouTube intents helper, neither forced to
						// full screen nor closing when the video ends.
						Intent intent = YouTubeIntents
								.createPlayVideoIntentWithOptions(
										SinglePostActivity.this,
										finalContent_video, false, false);

						startActivity(intent);
					}
				});
			} else {
				Log.d(TAG, "case 3");
				mLlPostContent.setVisibility(View.VISIBLE);
				mRlPostPlayer.setVisibility(View.GONE);
				mIvPostPhoto.setVisibility(View.GONE);
			}
		}

		// A link wins over a QR code when both are present. Unlike the media checks, an empty link
		// string still shows the button.
		if (content_link != null) {
			mRlPostAction.setVisibility(View.VISIBLE);
			mTvPostAction.setText(content_link_title);

			final String finalContent_link = content_link;
			mBtnPostAction.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PostListAdapter.openLink(SinglePostActivity.this, finalContent_link);
				}
			});
		} else {
			// The button starts a barcode scan. Its result comes back to onActivityResult under
			// the integrator's request code.
			if (content_has_qrcode) {
				mRlPostAction.setVisibility(View.VISIBLE);
				mTvPostAction.setText(content_qrcode_title);

				mBtnPostAction.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						IntentIntegrator intentIntegrator = new IntentIntegrator(
								SinglePostActivity.this);
						intentIntegrator.initiateScan();
					}
				});
			} else {
				// With neither a link nor a QR code, the action row is hidden.
				mRlPostAction.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent must come first, because initiation reads getIntent(). Without it the previous
		// post would be shown again.
		this.setIntent(intent);
		initiation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		Log.d(TAG, "REQUEST_CODE: " + requestCode);
		// Only the scanner's request code is handled. Other results are ignored, and scanResult is
		// read only when the scan returned RESULT_OK.
		switch (requestCode) {
		// request code used by the barcode scanner integration
		case IntentIntegrator.REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				String content = scanResult.getContents();
				Log.d(TAG, "content: " + content);
				// A scan with no text opens nothing. Otherwise the text is parsed as a URI for any
				// app that handles VIEW. If no app does, the error is logged and the screen stays.
				if (content != null) {
					Intent intent_external = new Intent(
							"android.intent.action.VIEW");
					intent_external.setData(Uri.parse(content));
					try {
						startActivity(intent_external);
					} catch (ActivityNotFoundException err) {
						Log.e(TAG, "No activity for: " + content, err);
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.d(TAG, "user cancel operation");
			} else {
				Log.d(TAG, "Unexpected error");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with register in onResume, so the monitor listens only while this screen is in
		// the foreground.
		NetworkMornitor.getInstance(this).unregister();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The log records the value register returns.
		Log.d(TAG, "***************network: "
				+ NetworkMornitor.getInstance(this).register());
	}
}
