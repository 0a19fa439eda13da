// Stands in for the 3D model engine org.andresoviedo (a renderer no registry serves): the view's OpenGL
// renderer (it draws nothing here).
package org.andresoviedo.android_3d_model_engine.view

import org.andresoviedo.util.event.EventListener
import java.util.EventObject

class ModelRenderer {
    fun addListener(listener: EventListener?) {
    }

    class ViewEvent(source: Any, val code: Code, val width: Int, val height: Int) : EventObject(source) {
        enum class Code { SURFACE_CREATED, SURFACE_CHANGED }
    }
}
