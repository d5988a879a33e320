/*
 * Callback interface that passes a single boolean state to a listener.
 */
package com.privetor.component;

public interface BooleanListener {

    void onChanged(boolean collapsed);

}
