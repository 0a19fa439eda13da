/*
 * Asks a remote config endpoint whether a newer Android build exists and drives the version-check
 * library's update and download dialogs. checkVersion sends a GET request, and the library passes
 * the response to onRequestVersionSuccess. That callback parses the "data" object into a
 * ConfigBean, compares its version with the installed version code and the stored ignored version,
 * and returns UIData only when an update should be offered. The same callback configures the
 * download builder and a force-update listener that calls onForce, which either exits the app or
 * records the version as ignored. createVersionDialog and createDownloadingDialog supply the
 * custom layouts that the library shows.
 */
package cn.dalleren.huating.util

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.widget.TextView
import cn.dalleren.huating.R
import cn.dalleren.huating.bean.ConfigBean
import com.google.gson.Gson
import com.wareroom.lib_base.utils.AppManager
import com.wareroom.lib_base.utils.ValidatorUtils
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_base.widget.ProgressView
import com.wareroom.lib_http.APKVersionCodeUtils
import com.wareroom.versionchecklib.core.http.HttpHeaders
import com.wareroom.versionchecklib.core.http.HttpParams
import com.wareroom.versionchecklib.core.http.HttpRequestMethod
import com.wareroom.versionchecklib.v2.AllenVersionChecker
import com.wareroom.versionchecklib.v2.builder.DownloadBuilder
import com.wareroom.versionchecklib.v2.builder.UIData
import com.wareroom.versionchecklib.v2.callback.CustomDownloadingDialogListener
import com.wareroom.versionchecklib.v2.callback.CustomVersionDialogListener
import com.wareroom.versionchecklib.v2.callback.RequestVersionListener
import org.json.JSONObject
import java.util.Calendar

/**
 * 版本更新工具类
 */
class CheckVersionHelper {
    companion object {
        const val TAG = "CheckVersionHelper"
    }
    /**
     * True when the no-argument constructor is used; when false, a newer version is offered even
     * if it is at or below the stored ignored version.
     */
    private var isAuto: Boolean

    constructor() {
        this.isAuto = true
    }

    constructor(isAuto: Boolean) {
        this.isAuto = isAuto
    }

    /**
     * Passes the URL straight to the library's download-only mission, skipping the version request
     * and the comparison that checkVersion performs.
     */
    private fun download(context: Context, downloadUrl: String?) {
        val data = UIData.create()
            .setDownloadUrl(downloadUrl)

        AllenVersionChecker
            .getInstance()
            .downloadOnly(data)
            .executeMission(context)
    }


    fun checkVersion(context: Context) {
        val params = HttpParams()
        val wareRoomHttpHeaders = HttpHeaders()

        AllenVersionChecker
            .getInstance()
            .requestVersion()
            .setHttpHeaders(wareRoomHttpHeaders)
            .setRequestMethod(HttpRequestMethod.GET)
            .setRequestParams(params)
            .setRequestUrl("https://api.sample.example/v1/common/config")
            .request(object : RequestVersionListener {
                override fun onRequestVersionSuccess(
                    downloadBuilder: DownloadBuilder?,
                    result: String?
                ): UIData? {
                    Log.d(TAG, "onRequestVersionSuccess: $result")
                    // Both stay null when result is empty or has no "data" key, which leaves
                    // downloadUrl null, so no update is offered.
                    var bean: ConfigBean? = null
                    var uiData: UIData? = null
                    if (!result.isNullOrEmpty()) {
                        val jsonObject = JSONObject(result)
                        if (jsonObject.has("data"))
                            bean = Gson().fromJson(
                                jsonObject.optJSONObject("data").toString(),
                                ConfigBean::class.java
                            )
                    }
                    val downloadUrl = bean?.androidDownloadLink
                    val versionCode = APKVersionCodeUtils.getVersionCode(context)
                    val newVersionCode = bean?.androidVersion
                    // Stays 0 when androidVersion is missing or fails ValidatorUtils.isNumber, and
                    // 0 is not above any installed version code of 1 or more; for example, "12"
                    // becomes 12.
                    var intNewVersionCode = 0
                    if (!newVersionCode.isNullOrEmpty()) {
                        if (ValidatorUtils.isNumber(newVersionCode)) {
                            intNewVersionCode = newVersionCode.toInt()
                        }
                    }
                    Log.d(TAG, "onRequestVersionSuccess: ${MMKVUtil.getIgnoreVersion()}")
                    // A manual check (isAuto false) skips only the ignored-version rule.
                    if (!(downloadUrl.isNullOrEmpty() || intNewVersionCode <= versionCode
                                || (isAuto && intNewVersionCode <= MMKVUtil.getIgnoreVersion()))
                    ) { //有新版本
                        // Example: installed 10, server 12, ignored 11 with isAuto true gives 12 >
                        // 10 and 12 > 11, so this branch runs; with ignored 12 it is skipped,
                        // unless isAuto is false.
                        uiData = UIData.create()
                            .setDownloadUrl(downloadUrl)
                            .setTitle("版本更新")
                            .setContent(
                                if (bean?.androidUpdateInfo.isNullOrEmpty())
                                    "发现新版本，为了您更好的体验，需要更新APP"
                                else bean?.androidUpdateInfo
                            )

                        // createVersionDialog reads this flag back from versionBundle to label the
                        // left button; only the exact string "on" counts as forced.
                        uiData.versionBundle.putBoolean("isForce", "on" == bean?.androidUpdateForce)
                    }

                    // The millisecond timestamp gives each download its own APK file name.
                    val newApkName = "hua_ting_"+ Calendar.getInstance().timeInMillis + ".apk"
                    // The builder is configured even when uiData is null and no update is offered.
                    downloadBuilder?.run {
                        setRunOnForegroundService(true)
                        setForceRedownload(true)
                        setApkName(newApkName)
                        // onForce receives the parsed version, which is 0 when androidVersion
                        // could not be used.
                        setForceUpdateListener {
                            //强制更新的, 自行处理逻辑
                            onForce(
                                "on" == bean?.androidUpdateForce,
                                intNewVersionCode
                            )
                        }
                    }

                    // Stays null unless the new-version condition above passed.
                    return uiData
                }

                override fun onRequestVersionFailure(message: String?) {
                }
            })
            .setCustomVersionDialogListener(createVersionDialog())
            .setCustomDownloadingDialogListener(createDownloadingDialog())
            .executeMission(context)
    }

    /**
     * A forced update exits the whole app; otherwise the version is saved, so automatic checks
     * stop offering it until a higher version appears.
     */
    fun onForce(isForce: Boolean, version: Int) {
        if (isForce) {
            AppManager.getInstance().exitApp()
        } else {
            MMKVUtil.saveIgnoreVersion(version)
        }
    }

    /**
     * Builds the update prompt from the UIData returned by onRequestVersionSuccess: its content
     * becomes the message, and the isForce extra, which defaults to false, chooses the left
     * button's label.
     */
    private fun createVersionDialog() = CustomVersionDialogListener { context, versionBundle ->
        val extras = versionBundle.versionBundle
        val isForce = extras.getBoolean("isForce", false)
        val dialog = Dialog(context, R.style.MessageDialog)
        dialog.setContentView(R.layout.dialog_version_check)
        dialog.findViewById<TextView>(R.id.tv_msg)
            .setText(versionBundle.content)
        dialog.findViewById<TextView>(R.id.btn_left)?.setText(
            if (isForce) "退出APP" else "取消"
        )
        // Touching outside does not close the prompt, so the user has to answer through its
        // buttons.
        dialog.setCanceledOnTouchOutside(false)
        dialog
    }


    /**
     * getCustomDownloadingDialog inflates the downloading dialog from a layout, and updateUI is
     * then given that dialog together with the current progress.
     */
    private fun createDownloadingDialog() =
        object : CustomDownloadingDialogListener {
            override fun getCustomDownloadingDialog(
                context: Context,
                progress: Int,
                versionBundle: UIData
            ): Dialog {
                val dialog = Dialog(context, R.style.MessageDialog)
                dialog.setContentView(R.layout.dialog_version_download)
                return dialog
            }

            override fun updateUI(dialog: Dialog, progress: Int, versionBundle: UIData) {
                // The !! makes a layout without progressBarTwo throw here instead of silently
                // skipping the update; a progress of 42 is shown as "42%".
                val progressView = dialog.findViewById<ProgressView>(R.id.progressBarTwo)!!
                progressView.setText("$progress%")
                progressView.startSpinning()
            }

        }
}
