package com.wareroom.versionchecklib.v2.callback

import android.app.Dialog
import android.content.Context
import com.wareroom.versionchecklib.v2.builder.DownloadBuilder
import com.wareroom.versionchecklib.v2.builder.UIData

/** Answers the version request (on the main thread): the UIData to offer, or null for "no update". */
interface RequestVersionListener {
    fun onRequestVersionSuccess(downloadBuilder: DownloadBuilder?, result: String?): UIData?
    fun onRequestVersionFailure(message: String?)
}

/** Builds the version dialog; the library wires its `btn_left` (cancel) and `btn_submit` (download). */
fun interface CustomVersionDialogListener {
    fun getCustomVersionDialog(context: Context, versionBundle: UIData): Dialog
}

interface CustomDownloadingDialogListener {
    fun getCustomDownloadingDialog(context: Context, progress: Int, versionBundle: UIData): Dialog
    fun updateUI(dialog: Dialog, progress: Int, versionBundle: UIData)
}

/** Called when the user cancels the version dialog. */
fun interface ForceUpdateListener {
    fun onShouldForceUpdate()
}
