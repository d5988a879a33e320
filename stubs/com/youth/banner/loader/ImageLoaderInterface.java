// Stand-in for the Banner library's page loader interface (com.youth.banner is not served):
// the banner asks it for one page view per image and then to show the image in it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
