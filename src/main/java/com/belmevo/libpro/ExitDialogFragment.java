/*
 * Bottom sheet that asks the user to confirm leaving the app, opens fully expanded and shows an ad
 * view supplied by the caller. onCreateDialog forces the expanded state once the sheet is shown.
 * onCreateView wires the cancel and confirm buttons and moves the AdView into the sheet's ad
 * container. onDestroy empties that container so the ad view is released again.
 */
package com.belmevo.libpro;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ExitDialogFragment extends BottomSheetDialogFragment {
    Activity activity;
    AdView exitAdView;
    private FrameLayout frameLayoutAdContainer;

    /**
     * Must be called before the sheet is shown. The confirm button finishes the activity that
     * hosts the sheet, and a null adView just leaves the ad slot empty.
     */
    public void setActivityAndAdView(Activity activity, AdView adView) {
        this.activity = activity;
        this.exitAdView = adView;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Once the dialog is shown, the sheet is set to STATE_EXPANDED with skipCollapsed, so it
        // opens at full height and does not stop at the collapsed peek height when dragged down.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.v3_exit_bottom_sheet_dialog_fragment, container, false);
        // A tap outside the sheet cancels it, the same as the cancel button.
        getDialog().setCanceledOnTouchOutside(true);
        Button exitCancel = (Button) v.findViewById(R.id.exitCancel);
        Button exitConfirm = (Button) v.findViewById(R.id.exitConfirm);

        exitCancel.setOnClickListener(view -> getDialog().dismiss());
        exitConfirm.setOnClickListener(view -> requireActivity().finish());

        // A View can have only one parent. If the ad is still inside another container, that
        // FrameLayout is emptied first; the cast expects a FrameLayout parent.
        if (exitAdView != null) {
            if (exitAdView.getParent() != null) {
                if (exitAdView.getParent() != null) {
                    ((FrameLayout) exitAdView.getParent()).removeAllViews();
                }
            }
            // The ad is added only once it has no parent, and only if the layout has the
            // exitAdView container.
            if (exitAdView.getParent() == null) {
                frameLayoutAdContainer = v.findViewById(R.id.exitAdView);
                if (frameLayoutAdContainer != null) {
                    try {
                        // Any exception from addView is caught and ignored, so the sheet is still
                        // shown without the ad.
                        frameLayoutAdContainer.addView(exitAdView);
                    } catch (Exception e) {
                    }
                }
            }
        }

        return v;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emptying the container detaches the shared AdView, so a later sheet can add it again.
        if (frameLayoutAdContainer != null) {
            frameLayoutAdContainer.removeAllViews();
        }
    }
}
