/*
 * Adds the found version to the inherited forced-update dialog, so it appears on the H100's
 * forced-update screen only when the caller passes one; a null version leaves the label untouched.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.view.View;

/**
 * Developer-screen variant of the forced update: updates the H100 to the beta firmware whose
 * version the caller found, and shows that version (the part before the first underscore).
 */
public class H100BetaForceUpdateDialog extends H100ForceUpdateDialog {

    public H100BetaForceUpdateDialog(Context context, String versionNo) {
        super(context);
        if (versionNo != null) {
            tvVersionNum.setVisibility(View.VISIBLE);
            // Only the part before the first underscore is shown: "2.1.0_beta3" gives "2.1.0", and
            // a string with no underscore is shown whole.
            tvVersionNum.setText(versionNo.split("_")[0]);
        }
    }
}
