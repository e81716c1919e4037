/*
 * Shows one post image full screen. The URL from the "POST_IMAGE" extra is loaded by Picasso into
 * a ScalableImageView, and a cancel button finishes the activity.
 */
package com.dorrorio.two;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;

import com.flurry.android.FlurryAgent;
import com.dorrorio.two.view.custom.ScalableImageView;
import com.squareup.picasso.Picasso;

public class ImageViewActivity extends ActionBarActivity {
	ImageButton mBtnCancel;
	ScalableImageView mIvPost;
	String mPostImageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);

		mPostImageUrl = getIntent().getExtras().getString("POST_IMAGE");
		mBtnCancel = (ImageButton) findViewById(R.id.mBtnCancel);
		mIvPost = (ScalableImageView) findViewById(R.id.mIvPost);
		// Picasso loads asynchronously, so the view stays empty until the image arrives.
		Picasso.with(this).load(mPostImageUrl).into(mIvPost);

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageViewActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including a return from another screen, is reported to Flurry as a page
		// view.
		FlurryAgent.onPageView();
	}
}
