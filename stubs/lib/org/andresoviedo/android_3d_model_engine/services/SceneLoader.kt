// Stands in for the 3D model engine org.andresoviedo (a renderer no registry serves): one model's scene.
// Loading and drawing the model is the renderer's part: this keeps the scene's parts and draws nothing.
package org.andresoviedo.android_3d_model_engine.services

import android.app.Activity
import org.andresoviedo.android_3d_model_engine.model.Camera
import org.andresoviedo.android_3d_model_engine.model.Object3DData
import org.andresoviedo.android_3d_model_engine.view.ModelSurfaceView
import org.andresoviedo.util.event.EventListener
import java.net.URI
import java.util.EventObject

class SceneLoader(activity: Activity, uri: URI, type: Int, private var view: ModelSurfaceView?) : EventListener {
    private val camera = Camera()
    private val guiObjects = mutableListOf<Object3DData>()

    fun setView(view: ModelSurfaceView?) {
        this.view = view
    }

    fun getCamera(): Camera = camera

    fun addGUIObject(gui: Object3DData?) {
        gui?.let { guiObjects += it }
    }

    fun init() {
    }

    override fun onEvent(event: EventObject): Boolean = false
}
