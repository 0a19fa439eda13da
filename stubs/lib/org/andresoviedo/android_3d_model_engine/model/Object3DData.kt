// Stands in for the 3D model engine org.andresoviedo (a renderer no registry serves): the scene's objects and camera.
package org.andresoviedo.android_3d_model_engine.model

open class Object3DData {
    fun setVisible(visible: Boolean) {
    }
}

class Camera
