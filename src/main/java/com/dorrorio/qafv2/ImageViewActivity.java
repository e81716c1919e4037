/*
 * Full-screen viewer for one image: it loads the URL passed as the "POST_IMAGE" extra into a
 * ScalableImageView, and the cancel button closes the activity.
 */
package com.dorrorio.qafv2;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;

import com.dorrorio.qafv2.view.custom.ScalableImageView;
import com.squareup.picasso.Picasso;

public class ImageViewActivity extends ActionBarActivity {


    ImageButton mBtnCancel;
    String mPostImageUrl;
    ScalableImageView mIvPost;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        // The launching intent must carry extras, or this line throws. If the key is missing, the
        // URL is null.
        mPostImageUrl = getIntent().getExtras().getString("POST_IMAGE");
        mBtnCancel = (ImageButton) findViewById(R.id.mBtnCancel);
        mIvPost = (ScalableImageView) findViewById(R.id.mIvPost);

        // Picasso loads the image asynchronously, so onCreate returns before the image appears.
        Picasso.with(this)
                .load(mPostImageUrl)
                .into(mIvPost);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


}
