/*
 * Shows one group content item in one of three forms, chosen by the item's type: a link opens in
 * an embedded WebView, an image is fetched into an ImageView with a caption, and text is shown
 * alone. The item arrives as a serialized argument. It is read in onCreate and rendered in
 * onCreateView, so the arguments must be set before onCreate runs. The WebView client keeps
 * followed links inside the page, and the cookie setup in onActivityCreated lets those pages keep
 * cookies. For images, a tap on the loaded picture opens it in a separate fragment added on the
 * back stack.
 */
package com.dorrorio.qafv2.view.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrorio.qafv2.R;
import com.dorrorio.qafv2.controller.ImageProcessor;
import com.dorrorio.qafv2.dto.ContentType;
import com.dorrorio.qafv2.dto.GroupContentDto;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class GroupContentFragment extends Fragment {
    public static final String TAG = "GroupContentFragment";
    /**
     * Argument key for the GroupContentDto; GroupFragment uses the same string when it puts the
     * content into the extras that start GroupContentActivity.
     */
    private static final String GROUP_CONTENT = "group_content";
    private OnFragmentInteractionListener mListener;
    private GroupContentDto mGroupContent;
    private LinearLayout mLlGroupContent;
    private ImageView mIvGroupContentImage;
    private TextView mIvGroupContentText;
    private ProgressBar mProgressBar;
    private ProgressBar mPbGroupContentImage;
    private WebView mWebView;
    /**
     * Read by newInstance to choose between building a fresh fragment and returning this shared
     * one.
     */
    private static GroupContentFragment mFragment = null;

    /**
     * When mFragment is null, a new fragment is created and given args; otherwise the stored
     * instance is returned and args is not applied to it.
     */
    public static GroupContentFragment newInstance(Bundle args) {
        GroupContentFragment fragment = null;
        if (mFragment == null) {
            fragment = new GroupContentFragment();
            fragment.setArguments(args);
        } else {
            fragment = mFragment;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding a GroupContentDto under GROUP_CONTENT. With no arguments,
        // getArguments() is null and this throws; if the key is absent, mGroupContent stays null
        // and onCreateView shows an empty layout.
        mGroupContent = (GroupContentDto) getArguments().getSerializable(GROUP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_content, container, false);
        mIvGroupContentImage = (ImageView) rootView.findViewById(R.id.mIvGroupContentImage);
        mIvGroupContentText = (TextView) rootView.findViewById(R.id.mIvGroupContentText);
        mLlGroupContent = (LinearLayout) rootView.findViewById(R.id.mLlGroupContent);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.mProgressBar);
        mPbGroupContentImage = (ProgressBar) rootView.findViewById(R.id.mPbGroupContentImage);
        mWebView = (WebView) rootView.findViewById(R.id.mWebView);
        // A null item skips all rendering, so every view keeps its layout-defined visibility.
        if (mGroupContent != null) {
            // Any exception while setting up a branch, including a null type making equals throw,
            // is logged and the partly set up root view is still returned.
            try {
                if (mGroupContent.getType().equals(ContentType.LINK)) {
                    mWebView.setVisibility(View.VISIBLE);
                    // Installs the field-level client, so links followed inside the page stay in
                    // this WebView and drive mProgressBar.
                    mWebView.setWebViewClient(mWebViewClient);
                    mWebView.setWebChromeClient(new WebChromeClient());
                    WebSettings webSettings = mWebView.getSettings();
                    webSettings.setSupportZoom(true);
                    webSettings.setBuiltInZoomControls(true);
                    webSettings.setDisplayZoomControls(false);
                    webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                    webSettings.setAppCacheEnabled(true);
                    webSettings.setAllowContentAccess(true);
                    webSettings.setDomStorageEnabled(true);
                    // enable Flash plug in if available
                    webSettings.setPluginState(WebSettings.PluginState.ON);
                    webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                    // For LINK items the item's value is the page URL.
                    mWebView.loadUrl(mGroupContent.getValue());
                    Log.d(TAG, "==================");
                } else if (mGroupContent.getType().equals(ContentType.IMAGE)) {
                    Log.d(TAG, " Group content image type");
                    mLlGroupContent.setVisibility(View.VISIBLE);
                    mIvGroupContentText.setText(mGroupContent.getText());
                    // The activity is needed both to size the image and as Picasso's context, so a
                    // detached fragment skips the image load but keeps the caption.
                    if (getActivity() != null) {
                        if (mGroupContent.getValue() != null && !mGroupContent.getValue().isEmpty()) {
                            // keep the image at a 16:9 aspect ratio
                            mIvGroupContentImage = ((ImageView) ImageProcessor.setViewAspectRatio(getActivity(), mIvGroupContentImage, 0.5625f, 70));
                            Log.d(TAG, "mGroupContent.getValue(): " + mGroupContent.getValue());
                            // Stays visible until Picasso reports success or error, and is hidden
                            // in both callbacks.
                            mPbGroupContentImage.setVisibility(View.VISIBLE);
                            Picasso.with(getActivity()).
                                    load(mGroupContent.getValue()).
                                    into(mIvGroupContentImage, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            mPbGroupContentImage.setVisibility(View.GONE);
                                            // The tap handler is attached only after a successful
                                            // load, so a failed or pending image does not open the
                                            // viewer; the drawable passed on is whatever Picasso
                                            // placed into the view.
                                            mIvGroupContentImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The viewer is added on top in R.id.container
                                                    // rather than replacing it, and the back stack entry
                                                    // named "image" lets Back remove it again.
                                                    getActivity().getSupportFragmentManager().beginTransaction()
                                                            .add(R.id.container, ShowImageFragment.newInstance(mIvGroupContentImage.getDrawable()))
                                                            .addToBackStack("image")
                                                            .commit();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError() {
                                            mPbGroupContentImage.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    }
                } else if (mGroupContent.getType().equals(ContentType.TEXT)) {
                    Log.d(TAG, " Group content Text type");
                    mLlGroupContent.setVisibility(View.VISIBLE);
                    // TEXT items use the same caption container as images but leave the image view
                    // untouched.
                    mIvGroupContentText.setText(mGroupContent.getText());
                } else {
                    Log.e(TAG, "unknown type");
                }
            } catch (Exception err) {
                Log.e(TAG, "Exception", err);
            }
        }
        return rootView;
    }

    /**
     * Created with the fragment, before onCreateView, but its page callbacks use mProgressBar,
     * which only exists once the view has been inflated.
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every navigated URL in the same view and returns true, so the system does not
            // hand the URL to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; a failed cast is rethrown with a
            // message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it is no longer attached to.
        mListener = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CookieManager mCookieManager = CookieManager.getInstance();
        CookieManager.getInstance().setAcceptCookie(true);
        // CookieSyncManager.getInstance throws unless createInstance has run first, so this line
        // must precede startSync below.
        CookieSyncManager.createInstance(getActivity());
        mCookieManager.setAcceptCookie(true);
        mCookieManager.acceptCookie();
        // Starts syncing cookies accepted by the WebView to persistent storage.
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Contract the host activity must fulfil for onAttach to succeed; it takes a single action
     * string.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String action);
    }

}
