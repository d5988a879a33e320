// Stand-in for the data binding runtime's binding base (databinding-runtime is not served): holds
// the root view and re-runs the generated bindings on the main looper after a variable changes.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class ViewDataBinding {
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    protected final DataBindingComponent mBindingComponent;
    private final View mRoot;
    private boolean mPendingRebind;

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs the bindings even while the root is detached from a window; the library instead
            // waits until the root is attached again.
            mPendingRebind = false;
            executePendingBindings();
        }
    };

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent;
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract void executeBindings();

    /** Applies pending variable changes to the views now. */
    public void executePendingBindings() {
        if (hasPendingBindings()) executeBindings();
    }

    protected void requestRebind() {
        if (mPendingRebind) return;
        mPendingRebind = true;
        UI_HANDLER.post(mRebindRunnable);
    }
}
