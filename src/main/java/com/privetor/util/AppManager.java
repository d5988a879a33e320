/*
 * Keeps a static registry of live activities plus version-code bookkeeping for the whole process.
 * Activities are added with addActivity and dropped with removeActivity, and finishAll,
 * finishActivities and hasActivity all walk that same list. exitApp finishes everything, closes
 * the data loader's database and ends the process. isVersionUpdated reads the version stored under
 * "lastVersionCode" and caches it for getLastVersionCode, while saveCurrentVersion overwrites both
 * with the running version.
 */
package com.privetor.util;

import android.app.Activity;

import com.privetor.data.DataLoader;
import com.privetor.application.Car300Application;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AppManager {
  private static List<Activity> activities = new ArrayList<>();
  /**
   * Both fields are set when the class loads, and the next line dereferences getApp(), so the
   * application object must already exist before AppManager is first used.
   */
  private static Car300Application app = Car300Application.getApp();
  private static DataLoader dataLoader = Car300Application.getApp().getDataLoader();
  private static int savedVersionCode;

  public static void addActivity(Activity activity) {
    activities.add(activity);
  }

  public static void finishAll() {
    // Walks a snapshot so that a removeActivity call made while finishing cannot change the list
    // being iterated.
    ArrayList<Activity> tmp = new ArrayList<>(activities);
    for (Activity activity : tmp) {
      activity.finish();
    }
    MobclickAgent.onKillProcess(app); //友盟在Application退出时用,
  }

  public static boolean finishActivities(Class<? extends Activity> classType) {
    List<Activity> removeList = new ArrayList<>();
    for (Activity activity : AppManager.getActivities()) {
      // Matches the exact runtime class only, so subclasses of classType are neither finished here
      // nor reported by hasActivity.
      if (activity.getClass() == classType) removeList.add(activity);
    }
    for (Activity item : removeList) {
      item.finish();
    }
    return !removeList.isEmpty();
  }

  public static List<Activity> getActivities() {
    return activities;
  }

  public static boolean hasActivity(Class<? extends Activity> classType) {
    for (Activity activity : AppManager.getActivities()) {
      if (activity.getClass() == classType) return true;
    }
    return false;
  }

  /**
   * 判断程序版本是否升级过
   *
   * @return true升级过了, false没有升级
   */
  public static boolean isVersionUpdated() {
    if (app == null) return false;
    // A missing key reads as "0", so a first run with any positive version code counts as updated.
    // A stored value that is not numeric makes parseInt throw. For example, stored 12 with running
    // 13 gives true, and stored 13 with running 13 gives false.
    savedVersionCode = Integer.parseInt(dataLoader.load(app, "lastVersionCode", "0"));
    if (AppUtils.getVersionCode(app) > savedVersionCode) return true;
    return false;
  }

  public static void exitApp() {
    AppManager.finishAll();
    dataLoader.closeDB();
    System.exit(0);
  }

  public static void removeActivity(Activity activity) {
    activities.remove(activity);
  }

  /**
   * 将当前版本保存
   *
   * @param versionCode 版本号
   */
  private static void saveVersionCode(int versionCode) {
    AppManager.savedVersionCode = versionCode;
    dataLoader.save(app, "lastVersionCode", Integer.toString(versionCode));
  }

  /** The version code saved by the last run, as read by isVersionUpdated. */
  public static int getLastVersionCode() {
    // Returns 0 until isVersionUpdated or saveCurrentVersion has run in this process.
    return savedVersionCode;
  }

  public static void saveCurrentVersion() {
    saveVersionCode(AppUtils.getVersionCode(app));
  }
}
