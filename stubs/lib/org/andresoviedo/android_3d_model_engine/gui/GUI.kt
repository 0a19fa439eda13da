// Stands in for the 3D model engine org.andresoviedo (a renderer no registry serves): the 2D layer over a scene.
package org.andresoviedo.android_3d_model_engine.gui

import org.andresoviedo.android_3d_model_engine.model.Object3DData
import org.andresoviedo.util.event.EventListener
import java.util.EventObject

open class GUI : Object3DData(), EventListener {
    fun setSize(width: Int, height: Int) {
    }

    override fun onEvent(event: EventObject): Boolean = false
}
