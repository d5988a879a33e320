/*
 * Wraps the app's SharedPreferences file "share" with typed get, put, remove and clear helpers,
 * while getNamedPrefs opens any other file by name. Every helper reaches its file through the
 * application context. Every write goes through commit, which persists synchronously and blocks
 * the calling thread until done. Most helpers return a default or do nothing for a null context;
 * clear, getDefaultPrefs and getNamedPrefs do not check and throw NullPointerException instead.
 */
package com.privetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences 工具类
 */
public class SpUtils {

    private static final String PREF_NAME = "share";

    /**
     * 默认的SharedPreferences 实例
     */
    public static SharedPreferences getDefaultPrefs(Context context) {
        // Resolving through the application context gives the same file for any activity or
        // service context passed in.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }
    /**
     * 获取指定文件名的 SharedPreferences 实例
     */
    public static SharedPreferences getNamedPrefs(Context context,String name) {
        return context.getApplicationContext().getSharedPreferences(name,Context.MODE_PRIVATE);
    }

    public static void remove(Context context,String key){
        // A null context makes the removal a silent no-op.
        if(context == null)return;
        SharedPreferences sp = getDefaultPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // commit's boolean result is dropped, so a failed write goes unreported.
        editor.commit();

    }

    /**
     * Without a null check, a null context throws NullPointerException inside getDefaultPrefs.
     */
    public static void clear(Context context){
        SharedPreferences sharedPreferences = getDefaultPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public static boolean getBoolean(Context context,String key,boolean defValue){
        if(context == null)
        {
            return defValue;
        }
        SharedPreferences sp = getDefaultPrefs(context);

        return sp.getBoolean(key,defValue);
    }

    public static int getIntOrDefault(Context context,String key,int defaultValue){
        if(context == null){
            return defaultValue;
        }
        SharedPreferences sp = getDefaultPrefs(context);
        return sp.getInt(key, defaultValue);
    }

    /**
     * Same as getIntOrDefault with 0 as the default; a missing key and a null context both return
     * 0, so callers cannot tell them apart.
     */
    public static int getInt(Context context,String key){
        if(context == null)return 0;
        SharedPreferences sp = getDefaultPrefs(context);
        return sp.getInt(key,0);
    }
    public static String getString(Context context,String key){
        // Null stands for both a missing key and a null context.
        if(context == null)return null;
        SharedPreferences sp = getDefaultPrefs(context);
        return sp.getString(key,null);
    }
    public static void putString(Context context,String key,String value){
        if(context == null){
            return;
        }
        SharedPreferences sp = getDefaultPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,value);
        editor.commit();
    }
    public static void putInt(Context context,String key,int value){
        if(context == null){
            return;
        }
        SharedPreferences sp = getDefaultPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key,value);
        editor.commit();
    }
    public static void putBoolean(Context context,String key,boolean value){
        if(context == null){
            return;
        }
        SharedPreferences sp = getDefaultPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }
    public static void putStringSet(Context context, String key, Set<String> values){
        if(context == null){
            return;
        }
        SharedPreferences sp = getDefaultPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        // Replaces any set stored under key; values is handed straight to the editor.
        editor.putStringSet(key,values);
        editor.commit();
    }
    public static Set<String> getStringSet(Context context,String key){
        if(context == null)return null;
        SharedPreferences sp = getDefaultPrefs(context);
        // A missing key yields a new empty set, but a null context yields null, so callers must
        // handle both.
        return sp.getStringSet(key, new HashSet<String>());
    }


}
