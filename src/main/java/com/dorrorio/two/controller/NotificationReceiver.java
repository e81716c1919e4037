package com.dorrorio.two.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorrorio.two.R;
import com.dorrorio.two.SinglePostActivity;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles pushes delivered through Parse: marks a new-notification tip for the UI and posts its
 * own notification that opens SinglePostActivity for the pushed post.
 */
public class NotificationReceiver extends ParsePushBroadcastReceiver {
    public static final String TAG = "NotificationReceiver";
    public static final String PARSE_NOTIFICATION_DATA = "com.parse.Data";

    public static final String POST_ID = "postId";
    public static final String POST = "post";
    public static final String ALERT_BODY = "alertBody";

    /**
     * Left empty, so tapping does not run the superclass's open handling. The notification built
     * below opens the post through its own content intent.
     */
    @Override
    public void onPushOpen(Context context, Intent intent) {
    }

    @Override
    public void onPushReceive(Context context, Intent intent) {

        // The superclass runs first; the tip flag and the notification below are set up only after
        // it returns.
        super.onPushReceive(context, intent);
        Log.d(TAG, "onPushReceive: " + intent);
        //set there is notification tip to display
        PreferencesManager.setNewNotificationTipPreference(context, PreferencesManager.NEW_NOTIFICATION_TIP_SHOW);

        generateNotification(context, intent);
    }

    private void generateNotification(Context context, Intent intent) {
        JSONObject data = null;
        try {
            // The push payload must carry "postId" and "alertBody". A missing postId throws here
            // or below and nothing is shown.
            data = new JSONObject(intent.getStringExtra(PARSE_NOTIFICATION_DATA));
            Intent new_intent = new Intent();
            new_intent.setClass(context, SinglePostActivity.class);
            //The single top flag on a Intent. When set, if the activity being launched is the
            // top of the history stack, then the existing instance of that activity will be
            // re-used. More over, if there is an existing instance of that activity, the
            // intent will also be redelivered to it. If this is not the case, then a new
            // instance of the activity is launched.
            new_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Bundle post_bundle = new Bundle();
            // Stored under POST_ID, so SinglePostActivity must read the same key.
            post_bundle.putSerializable(POST_ID, data.getString("postId"));
            new_intent.putExtras(post_bundle);

            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Each push uses its notification id as the request code, so every notification keeps
            // its own PendingIntent and post id. FLAG_UPDATE_CURRENT refreshes a repeated post's
            // extras, and FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pending_intent = PendingIntent.getActivity(context, data.getString(POST_ID).hashCode(),
                    new_intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // build notification
            Log.d(TAG, "intent.getStringExtra(PARSE_NOTIFICATION_DATA): " + intent.getStringExtra(PARSE_NOTIFICATION_DATA));
            NotificationCompat.Builder builder = null;
            try {
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

                builder = new NotificationCompat.Builder(context)
                        .setLargeIcon(bmp)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(data.getString(ALERT_BODY))
                        .setWhen(System.currentTimeMillis())
                        .setSound(sound)
                        .setContentIntent(pending_intent)
                        .setAutoCancel(true)
                        .setTicker(data.getString(ALERT_BODY));
            } catch (JSONException e) {
                // Reached when "alertBody" is missing, which leaves builder null.
                e.printStackTrace();
            }

            // no alert body, nothing to show
            if (builder == null) {
                return;
            }

            Notification n = builder.build();

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // ID for the notification, so we can update it. Mutiple notification should diff Ids
            nm.notify(data.getString(POST_ID).hashCode(), n);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
