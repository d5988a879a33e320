/*
 * Callback interface that passes a selected integer position to a listener.
 */
package com.privetor.component;

public interface IndexListener {

    void onIndexSelected(int position);

}
