package com.belmevel.android.child.utils;

import android.content.Context;

import com.belmevel.android.child.R;

/**
 * A partner build has web filtering on by default and the browser always shown. Set by the
 * build's bool resource is_partner.
 */
public abstract class PartnerUtils {

    public static boolean isPartner(Context context) {
        return context != null && context.getResources().getBoolean(R.bool.is_partner);
    }
}
