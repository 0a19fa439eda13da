package cn.dalleren.huating.api

import cn.dalleren.huating.bean.AddressBean
import cn.dalleren.huating.bean.ArticleDetailBean
import cn.dalleren.huating.bean.BalanceBean
import cn.dalleren.huating.bean.BannerBean
import cn.dalleren.huating.bean.CollectBean
import cn.dalleren.huating.bean.CollectDetailBean
import cn.dalleren.huating.bean.ConfigBean
import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.bean.ExchangeResultBean
import cn.dalleren.huating.bean.GoodsCatBean
import cn.dalleren.huating.bean.GoodsDetailBean
import cn.dalleren.huating.bean.GoodsItemBean
import cn.dalleren.huating.bean.HandselRecordBean
import cn.dalleren.huating.bean.HashBean
import cn.dalleren.huating.bean.ImageCodeBean
import cn.dalleren.huating.bean.LoginInfoBean
import cn.dalleren.huating.bean.OrderDetailBean
import cn.dalleren.huating.bean.OrderItemBean
import cn.dalleren.huating.bean.OrderResult
import cn.dalleren.huating.bean.PayInfoBean
import cn.dalleren.huating.bean.TeamFansBean
import cn.dalleren.huating.bean.RelNameInfoBean
import cn.dalleren.huating.bean.UserInfoBean
import cn.dalleren.huating.bean.WithdrawRecordBean
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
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

    // Profile, about, articles, addresses
    @FormUrlEncoded
    @POST("v1/user/nick")
    fun submitNick(@Field("nickname") nick: String): Observable<Response<EmptyBean>>

    /** Stores the picture as the user's avatar and answers its URL. */
    @Multipart
    @POST("v1/user/avatar")
    fun uploadAvatar(@Part file: MultipartBody.Part): Observable<Response<String>>

    @GET("v1/common/config")
    fun fetchConfig(): Observable<Response<ConfigBean>>

    @GET("v1/article/detail")
    fun fetchArticleDetail(@Query("id") articleID: String): Observable<Response<ArticleDetailBean>>

    @GET("v1/address/list")
    fun fetchAddressList(@Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<Response<List<AddressBean>>>

    @GET("v1/address/detail")
    fun fetchAddress(@Query("id") addressID: String): Observable<Response<AddressBean>>

    /** id "0" adds an address; isDefault "1" makes it the default (the others lose it). */
    @FormUrlEncoded
    @POST("v1/address/save")
    fun submitAddress(
        @Field("id") id: String, @Field("name") name: String, @Field("phone") phone: String,
        @Field("provinceId") provinceId: String, @Field("cityId") cityId: String, @Field("regionId") regionId: String,
        @Field("detail") detail: String, @Field("isDefault") isDefault: String
    ): Observable<Response<EmptyBean>>

    @FormUrlEncoded
    @POST("v1/address/delete")
    fun deleteAddress(@Field("id") addressID: String): Observable<Response<EmptyBean>>

    /** What the user's fans have earned in all, and what of it may still be withdrawn. */
    @GET("v1/team/balance")
    fun fetchBalance(): Observable<Response<BalanceBean>>

    /** The users who joined with the user's invite code, a page at a time, and how many there are. */
    @GET("v1/team/fans")
    fun fetchFans(@Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<Response<TeamFansBean>>

    /** way: "alipay" or "wechat"; code: the SMS code sent to the user's phone. */
    @FormUrlEncoded
    @POST("v1/team/withdraw")
    fun submitWithdraw(
        @Field("amount") amount: String, @Field("way") way: String, @Field("code") code: String
    ): Observable<Response<EmptyBean>>

    @GET("v1/team/withdrawRecords")
    fun fetchWithdrawRecord(@Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<Response<List<WithdrawRecordBean>>>

    /** Verifies the user with their real name and ID card number. */
    @FormUrlEncoded
    @POST("v1/user/realName")
    fun submitRelName(@Field("name") name: String, @Field("idCard") idCard: String): Observable<Response<EmptyBean>>

    /** The verified name and the masked ID card number. */
    @GET("v1/user/realNameInfo")
    fun fetchRelNameInfo(): Observable<Response<RelNameInfoBean>>

    /** Binds the phone (or replaces the bound one) with the SMS code sent to it. */
    @FormUrlEncoded
    @POST("v1/user/bindPhone")
    fun bindPhone(@Field("phone") phone: String, @Field("code") code: String): Observable<Response<EmptyBean>>

    /** Sets or resets the login password with the SMS code sent to the bound phone. */
    @FormUrlEncoded
    @POST("v1/user/password")
    fun submitPassword(@Field("code") code: String, @Field("password") password: String): Observable<Response<EmptyBean>>

    /** 我的藏品: the user's collections, one item per goods, and how many copies in all. */
    @GET("v1/collection/list")
    fun fetchMyCollectList(@Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<Response<CollectBean>>

    @GET("v1/home/banners")
    fun fetchBanner(): Observable<Response<List<BannerBean>>>

    @GET("v1/goods/recommend")
    fun fetchRecommendGoods(): Observable<Response<List<GoodsItemBean>>>

    @GET("v1/goods/cats")
    fun fetchGoodsCat(): Observable<Response<List<GoodsCatBean>>>

    /** goodsCatId "0": every category. */
    @GET("v1/goods/list")
    fun fetchGoodsList(
        @Query("catId") goodsCatId: String, @Query("page") page: Int, @Query("pageSize") pageSize: Int
    ): Observable<Response<List<GoodsItemBean>>>

    /** Redeems an exchange code: the collections it grants, each with its new hash. */
    @FormUrlEncoded
    @POST("v1/exchange/submit")
    fun submitExchange(@Field("code") code: String): Observable<Response<List<ExchangeResultBean>>>

    /** For a login that must bind a phone (forceBindMobile): its token, the phone and the SMS code sent there. */
    @FormUrlEncoded
    @POST("v1/login/bindPhone")
    fun bindPhone(
        @Field("token") token: String, @Field("phone") phone: String, @Field("code") code: String
    ): Observable<Response<LoginInfoBean>>

    /** For a login without an inviter (bindParent false): its token and the inviter's invite code. */
    @FormUrlEncoded
    @POST("v1/login/bindInviter")
    fun bindInviteCode(@Field("token") token: String, @Field("inviteCode") inviteCode: String): Observable<Response<LoginInfoBean>>
}
