// Stand-in for Anko's recyclerView DSL builder (Anko is not served): builds an androidx RecyclerView.
package org.jetbrains.anko.recyclerview.v7

import android.view.ViewManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.ankoView
import org.jetbrains.anko.managerContext

inline fun ViewManager.recyclerView(init: RecyclerView.() -> Unit): RecyclerView = ankoView(RecyclerView(managerContext), init)
