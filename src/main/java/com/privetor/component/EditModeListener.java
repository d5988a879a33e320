/*
 * Callback interface with one method, implemented by edit-mode list screens.
 */
package com.privetor.component;

/**
 * A list screen with an edit mode, told whether every row is now selected so it can tick its
 * "select all" box.
 */
public interface EditModeListener {
    void setSelectAll(boolean isAllSelect);
}
