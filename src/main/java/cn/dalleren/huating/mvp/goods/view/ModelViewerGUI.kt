package cn.dalleren.huating.mvp.goods.view

import org.andresoviedo.android_3d_model_engine.gui.GUI
import org.andresoviedo.android_3d_model_engine.services.SceneLoader
import org.andresoviedo.android_3d_model_engine.view.ModelSurfaceView

/** The layer over a 3D goods' model: shown at the surface's size once it is known; it takes no touch of its own. */
class ModelViewerGUI(glView: ModelSurfaceView?, scene: SceneLoader?) : GUI() {
    init {
        setVisible(false)
    }
}
