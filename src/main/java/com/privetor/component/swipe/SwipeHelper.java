/*
 * Is itself the listener on every bound row; openLayout is the one row it counts as open.
 */
package com.privetor.component.swipe;

/**
 * Keeps at most one bound swipe row open: opening one closes the one open before. reset closes
 * it.
 */
public class SwipeHelper implements SwipeLayout.SwipeListener {
    private SwipeLayout openLayout;

    public void bind(SwipeLayout layout) {
        layout.addSwipeListener(this);
    }

    public void reset() {
        if (openLayout != null) {
            openLayout.close(true);
            openLayout = null;
        }
    }

    @Override
    public void onOpen(SwipeLayout layout) {
        if (openLayout != null && openLayout != layout) {
            // close(true) animates, so the old row's onClose arrives later. By then openLayout
            // already points at the new row.
            openLayout.close(true);
        }
        openLayout = layout;
    }

    @Override
    public void onClose(SwipeLayout layout) {
        // Clears only when the closing row is the tracked one, so a late close of a replaced row
        // does not drop the row now open.
        if (openLayout == layout) {
            openLayout = null;
        }
    }
}
