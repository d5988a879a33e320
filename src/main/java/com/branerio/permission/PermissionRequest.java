/*
 * A fluent, one-shot request: with() fixes the context and permissions, rememberResult() and key()
 * decide how a refusal is stored, and request() runs the flow. Only the permissions still missing
 * are asked for. The listener hears exactly once: onGranted when all are granted, or onDenied with
 * the missing or refused names. If no Activity can be reached from the context, nothing is asked
 * and the request is denied. The stored refusal is a boolean in PreferenceUtils, written after
 * each answer from the system.
 */
package com.branerio.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * Asks for runtime permissions. Permissions already granted call onGranted at once. Otherwise
 * permissions never explained before get the explanation dialog (PermissionDialogHelper) first,
 * then the system request runs through a headless PermissionFragment. With rememberResult() a
 * refusal is stored (under key(), or a key made from the permissions), and later requests report
 * it without asking again until the user grants the permissions in the system settings.
 */
public class PermissionRequest {
    private static final String REMEMBER_KEY_PREFIX = "key_permission_refused_";
    private final Context context;
    private final String[] permissions;
    /**
     * Off by default, so every request may reach the system dialog.
     */
    private boolean rememberResult;
    private String key;

    private PermissionRequest(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public static PermissionRequest with(Context context, String... permissions) {
        return new PermissionRequest(context, permissions);
    }

    public PermissionRequest rememberResult() {
        this.rememberResult = true;
        return this;
    }

    /**
     * A null or empty key falls back to the generated key.
     */
    public PermissionRequest key(String key) {
        this.key = key;
        return this;
    }

    public void request(GrantedListener granted) {
        request(granted, null);
    }

    public void request(GrantedListener granted, DeniedListener denied) {
        final PermissionListener listener = new PermissionListenerAdapter(granted, denied);
        // The requested permissions not yet granted; an empty list means all are granted.
        final List<String> missing = PermissionDialogHelper.findDeniedPermissions(context, permissions);
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        // For example, with(ctx, CAMERA, RECORD_AUDIO).rememberResult() without key() stores under
        // the prefix plus "android.permission.CAMERA,android.permission.RECORD_AUDIO". The same
        // permissions in another order use a different key.
        final String rememberKey = rememberResult
                ? (TextUtils.isEmpty(key) ? REMEMBER_KEY_PREFIX + TextUtils.join(",", permissions) : key)
                : null;
        final Activity activity = findActivity(context);
        // The stored flag is read only when something is missing, so permissions granted in
        // settings skip it.
        if (activity == null || (rememberKey != null && PreferenceUtils.getBoolean(context, rememberKey, false))) {
            listener.onDenied(missing);
            return;
        }
        // Only the missing permissions go on to the rationale check and to the system.
        final String[] asked = missing.toArray(new String[0]);
        if (PermissionConfig.INSTANCE.getHandler().shouldShowRationale(activity, asked)) {
            PermissionDialogHelper.showPermissionDialog(activity, asked, confirmed -> {
                if (confirmed) {
                    requestFromSystem(activity, asked, listener, rememberKey);
                } else {
                    // Declining the explanation denies every missing permission without asking the
                    // system or storing a refusal.
                    listener.onDenied(missing);
                }
                // The callback is a Kotlin function returning Unit, so a Java lambda must return
                // Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        } else {
            requestFromSystem(activity, asked, listener, rememberKey);
        }
    }

    private static void requestFromSystem(final Activity activity, String[] asked,
                                          final PermissionListener listener, final String rememberKey) {
        SystemPermissionRequest systemRequest = new SystemPermissionRequest(asked);
        systemRequest.setCallback(result -> {
            // Collects each permission the result marks false: {CAMERA=true, RECORD_AUDIO=false}
            // gives [RECORD_AUDIO].
            List<String> refused = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                if (!entry.getValue()) {
                    refused.add(entry.getKey());
                }
            }
            if (rememberKey != null) {
                // Writes true on any refusal and false when everything was granted, so a full
                // grant clears an earlier flag.
                PreferenceUtils.putBoolean(activity, rememberKey, !refused.isEmpty());
            }
            if (refused.isEmpty()) {
                listener.onGranted();
            } else {
                listener.onDenied(refused);
            }
        });
        PermissionFragment fragment = new PermissionFragment();
        fragment.setRequest(systemRequest);
        // commitAllowingStateLoss adds the fragment even after the activity saved its state, where
        // commit would throw.
        activity.getFragmentManager().beginTransaction().add(fragment, "permission_request").commitAllowingStateLoss();
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrappers until an Activity is found. An application context ends at a base
        // context that is not a wrapper, which gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
