// Stands in for the backend's app config (version check) and its download host for the release APK.
package stubs.server

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.io.File

fun StubServer.commonRoutes() {
    route("GET", "v1/common/config", auth = false) { store.config }
    route("GET", "download/huating_2.apk", auth = false) {
        MockResponse().setBody(Buffer().write(File("stubs/server/huating_2.apk").readBytes()))
    }
}
