// Stands in for com.tbruyelle.rxpermissions2.RxPermissions (the RxPermissions library, served by no registry here):
// request() checks each permission, asks the activity for those not granted and emits once whether all are granted.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {
    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            emitter.onNext(true)
            emitter.onComplete()
            return@create
        }
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "RxPermissions" + ++requests, ActivityResultContracts.RequestMultiplePermissions()
        ) { granted ->
            launcher.unregister()
            emitter.onNext(missing.all { granted[it] == true })
            emitter.onComplete()
        }
        launcher.launch(missing.toTypedArray())
    }

    private companion object {
        var requests = 0
    }
}
