package cn.dalleren.huating.api

import cn.dalleren.huating.bean.CollectBean
import cn.dalleren.huating.bean.CollectDetailBean
import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.bean.GoodsDetailBean
import cn.dalleren.huating.bean.HandselRecordBean
import cn.dalleren.huating.bean.HashBean
import cn.dalleren.huating.bean.ImageCodeBean
import cn.dalleren.huating.bean.LoginInfoBean
import cn.dalleren.huating.bean.OrderDetailBean
import cn.dalleren.huating.bean.OrderItemBean
import cn.dalleren.huating.bean.OrderResult
import cn.dalleren.huating.bean.PayInfoBean
import cn.dalleren.huating.bean.UserInfoBean
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The app's API, relative to lib_http's base URL. */
interface ApiService {
    /** type: "Passport" (phone + password), "SMS" (phone + SMS code) or "WeChat" (the WeChat auth code). */
    @FormUrlEncoded
    @POST("v1/user/login")
    fun submitLogin(
        @Field("type") type: String, @Field("phone") phone: String,
        @Field("password") password: String, @Field("code") code: String
    ): Observable<Response<LoginInfoBean>>

    @GET("v1/goods/detail")
    fun fetchGoodsDetail(@Query("goodsId") goodsID: String): Observable<Response<GoodsDetailBean>>

    /** amount: the quantity, as a decimal string. */
    @FormUrlEncoded
    @POST("v1/order/submit")
    fun submitOrder(@Field("goodsId") goodsID: String, @Field("amount") amount: String): Observable<Response<OrderResult>>

    /** payType: "Alipay" or "Wechat". */
    @FormUrlEncoded
    @POST("v1/order/pay")
    fun submitPay(@Field("payType") payType: String, @Field("orderSn") orderSN: String): Observable<Response<PayInfoBean>>

    /** status: "All", "Pending", "Pay" or "Cancel". */
    @GET("v1/order/list")
    fun fetchOrderList(
        @Query("status") status: String, @Query("page") page: Int, @Query("pageSize") pageSize: Int
    ): Observable<Response<List<OrderItemBean>>>

    @GET("v1/order/detail")
    fun fetchOrderDetail(@Query("orderSn") orderSN: String): Observable<Response<OrderDetailBean>>

    /** 可转赠藏品列表: the user's collections that can be transferred. */
    @GET("v1/collection/transferable")
    fun fetchCollectList(@Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<Response<CollectBean>>

    @GET("v1/collection/detail")
    fun fetchCollectDetail(@Query("id") collectID: String): Observable<Response<CollectDetailBean>>

    /** The user's copies of a goods, each with its hash. */
    @GET("v1/collection/hashes")
    fun fetchHashList(@Query("goodsId") goodsID: String): Observable<Response<List<HashBean>>>

    /** Transfers the copy with that hash to the user with that phone. */
    @FormUrlEncoded
    @POST("v1/collection/send")
    fun submitSend(@Field("phone") phone: String, @Field("hash") hash: String): Observable<Response<EmptyBean>>

    /** type: "Send" or "Receive". */
    @GET("v1/collection/sendRecords")
    fun fetchSendRecord(
        @Query("type") type: String, @Query("page") page: Int, @Query("pageSize") pageSize: Int
    ): Observable<Response<List<HandselRecordBean>>>

    /** A captcha picture (base64 PNG in data) and the token that names it. */
    @GET("v1/common/imageCode")
    fun fetchImageCode(): Observable<Response<ImageCodeBean>>

    /** Sends an SMS code to the phone once the captcha with that token is answered. */
    @FormUrlEncoded
    @POST("v1/common/sms")
    fun sendSMS(
        @Field("phone") phone: String, @Field("imageCodeId") imageCodeID: String, @Field("imageCode") imageCode: String
    ): Observable<Response<EmptyBean>>

    @GET("v1/user/info")
    fun fetchUserInfo(): Observable<Response<UserInfoBean>>

    /** For a login that must bind a phone (forceBindMobile): its token, the phone and the SMS code sent there. */
    @FormUrlEncoded
    @POST("v1/user/bindPhone")
    fun bindPhone(
        @Field("token") token: String, @Field("phone") phone: String, @Field("code") code: String
    ): Observable<Response<LoginInfoBean>>

    /** For a login without an inviter (bindParent false): its token and the inviter's invite code. */
    @FormUrlEncoded
    @POST("v1/user/bindInviter")
    fun bindInviteCode(@Field("token") token: String, @Field("inviteCode") inviteCode: String): Observable<Response<LoginInfoBean>>
}
