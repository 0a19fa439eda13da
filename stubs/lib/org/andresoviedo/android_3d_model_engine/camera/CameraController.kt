// Stands in for the 3D model engine org.andresoviedo (a renderer no registry serves): moves the camera
// on touches (nothing moves without a renderer).
package org.andresoviedo.android_3d_model_engine.camera

import org.andresoviedo.android_3d_model_engine.model.Camera
import org.andresoviedo.util.event.EventListener
import java.util.EventObject

class CameraController(camera: Camera?) : EventListener {
    override fun onEvent(event: EventObject): Boolean = false
}
