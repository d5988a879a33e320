/*
 * Records, for each parent view, the set of positions whose rows have been attached to the window.
 * Rows already attached are marked at once; others are marked by a one-shot attach listener. The
 * static WeakHashMap drops a list's set once that list is garbage-collected.
 */
package com.privetor.adapter;

import android.view.View;
import android.view.ViewParent;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Exposure bookkeeping of list rows: a bound row counts as shown once it is attached to the
 * window, and each position is counted once per list.
 */
public final class ExposureTracker {

    private static final Map<ViewParent, Set<Integer>> SHOWN = new WeakHashMap<>();

    private ExposureTracker() {
    }

    public static void track(View itemView, final int position) {
        if (itemView.isAttachedToWindow()) {
            markShown(itemView, position);
            return;
        }
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The listener removes itself first, so it does not count a detached and
                // reattached row again.
                v.removeOnAttachStateChangeListener(this);
                markShown(v, position);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private static void markShown(View itemView, int position) {
        ViewParent list = itemView.getParent();
        // A row that has no parent at this point records nothing.
        if (list == null) {
            return;
        }
        Set<Integer> shown = SHOWN.get(list);
        if (shown == null) {
            shown = new HashSet<>();
            SHOWN.put(list, shown);
        }
        // HashSet ignores repeats, so binding position 7 again leaves one entry.
        shown.add(position);
    }
}
