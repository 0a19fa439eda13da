// Stands in for the 3D model engine org.andresoviedo (a renderer no registry serves): one model's scene.
// Loading and drawing the model is the renderer's part: this loads and draws nothing.
package org.andresoviedo.android_3d_model_engine.services

import android.app.Activity
import org.andresoviedo.android_3d_model_engine.model.Camera
import org.andresoviedo.android_3d_model_engine.model.Object3DData
import org.andresoviedo.android_3d_model_engine.view.ModelSurfaceView
import org.andresoviedo.util.event.EventListener
import java.net.URI
import java.util.EventObject

class SceneLoader(activity: Activity, uri: URI, type: Int, view: ModelSurfaceView?) : EventListener {
    private val camera = Camera()

    fun setView(view: ModelSurfaceView?) {
    }

    fun getCamera(): Camera = camera

    fun addGUIObject(gui: Object3DData?) {
    }

    fun init() {
    }

    override fun onEvent(event: EventObject): Boolean = false
}
