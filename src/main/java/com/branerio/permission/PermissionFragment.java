/*
 * Runs one system permission request. setRequest must be called before the fragment is attached,
 * and onAttach asks for the request's permissions on API 23 and later. The result callback builds
 * a permission-to-granted map, passes it to the request and removes the fragment.
 */
package com.branerio.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionFragment extends Fragment {
    SystemPermissionRequest request;

    public void setRequest(SystemPermissionRequest request) {
        this.request = request;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        SystemPermissionRequest systemRequest = this.request;
        if (systemRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request's hashCode is the request code, which the result callback checks to
            // match the answer.
            requestPermissions(systemRequest.permissions, systemRequest.hashCode());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        SystemPermissionRequest systemRequest = this.request;
        if (systemRequest != null && systemRequest.hashCode() == requestCode) {
            Map<String, Boolean> map = new LinkedHashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                // The linked map keeps the order the permissions were requested in.
                map.put(permissions[i], grantResult[i] == PackageManager.PERMISSION_GRANTED);
            }
            this.request.dispatchResult(map);
            // Cleared so a repeated callback is not dispatched again.
            this.request = null;
        }
        // commitAllowingStateLoss lets the removal proceed even after the activity's state is
        // saved.
        getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }
}
