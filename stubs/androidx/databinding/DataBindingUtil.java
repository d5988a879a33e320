// Stand-in for the data binding runtime's entry point (databinding-runtime is not served): sets
// the layout and returns the binding the mappers make for its root view.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();
    private static DataBindingComponent sDefaultComponent = null;

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        int childCount = content.getChildCount();
        if (childCount == 1) {
            return (T) sMapper.getDataBinder(sDefaultComponent, content.getChildAt(0), layoutId);
        }
        View[] children = new View[childCount];
        for (int i = 0; i < childCount; i++) children[i] = content.getChildAt(i);
        return (T) sMapper.getDataBinder(sDefaultComponent, children, layoutId);
    }
}
