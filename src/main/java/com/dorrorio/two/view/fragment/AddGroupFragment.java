/*
 * Looks up a group by the text typed in the action-bar field, adds it, and closes the host
 * activity with the group as its result. Pressing Done starts the loading indicator and sends a
 * getGroup request answered by mGetGroupCallback. A match that LocalGroupManager already stores
 * finishes at once; otherwise postAddGroup registers it, and on success the group is appended to
 * the stored list before finishing. mIsHandlingActionDone blocks further Done presses until a
 * callback path clears it, and every path that clears it also calls finishLoading.
 */
package com.dorrorio.two.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrorio.two.R;
import com.dorrorio.two.controller.LocalGroupManager;
import com.dorrorio.two.controller.ParseUtility;
import com.dorrorio.two.dto.GroupDto;
import com.dorrorio.two.dto.ResultsDto;
import com.dorrorio.two.restClient.EventRestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class AddGroupFragment extends Fragment {
    public static final String TAG = "AddGroupFragment";
    /**
     * Extras key under which the chosen group is put in the result Intent.
     */
    public static final String GROUP = "group";

    EditText mEtActionBarEditField;
    ImageButton mBtnActionBarClear;
    Button mBtnActionBarCancel;
    TextView mTvTip;
    InputMethodManager imgr;
    // Animation
    Animation mAnimation;
    View mProgressLinear;
    /**
     * Set when a lookup is sent and cleared when its callbacks finish, so Done presses during a
     * pending request are ignored.
     */
    private boolean mIsHandlingActionDone = false;

    public AddGroupFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_group, container, false);

        mEtActionBarEditField = (EditText) view.findViewById(R.id.mEtActionBarEditField);
        mBtnActionBarClear = (ImageButton) view.findViewById(R.id.mBtnActionBarClear);
        mBtnActionBarCancel = (Button) view.findViewById(R.id.mBtnActionBarCancel);

        mProgressLinear = view.findViewById(R.id.progressLinear);
        mTvTip = (TextView) view.findViewById(R.id.mTvTip);

        // The tip depends on whether any groups are stored yet; see getStatusTip.
        mTvTip.setText(getStatusTip());

        mEtActionBarEditField.requestFocus();

        mBtnActionBarClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mEtActionBarEditField.setText("");

            }
        });

        mBtnActionBarCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The keyboard is hidden before leaving so it does not stay open over the next
                // screen.
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                        );

                // With no fragment on the back stack there is nothing to return to, so the whole
                // activity closes; otherwise only this fragment is popped.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }

            }
        });

        mEtActionBarEditField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; any other action returns false so the system
                // handles it as usual.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    try {
                        if (!mIsHandlingActionDone) {
                            mIsHandlingActionDone = true;
                            startLoading();
                            // The typed text is sent as the lookup value, and the request's
                            // outcome arrives in mGetGroupCallback.
                            EventRestClient
                                    .getEventServiceTwo(getActivity())
                                    .getGroup(
                                    v.getText().toString(),
                                    mGetGroupCallback
                                    );
                        }
                    } catch (Exception err) {
                        Log.e(TAG, "onEditorAction", err);
                    }
                }
                return handled;
            }

        });

        mEtActionBarEditField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged " + s.length());
                // The clear button is shown only while the field holds text, so an empty field has
                // nothing to clear.
                if (s.length() > 0) {
                    mBtnActionBarClear.setVisibility(View.VISIBLE);
                } else {
                    mBtnActionBarClear.setVisibility(View.GONE);
                }
            }

        });

        return view;
    }

    /**
     * Created as a field initializer, so it already exists before the view is built and before any
     * Done press can use it.
     */
    Callback mGetGroupCallback = new Callback<ResultsDto<GroupDto>>() {

        @Override
        public void success(final ResultsDto<GroupDto> groupDtoResultsDto, Response response) {

            // An empty result list counts as no match and leads to the error dialog in the else
            // branch.
            if (!groupDtoResultsDto.getResult().isEmpty()) {

                // Only the first match is used; any further entries are ignored.
                final GroupDto result = groupDtoResultsDto.getResult().get(0);

                // The stored list is read now, before the add request, and the new group is
                // appended to this snapshot once that request succeeds.
                final ResultsDto<GroupDto> localGroups = LocalGroupManager.getmInstance(
                        getActivity()).getAddedGroups();

                // A group already stored locally skips the server registration and returns
                // directly as the result.
                if (LocalGroupManager.getmInstance(getActivity()).isGroupExisted(result)) {

                    finishForResult(result);
                    finishLoading();
                    mIsHandlingActionDone = false;

                } else {

                    // Registers the group against this installation; the activity closes whether
                    // this succeeds or fails.
                    EventRestClient.getEventServiceTwo(getActivity()).postAddGroup(
                            ParseUtility.getInputInstallation(getActivity()),
                            result,
                            new Callback<Object>() {

                                @Override
                                public void success(Object o, Response response) {

                                    Log.d(TAG,
                                            "postAddGroup success");
                                    List<GroupDto> list;
                                    // With no stored groups yet, the saved list holds only the new
                                    // group.
                                    if (localGroups == null) {
                                        list = new ArrayList<GroupDto>();
                                    } else {
                                        list = localGroups.getResult();
                                    }
                                    list.add(result);
                                    // The response wrapper is reused to carry the merged list into
                                    // saveAddedGroups; with two stored groups the saved result
                                    // becomes those two plus the new one.
                                    groupDtoResultsDto.setResult(list);
                                    LocalGroupManager.getmInstance(getActivity()).saveAddedGroups(
                                            groupDtoResultsDto
                                            );

                                            finishForResult(result);

                                    finishLoading();
                                    mIsHandlingActionDone = false;

                                }

                                @Override
                                public void failure(RetrofitError error) {

                                    Log.e(TAG, "postAddGroup Callback: " + error);

                                    // The activity, if the fragment is still attached, closes
                                    // with no result set. The loading reset below still runs on
                                    // the finishing fragment.
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                    finishLoading();
                                    mIsHandlingActionDone = false;
                                }
                            }
                            );

                }

            } else {

                showPasswordErrorDialog();
                finishLoading();
                mIsHandlingActionDone = false;

            }
        }

        @Override
        public void failure(RetrofitError error) {

            Log.e(TAG, "mGetGroupCallback", error);

            String text;
            JSONObject json_obj;
            int code;
            try {
                // The error body is read as raw bytes and parsed as JSON; a missing response,
                // another body type or non-JSON text throws and is caught, so no dialog appears.
                text = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                json_obj = new JSONObject(text);
                code = json_obj.getInt("code");
                // Code 101 shows the same dialog as an empty result; any other code is only
                // logged.
                if (code == 101) {
                    showPasswordErrorDialog();

                } else {
                    Log.d(TAG, "");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs whether or not the error body could be parsed, so the indicator and the Done
            // guard are always reset.
            finishLoading();
            mIsHandlingActionDone = false;
        }

        // Does nothing once the fragment is detached; otherwise it returns RESULT_OK with the
        // group serialized under GROUP and closes the activity.
        private void finishForResult(GroupDto result) {

            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                Log.d(TAG, "group result:" + result);
                b.putSerializable(GROUP, result);
                intent.putExtras(b);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    };

    /**
     * Builds an untitled dialog from the confirm layout showing the password-error tip, which its
     * OK button dismisses; any failure while building it is logged instead of thrown.
     */
    public void showPasswordErrorDialog() {

        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_comfirm_dialog);

            TextView tv_dialog = (TextView) dialog
                    .findViewById(R.id.tv_dialog);
            Button btn_dialog_ok = (Button) dialog.findViewById(R.id.btn_dialog_ok);

            tv_dialog.setText(getActivity().getResources().getString(R.string.tip_password_error));

            btn_dialog_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception err) {
            Log.e(TAG, "showErrorDialog", err);
        }

    }

    private void startLoading() {

        // The processing tip replaces the status tip until finishLoading restores it.
        mTvTip.setText(getActivity().getResources().getText(R.string.tip_processing));

        mAnimation = AnimationUtils
                .loadAnimation(getActivity(), R.anim.fade_in_and_out);
        mProgressLinear.setVisibility(View.VISIBLE);
        mProgressLinear.setAnimation(mAnimation);
        mAnimation.startNow();

    }

    /**
     * INVISIBLE hides the progress view but keeps its layout space, and clearing the animation
     * stops the fade started in startLoading.
     */
    private void finishLoading() {

        mTvTip.setText(getStatusTip());
        mProgressLinear.setVisibility(View.INVISIBLE);
        mProgressLinear.clearAnimation();
    }

    /**
     * Returns the no-group tip when the stored list has zero entries and a blank string otherwise.
     * If the stored groups are null, the exception is caught and the blank string is returned.
     */
    private String getStatusTip() {

        String status = "";

        try {

            if (LocalGroupManager.getmInstance(getActivity()).getAddedGroups().getResult().size() == 0) {
                status = (String) getActivity().getResources().getText(R.string.tip_no_group);
            } else {
                status = "";
            }

        } catch (Exception err) {
            Log.e(TAG, "getStatusTip ", err);
        }

        return status;

    }
}
