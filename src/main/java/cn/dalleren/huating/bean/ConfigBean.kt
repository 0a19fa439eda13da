/*
 * Holds per-platform version, download link and update text, all kept as nullable strings.
 */
package cn.dalleren.huating.bean

data class ConfigBean (
    var androidDownloadLink: String?,
    var androidUpdateInfo: String?,
    var androidVersion: String?,
    var iosDownloadLink: String?,
    var iosUpdateInfo: String?,
    var iosVersion: String?,
    var androidUpdateForce: String?
)
