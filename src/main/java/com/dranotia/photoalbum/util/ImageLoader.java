/*
 * Forwards picture loading to an ImageLoaderEngine that the host app supplies. The engine is held
 * in a static field set by setEngine. display passes a path and a view to the engine's load with a
 * callback that does nothing.
 */
package com.dranotia.photoalbum.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.NonNull;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class ImageLoader {

  private static ImageLoaderEngine engine;

  public interface LoadCallback {
    void complete();
  }

  public static ImageLoaderEngine getEngine() {
    return ImageLoader.engine;
  }

  public static void display(@NonNull String path, @NonNull ImageView imageView) {

    // engine must be set through setEngine before display is called; otherwise this call throws a
    // NullPointerException.
    engine.load(path, imageView, new LoadCallback() {
      @Override public void complete() {
      }
    });
  }

  public static void setEngine(ImageLoaderEngine engine) {
    ImageLoader.engine = engine;
  }

  /**
   * Contract a host app implements to do the real image loading; start and stop are declared but
   * not called here.
   */
  public interface ImageLoaderEngine {

    void start();

    void stop();

    void load(@NonNull String path, @NonNull ImageView view, LoadCallback callback);
  }
}
