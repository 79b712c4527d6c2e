/*
 * Hosts the feedback form and turns a submitted message into an email. On send, the user's email
 * is loaded, the message is extended with the sender and device details, and EmailIO sends it. The
 * screen closes as soon as the load starts, and a toast from the callbacks reports the result. An
 * empty message keeps the screen open with a warning toast.
 */
package com.belmevel.android.child.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.io.EmailIO;
import com.belmevel.android.child.model.Email;
import com.belmevel.android.child.ui.fragments.FeedbackFragment;
import com.belmevel.android.child.utils.AnalyticsUtils;

public class FeedbackActivity extends BaseActivity implements FeedbackFragment.FeedbackFragmentListener {

    private static Intent createIntent(final Context context) {
        // A null context gives a null intent, and both start methods then do nothing.
        return (context == null ? null : new Intent(context, FeedbackActivity.class));
    }

    public static void start(final Context context) {
        Intent intent = createIntent(context);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void startFromMenu(final Context context) {
        Intent intent = createIntent(context);
        if (intent != null) {
            // With CLEAR_TOP an existing instance is brought forward and the screens above it are
            // closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Added only on first creation; after recreation the restored fragment is reused.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_feedback_container, FeedbackFragment.newInstance())
                    .commit();
        }
        AnalyticsUtils.send("navigation", "menu_comment", "menu_comment");
    }

    @Override
    public void onFeedbackSent(final String message) {
        AnalyticsUtils.send("navigation", "menu_comment", "send_comment");
        // TextUtils.isEmpty treats both null and "" as empty.
        if (!TextUtils.isEmpty(message)) {
            final Session session = Session.getInstance(FeedbackActivity.this);
            // Building and sending happen inside this callback, so they run only after the email
            // lookup returns.
            LoadIO.getInstance(FeedbackActivity.this).loadEmail(session.getUserId(), false, new LoadContract.EmailLoadedListener() {
                @Override
                public void onEmailLoaded(String email) {
                    if (email == null) {
                        // Without this, StringBuilder.append would write the text "null" after
                        // "Sent by: ".
                        email = "";
                    }

                    // For a message "Hello" the body is "Hello", a blank line, "Sent by: " with
                    // the email, then the model, brand, device and manufacturer from Build and the
                    // user id as configuration id.
                    StringBuilder builder = new StringBuilder(message);
                    builder.append("\n\nSent by: ").append(email);
                    builder.append("\n\nModel: ").append(Build.MODEL);
                    builder.append("\nBrand: ").append(Build.BRAND);
                    builder.append("\nDevice: ").append(Build.DEVICE);
                    builder.append("\nManufacturer: ").append(Build.MANUFACTURER);
                    builder.append("\nConfiguration ID: ").append(session.getUserId());

                    Email emailBean = new Email(email, "feedback@support.example", "BelmeVel Feedback",
                            "BelmeVel Feedback from ", builder.toString());
                    EmailIO.sendEmail(emailBean, new EmailIO.EmailRequestCompleteListener() {
                        @Override
                        public void onEmailRequestComplete() {
                            // The toast uses this activity as its context even though it has
                            // already finished.
                            Toast.makeText(FeedbackActivity.this, R.string.activity_feedback_sent, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
            // Runs right after the load is started, not after the email is sent.
            finish();
        } else {
            Toast.makeText(this, R.string.activity_feedback_empty, Toast.LENGTH_LONG).show();
        }
    }
}
