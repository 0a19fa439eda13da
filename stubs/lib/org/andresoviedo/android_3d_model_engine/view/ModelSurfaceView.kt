// Stands in for the 3D model engine org.andresoviedo (a renderer no registry serves): the view of a scene.
// It draws nothing; its listeners hear SURFACE_CHANGED with its size, as the renderer reports it.
package org.andresoviedo.android_3d_model_engine.view

import android.app.Activity
import android.opengl.GLSurfaceView
import org.andresoviedo.android_3d_model_engine.controller.TouchController
import org.andresoviedo.android_3d_model_engine.services.SceneLoader
import org.andresoviedo.util.event.EventListener

class ModelSurfaceView(activity: Activity, backgroundColor: FloatArray, scene: SceneLoader?) : GLSurfaceView(activity) {
    val modelRenderer = ModelRenderer()
    private val listeners = mutableListOf<EventListener>()

    fun addListener(listener: EventListener?) {
        listener?.let { listeners += it }
    }

    fun setTouchController(touchController: TouchController?) {
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val event = ModelRenderer.ViewEvent(this, ModelRenderer.ViewEvent.Code.SURFACE_CHANGED, w, h)
        listeners.forEach { it.onEvent(event) }
    }
}
