/*
 * All checks here are static and keep no state. The screen guards unwrap the context to an
 * Activity through findActivity. The push-vendor checks ask PhoneBrand.detectBrand on every call.
 * The indent helpers all build one LeadingMarginSpan over the whole text.
 */
package com.privetor.util.log;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import androidx.core.content.ContextCompat;

import app.push.util.PhoneBrand;

/**
 * Guards that callbacks run before touching a screen (the screen must still be alive), the
 * location-permission check, the push-vendor checks that pick where a push payload's "ext" is
 * read from, and the first-line indent used to leave room for a badge drawn over a title.
 */
public class LocationChecks {

    /** True unless the context is (or wraps) an activity that is finishing or destroyed. */
    public static boolean isActivityAlive(Context context) {
        // Only a null context is refused outright.
        if (context == null) {
            return false;
        }
        // An application or service context has no Activity behind it, so findActivity returns
        // null and the context counts as alive.
        Activity activity = findActivity(context);
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    /**
     * This method and the eight below it all return isActivityAlive's answer unchanged.
     */
    public static boolean isActivityValid(Context context) {
        return isActivityAlive(context);
    }

    public static boolean canShowPopup(Context context) {
        return isActivityAlive(context);
    }

    public static boolean check(Context context) {
        return isActivityAlive(context);
    }

    public static boolean isEnabled(Context context) {
        return isActivityAlive(context);
    }

    public static boolean isAllowed(Context context) {
        return isActivityAlive(context);
    }

    public static boolean isValid(Context context) {
        return isActivityAlive(context);
    }

    /**
     * None of the location-named guards reads permissions or location settings;
     * isLocationAvailable below is the permission check.
     */
    public static boolean checkLocation(Context context) {
        return isActivityAlive(context);
    }

    public static boolean isLocationReady(Context context) {
        return isActivityAlive(context);
    }

    public static boolean isLocationEnabled(Context context) {
        return isActivityAlive(context);
    }

    /** Whether the app holds a location permission. */
    public static boolean isLocationAvailable(Context context) {
        // Either permission is enough, so holding only coarse location still returns true.
        return context != null
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /** Huawei delivers the push payload as the intent's "ext" extra. */
    public static boolean hasIntentExt() {
        return PhoneBrand.detectBrand() == PhoneBrand.Brand.HUAWEI;
    }

    /** Xiaomi wraps the payload in a MiPushMessage. */
    public static boolean isXiaomi() {
        return PhoneBrand.detectBrand() == PhoneBrand.Brand.XIAOMI;
    }

    /** Oppo and Vivo put "ext" straight into the bundle. */
    public static boolean hasBundleExt() {
        // The brand is detected once into a local, so both comparisons use the same result.
        PhoneBrand.Brand brand = PhoneBrand.detectBrand();
        return brand == PhoneBrand.Brand.OPPO || brand == PhoneBrand.Brand.VIVO;
    }

    /** Meizu sends every payload field as its own bundle key. */
    public static boolean isBundleKeyBased() {
        return PhoneBrand.detectBrand() == PhoneBrand.Brand.MEIZU;
    }

    /** Xiaomi shows the unread count through the notification itself. */
    public static boolean usesNotificationBadge() {
        return PhoneBrand.detectBrand() == PhoneBrand.Brand.XIAOMI;
    }

    /** The text with its first line indented by firstLinePx pixels. */
    public static SpannableString indent(int firstLinePx, String text) {
        // A null text gives an empty span rather than an exception.
        SpannableString span = new SpannableString(text == null ? "" : text);
        // Standard(firstLinePx, 0) indents the first line of each paragraph and starts later lines
        // at 0. Because the span covers the whole text, "a\nb" has both lines indented.
        span.setSpan(new LeadingMarginSpan.Standard(firstLinePx, 0), 0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return span;
    }

    /**
     * withIndent and withLeadingSpace both return indent's result unchanged.
     */
    public static SpannableString withIndent(int firstLinePx, String text) {
        return indent(firstLinePx, text);
    }

    public static SpannableString withLeadingSpace(int firstLinePx, String text) {
        return indent(firstLinePx, text);
    }

    /**
     * Follows getBaseContext through nested wrappers, so a ContextThemeWrapper around an Activity
     * yields that Activity. It stops at the first context that is not a ContextWrapper and returns
     * null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
