// Stands in for the 3D model engine org.andresoviedo (a renderer no registry serves): turns touches into
// events for its listeners (none here).
package org.andresoviedo.android_3d_model_engine.controller

import android.app.Activity
import org.andresoviedo.util.event.EventListener

class TouchController(activity: Activity) {
    fun setSize(width: Int, height: Int) {
    }

    fun addListener(listener: EventListener?) {
    }
}
