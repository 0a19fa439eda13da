// Stands in for the 3D model engine org.andresoviedo (a renderer no registry serves): where model files are
// read from, and the handlers of android:// and content:// URLs, which nothing opens here (the JVM's stay).
package org.andresoviedo.util.android

import android.app.Activity
import java.io.File
import java.net.URLStreamHandler
import java.net.URLStreamHandlerFactory

object ContentUtils {
    @JvmStatic
    fun setCurrentDir(dir: File?) {
    }

    @JvmStatic
    fun provideAssets(activity: Activity) {
    }
}

class AndroidURLStreamHandlerFactory : URLStreamHandlerFactory {
    override fun createURLStreamHandler(protocol: String?): URLStreamHandler? = null
}
