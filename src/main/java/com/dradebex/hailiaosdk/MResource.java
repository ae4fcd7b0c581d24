/*
 * Looks up a resource id by type (className) and entry name in the running package; 0 means none
 * exists.
 */
package com.dradebex.hailiaosdk;

import android.content.Context;

/**
 * Looks resources up by name, so the screens work in whichever package hosts them.
 */
public class MResource {
    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
