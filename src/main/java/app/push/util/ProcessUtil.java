/*
 * Decides whether the calling process is the app's main process by matching its pid against
 * ActivityManager's list of running processes.
 */
package app.push.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Function:获得手机上的进程信息
 */
public class ProcessUtil {

    /**
     * 判断当前进程是否为主进程
     *
     * @param context 上下文
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String PackagesName = context.getPackageName();
        int pid = android.os.Process.myPid();
        // When this list is null, the code falls back to running services, which carry a pid and
        // owning package but no process name.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            LogUtil.error("isMainProcess get getRunningAppProcesses null");
            List<ActivityManager.RunningServiceInfo> runningServices = mActivityManager.getRunningServices(Integer.MAX_VALUE);
            if (runningServices == null) {
                LogUtil.error("isMainProcess get getRunningServices null");
                return false;
            }
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                // In this fallback, any process of this package that hosts a running service
                // counts, so the name check is skipped.
                if (runningServiceInfo.pid == pid && PackagesName.equals(runningServiceInfo.service.getPackageName())) {
                    return true;
                }
            }
        } else {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Both the pid and a process name equal to the package name must match; a process
                // named "<package>:push" fails.
                if (appProcess.pid == pid && PackagesName.equals(appProcess.processName)) {
                    return true;
                }
            }
        }
        // No matching entry, or an empty list, gives false.
        return false;
    }
}
