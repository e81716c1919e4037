/*
 * Shows one image in a fragment that dims the activity window behind it, and removes itself when
 * its cancel button is pressed.
 */
package com.dorrorio.qafv2.view.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorrorio.qafv2.R;

/**
 * Show image
 */
public class ShowImageFragment extends Fragment {


    /**
     * Held only in this field, not in the arguments bundle, so an instance made by the no-argument
     * constructor has it null.
     */
    private Object mImage;

    public ShowImageFragment( ) {
    }

    public static ShowImageFragment newInstance( Object image ) {
        ShowImageFragment showImageFragment = new ShowImageFragment();

        showImageFragment.mImage = image;
        return showImageFragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedState ) {

        View rootView = inflater.inflate(
                R.layout.layout_notification_show_image, container, false );

        // Sets the dim flag on the hosting activity's window, not on this fragment's view.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND );

        // Any other type, null included, leaves the image view as the layout inflated it.
        if ( mImage instanceof Drawable ) {
            ImageView imageNotification =
                    (ImageView) rootView.findViewById( R.id.notification_image );
            imageNotification.setImageDrawable( (Drawable) mImage );
        }

        View btn = rootView.findViewById( R.id.btn_cancel );
        btn.setOnClickListener(
            new View.OnClickListener( ) {
                @Override
                public void onClick( View view ) {
                    // Removes this fragment, then pops the back stack, which also reverses the
                    // transaction that added it if that transaction was put on the stack.
                    getActivity().getSupportFragmentManager( ).
                            beginTransaction( ).
                            remove(ShowImageFragment.this ).commit();
                    getActivity().getSupportFragmentManager().
                            popBackStack();
                }
            } );

        return rootView;
    }
}
