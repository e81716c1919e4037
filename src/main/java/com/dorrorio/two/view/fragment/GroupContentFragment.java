/*
 * Shows one piece of group content from the fragment arguments, choosing the display by its
 * ContentType. LINK content loads its value as a URL in a WebView with zoom, JavaScript, DOM
 * storage and caching on, and mWebViewClient keeps navigation inside that view while toggling the
 * page progress bar. IMAGE content shows the text and loads the value with Picasso; once the image
 * has loaded, a click opens ShowImageFragment over the container. TEXT content shows only the
 * text. The host activity must implement OnFragmentInteractionListener, and cookie acceptance is
 * set up once the activity exists.
 */
package com.dorrorio.two.view.fragment;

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

import com.dorrorio.two.R;
import com.dorrorio.two.controller.ImageProcessor;
import com.dorrorio.two.dto.ContentType;
import com.dorrorio.two.dto.GroupContentDto;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class GroupContentFragment extends Fragment {

    /**
     * Argument key under which onCreate reads the content object.
     */
    private static final String GROUP_CONTENT = "group_content";

    public static final String TAG = "GroupContentFragment";

    private OnFragmentInteractionListener mListener;
    private GroupContentDto mGroupContent;
    private ImageView mIvGroupContentImage;
    private LinearLayout mLlGroupContent;
    private TextView mIvGroupContentText;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private ProgressBar mPbGroupContentImage;

    /**
     * Instance that newInstance returns in place of a new one whenever it is set.
     */
    private static GroupContentFragment mFragment = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GroupContentFragment.
     */
    public static GroupContentFragment newInstance(Bundle args) {

        GroupContentFragment fragment = null;

        // When mFragment is set it is returned unchanged and args are not applied. Otherwise a new
        // fragment receives args, which must not be null because onCreate reads from them.
        if(mFragment == null){

            fragment = new GroupContentFragment();
            fragment.setArguments(args);

        }else {

            fragment = mFragment;
        }

        return fragment;
    }

    public GroupContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A bundle without this key leaves mGroupContent null, and onCreateView then skips all
        // content setup.
        mGroupContent = (GroupContentDto) getArguments().getSerializable(GROUP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_group_content, container, false);

        mIvGroupContentImage = (ImageView)rootView.findViewById(R.id.mIvGroupContentImage);
        mIvGroupContentText = (TextView)rootView.findViewById(R.id.mIvGroupContentText);
        mLlGroupContent = (LinearLayout)rootView.findViewById(R.id.mLlGroupContent);
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.mProgressBar);
        mPbGroupContentImage = (ProgressBar)rootView.findViewById(R.id.mPbGroupContentImage);

        mWebView = (WebView)rootView.findViewById(R.id.mWebView);

        if(mGroupContent != null ){

            try{

                // A null type throws here; the catch below logs it and the root view is still
                // returned.
                if(mGroupContent.getType().equals(ContentType.LINK)){


                    mWebView.setVisibility(View.VISIBLE);

                    // The client is set before loadUrl so the first page load already drives the
                    // progress bar.
                    mWebView.setWebViewClient(mWebViewClient);
                    mWebView.setWebChromeClient(new WebChromeClient());

                    WebSettings webSettings = mWebView.getSettings();

                    webSettings.setSupportZoom(true);
                    webSettings.setBuiltInZoomControls(true);
                    webSettings.setDisplayZoomControls(false);
                    webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

                    webSettings.setJavaScriptEnabled(true); //Enabling javascript
                    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); //Enabling high render priority

                    webSettings.setAppCacheEnabled(true); //Enabling cache
                    webSettings.setAllowContentAccess(true);
                    webSettings.setDomStorageEnabled(true);

                    webSettings.setPluginState(WebSettings.PluginState.ON); //Turning on plugins
                    // The later call wins, so plugins end up in ON_DEMAND mode.
                    webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

                    mWebView.loadUrl(mGroupContent.getValue());

                    Log.d(TAG, "==================");

                }else if(mGroupContent.getType().equals(ContentType.IMAGE)){

                    Log.d(TAG, " Group content image type");

                    mLlGroupContent.setVisibility(View.VISIBLE);
                    mIvGroupContentText.setText(mGroupContent.getText());

                    // The image is loaded only while attached and when the value is non-empty;
                    // otherwise just the text is shown.
                    if(getActivity() != null && mGroupContent.getValue() != null &&  !mGroupContent.getValue().isEmpty()){

                        // The view is replaced by what the helper returns, and that returned view
                        // is the one Picasso fills and the click opens.
                        mIvGroupContentImage = (ImageView) ImageProcessor.setViewAspectRatio(
                                getActivity(), mIvGroupContentImage, (float) 0.5625, 70);

                        Log.d(TAG, "mGroupContent.getValue(): " + mGroupContent.getValue());

                        // The image spinner stays visible until Picasso reports either success or
                        // error.
                        mPbGroupContentImage.setVisibility(View.VISIBLE);

                        Picasso.with(getActivity())
                                .load(mGroupContent.getValue())
                                .into(mIvGroupContentImage, new Callback() {

                                    @Override
                                    public void onSuccess() {

                                        mPbGroupContentImage.setVisibility(View.GONE);

                                        // The click is wired only after a successful load, so the
                                        // full view always gets a loaded drawable; after an error
                                        // the image stays unclickable.
                                        mIvGroupContentImage.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                // Added on top of the container under the back-stack
                                                // name "image", so Back removes it and returns to
                                                // this content.
                                                getActivity()
                                                        .getSupportFragmentManager()
                                                        .beginTransaction()
                                                        .add(R.id.container,
                                                                ShowImageFragment.newInstance(mIvGroupContentImage.getDrawable()))
                                                        .addToBackStack("image").commit();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError() {
                                        mPbGroupContentImage.setVisibility(View.GONE);
                                    }
                                });

                    }

                }else if(mGroupContent.getType().equals(ContentType.TEXT)){

                    Log.d(TAG, " Group content Text type");

                    mLlGroupContent.setVisibility(View.VISIBLE);
                    mIvGroupContentText.setText(mGroupContent.getText());

                }else {

                    // An unrecognized type is only logged, and nothing is made visible.
                    Log.e(TAG, "unknown type");
                }

            } catch (Exception err) {
                Log.e(TAG, "Exception",
                        err);
            }
        }

        return rootView;
    }

    WebViewClient mWebViewClient = new WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading in the same view and returning true keeps navigation inside the WebView
            // instead of handing the URL to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each page load, including followed links, shows the progress bar until
            // onPageFinished hides it.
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
            // A host that does not implement the listener fails at attach time, with a message
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is dropped on detach so the fragment does not keep the old activity.
        mListener = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CookieManager cookieManager = CookieManager.getInstance();

        CookieManager.getInstance().setAcceptCookie(true);
        // Enable saving cookies to internal storage
        CookieSyncManager.createInstance(getActivity());
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();
        CookieSyncManager.getInstance().startSync();
    }

    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(String data);
    }

}
