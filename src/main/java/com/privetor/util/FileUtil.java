/*
 * Manages the app's cache and private storage. clearCache and getCacheSize walk the directory from
 * getCacheDir, which prefers external cache storage and falls back to internal storage; getFile
 * builds paths under the files directory in the same way. readObject and writeObject move
 * Java-serialized objects through the given Context's private files, and writeObject runs through
 * ThreadUtils.execute and reports failures only to the log. readText turns a stream into a single
 * string.
 */
package com.privetor.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.privetor.application.Car300Application;
import com.ralrevel.toc.helper.CacheHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;

/**
 * Cache and private-file helpers. Every path is resolved against the application from
 * Car300Application.getApp(), not against the Context passed in.
 */
public class FileUtil {

    /**
     * The image cache is cleared first, then the files under getCacheDir, then the files under the
     * path that CacheHelper.INSTANCE reports; getCacheSize afterwards measures only the second of
     * these.
     */
    public static void clearCache(Context context) {
        clearImageCache(context);
        deleteRecursively(getCacheDir());
        deleteRecursively(CacheHelper.INSTANCE.getDefaultPath());
    }

    /**
     * Walks the tree depth first and deletes only regular files, so the directories themselves
     * remain in place. A null dir, or one whose listing fails, is skipped.
     */
    private static void deleteRecursively(File dir) {
        if (dir == null)
            return;

        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                }
                if (f.isFile()) {
                    f.delete();
                }
            }
        }

        // Lets the method also delete when it is called with a plain file, since listFiles returns
        // null for a file.
        if (dir.isFile())
            dir.delete();
    }

    // 清理图片缓存
    public static void clearImageCache(Context context) {
        ImageUtil.clearImageCache();
    }

    /**
     * Measures only getCacheDir, not the CacheHelper path that clearCache also empties. Example:
     * 1572864 bytes gives 1.5 MiB, which is formatted as "1.50".
     */
    public static String getCacheSize() {
        long size = sizeOf(getCacheDir());
        float sizeInMiB = size / 1024f / 1024f;
        return formatSize(sizeInMiB);
    }

    public static String formatSize(float size) {
        // The pattern always keeps two decimals, so 0.5 becomes "0.50" and 0 becomes "0.00"; the
        // decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
        return df.format(size);
    }

    /**
     * Adds the lengths of all regular files below file, recursing into subdirectories. A null
     * argument, a plain file or an unreadable directory yields 0, because listFiles returns null
     * for them.
     */
    private static long sizeOf(File file) {
        if (file == null)
            return 0;
        File[] files = file.listFiles();
        long size = 0;
        if (files != null) {
            for (File f : files) {
                if (f.isFile())
                    size += f.length();
                else if (f.isDirectory())
                    size += sizeOf(f);
            }
        }
        return size;
    }

    public static File getCacheDir() {
        Application app = Car300Application.getApp();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead.
        File file = app.getExternalCacheDir();
        if (file == null) {
            file = app.getCacheDir();
        }
        return file;
    }

    public static File getFile(String dirName) {
        Application app = Car300Application.getApp();
        File file = app.getExternalFilesDir(null);
        if (file == null) {
            file = app.getFilesDir();
        }
        // Only the base directory is created; the returned child named dirName is not created
        // here, so callers must create it themselves.
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, dirName);
    }

    /**
     * 同步读取文件里的数据，注意不能在UI线程操作
     */
    public static Object readObject(String fileName, Context context) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object object = null;
        try {
            // Checking fileList first turns a missing file into a plain null return instead of a
            // logged FileNotFoundException.
            String[] files = context.fileList();
            // 判断现在有没文件
            boolean exist = false;
            for (String file : files) {
                if (fileName.equals(file)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                return null;
            }
            // 读取有数据的文件
            fis = context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            // Any failure here, including a stored class that can no longer be loaded, is caught
            // below and leaves object null.
            object = ois.readObject();
        } catch (Exception e) {
            Log.e("FileUtil", "Can not read object file:" + fileName, e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }


    /**
     * Line terminators are dropped when lines are joined, so "a\nb" returns "ab". Any read or
     * decoding error, including an unsupported encoding name, yields null rather than the empty
     * string. Closing the reader also closes the caller's stream.
     */
    public static String readText(InputStream inStream, String encoding) {
        String value = "";
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inStream, encoding);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String readString = null;
            while ((readString = reader.readLine()) != null) {
                sb.append(readString);
            }
            value = sb.toString();

        } catch (Exception e) {
            Log.e("FileUtil", "Can not read stream", e);
            value = null;
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                }
            }
        }
        return value;
    }


    /**
     * 异步写文件
     */
    public static void writeObject(final String fileName,
                                   final Object object, final Context context) {
        // The write happens inside the Runnable given to ThreadUtils.execute, so nothing is
        // reported back to the caller. Errors, such as an object that is not Serializable, are
        // only logged.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                ObjectOutputStream oos = null;
                try {
                    // MODE_PRIVATE replaces any existing file of the same name with this object.
                    fos = context.openFileOutput(fileName,
                            Context.MODE_PRIVATE);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(object);
                    fos.close();
                    oos.close();
                } catch (Exception e) {
                    Log.e("FileUtil", "Can't write content to file "
                            + fileName, e);
                }
            }
        });


    }

}
