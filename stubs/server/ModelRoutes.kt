// Stands in for the model host (models.example): the files of the 3D model that GoodsDetailActivity downloads.
package stubs.server

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.io.File

fun StubServer.modelRoutes() = listOf("mtl", "bmp", "obj").forEach { ext ->
    route("GET", "test/ToyPlane.$ext", auth = false) {
        MockResponse().setBody(Buffer().write(File("stubs/server/models/ToyPlane.$ext").readBytes()))
    }
}
