/*
 * Reads the version code and version name from the app's own package info.
 */
package com.wareroom.lib_http

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/** The installed app's version, read from its package info. */
object APKVersionCodeUtils {
    private fun info(context: Context) = context.packageManager.getPackageInfo(context.packageName, 0)

    /**
     * toInt keeps the low 32 bits, which hold versionCode, and drops versionCodeMajor in the high
     * bits.
     */
    @JvmStatic
    fun getVersionCode(context: Context): Int = PackageInfoCompat.getLongVersionCode(info(context)).toInt()

    @JvmStatic
    fun getVerName(context: Context): String = info(context).versionName ?: ""
}
