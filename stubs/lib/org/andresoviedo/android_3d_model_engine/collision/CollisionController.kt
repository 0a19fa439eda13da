// Stands in for the 3D model engine org.andresoviedo (a renderer no registry serves): picks the object
// under a touch (nothing to pick without a renderer).
package org.andresoviedo.android_3d_model_engine.collision

import org.andresoviedo.android_3d_model_engine.services.SceneLoader
import org.andresoviedo.android_3d_model_engine.view.ModelSurfaceView
import org.andresoviedo.util.event.EventListener
import java.util.EventObject

class CollisionController(view: ModelSurfaceView?, scene: SceneLoader?) : EventListener {
    fun addListener(listener: EventListener?) {
    }

    override fun onEvent(event: EventObject): Boolean = false
}
