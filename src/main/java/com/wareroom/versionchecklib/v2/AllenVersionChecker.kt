package com.wareroom.versionchecklib.v2

import com.wareroom.versionchecklib.v2.builder.DownloadBuilder
import com.wareroom.versionchecklib.v2.builder.RequestVersionBuilder
import com.wareroom.versionchecklib.v2.builder.UIData

/** Entry point: a version request or a plain download, each run by [DownloadBuilder.executeMission]. */
object AllenVersionChecker {
    internal val missions = mutableSetOf<DownloadBuilder>()

    @JvmStatic
    fun getInstance() = this

    fun requestVersion() = RequestVersionBuilder()

    fun downloadOnly(uiData: UIData) = DownloadBuilder(null, uiData)

    /** Stops every running request and download and closes their dialogs (main thread). */
    fun cancelAllMission() {
        missions.toList().forEach { it.cancel() }
    }
}
