/*
 * Model for profile edits: sends a new nickname, or wraps a local image file as a multipart upload
 * whose response data is a String.
 */
package cn.dalleren.huating.mvp.user.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.UpdateUserInfoContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

internal class UpdateUserInfoModel : BaseModel(), UpdateUserInfoContract.Model {
    override fun submitNick(nick: String): Observable<Response<EmptyBean>> {
        return mRetrofit.create(ApiService::class.java).submitNick(nick)
    }

    override fun uploadAvatar(imagePath: String): Observable<Response<String>> {
        val file = File(imagePath)
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/*".toMediaType()))
        return mRetrofit.create(ApiService::class.java).uploadAvatar(part)
    }
}
