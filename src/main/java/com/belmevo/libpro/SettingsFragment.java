/*
 * Builds the settings screen once, keeps its view for reuse, and wires each button to an AppUtils
 * helper or, for the privacy policy, a view intent. The context captured in onCreateView is what
 * the click listeners and onDestroy later use. Taps on the logo are counted for the life of the
 * fragment instance, and when the fragment is destroyed with exactly the target count, a OneSignal
 * user tag is added.
 */
package com.belmevo.libpro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmevo.libpro.utils.AppUtils;

import com.onesignal.OneSignal;

public class SettingsFragment extends Fragment {
    private View mView;
    private Button btnNotifications;
    private Button btnShare;
    private Button btnSuggestion;
    private Button btnRate;
    private Button btnPrivacyPolicy;
    private TextView mVersionTextView;
    /**
     * Taken from the inflater, or from the container if there is no inflater. Every button
     * listener and the tester toast read it.
     */
    private Context context;
    private int logoClickCount = 0; //counts number of times logo is being pressed
    /**
     * The count is compared only in onDestroy and only for equality, so 16 or 18 taps add no tag.
     */
    private final int countToRegisterUserAsPushTester = 17;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { //solo creo la vista cuando sea necesario

        if(inflater != null) {
            context = inflater.getContext();
        } else if(container != null) {
            context = container.getContext();
        }

        // The view is built once and reused. Before it is returned, it is detached from its
        // previous parent, if it still has one.
        if (mView == null) {
            Log.e("Fragment","Fragment View CREATED!");
            // Inflating and binding happen only on the first call; later calls reuse the same view
            // along with its listeners.
            mView = createView(inflater, container, savedInstanceState);
        } else if (mView.getParent() != null) {
            ((ViewGroup)mView.getParent()).removeView(mView);
        }

        return mView;
    }

    /**
     * The tester check runs before super.onDestroy, while the context from onCreateView is still
     * held.
     */
    @Override
    public void onDestroy() {

        if(logoClickCount == countToRegisterUserAsPushTester) { //register user as push notification tester testingPushNotifications
            OneSignal.getUser().addTag("testingPushNotifications", "true");
            AppUtils.showMessage(context, "testing...");
        }

        super.onDestroy();
    }

    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_settings, container, false);
        bindViews(viewRoot);

        return viewRoot;
    }

    /**
     * Only the version text view is null-checked. The layout must contain the five buttons and the
     * logo, or setting their listeners throws.
     */
    private void bindViews(View root) {
        btnNotifications = root.findViewById(R.id.btnNotifications);
        btnSuggestion = root.findViewById(R.id.btnSuggestions);
        btnShare = root.findViewById(R.id.btnShare);
        btnRate = root.findViewById(R.id.btnRate);
        btnPrivacyPolicy = root.findViewById(R.id.btnPrivacyPolicy);
        mVersionTextView = root.findViewById(R.id.version_textview);

        if(mVersionTextView != null) {
            // The label is the localized prefix resource followed by a fixed version suffix
            // written in the code.
            String versionText = getString(R.string.settings_versionName) + " v1.16.3.2";
            mVersionTextView.setText(versionText);
        }

        btnNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openNotificationSettings(context);
            }
        });

        btnSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.sendSuggestionEmail(context, context.getString(R.string.email_suggestion_subject));
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareText(context.getString(R.string.share_dialog_title), context.getString(R.string.share_message), context);
            }
        });

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openRatePage(context);
            }
        });

        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from a string resource and is handed to whatever app handles
                // ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(intent);
            }
        });

        ImageView libProLogo = root.findViewById(R.id.libprologo);
        libProLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing resets this counter, so taps keep adding up while the cached view is
                // shown again and again.
                logoClickCount++;
            }
        });
    }

}
