/*
 * Each Model call builds an ApiService proxy from the Retrofit instance inherited from BaseModel
 * and returns that service's Observable unchanged. Threading, response unwrapping and error
 * handling are all applied later, in the presenter.
 */
package cn.dalleren.huating.mvp.goods.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.GoodsDetailBean
import cn.dalleren.huating.bean.OrderResult
import cn.dalleren.huating.bean.PayInfoBean
import cn.dalleren.huating.mvp.goods.contract.GoodsDetailContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

class GoodsDetailModel : BaseModel(), GoodsDetailContract.Model {

    override fun submitOrder(goodsID: String,amount:String): Observable<Response<OrderResult>> {
        // A new service proxy is created on every call; this class caches nothing.
        return mRetrofit.create(ApiService::class.java).submitOrder(goodsID,amount)
    }

    override fun fetchGoodsDetail(goodsID: String): Observable<Response<GoodsDetailBean>> {
        return mRetrofit.create(ApiService::class.java).fetchGoodsDetail(goodsID)
    }

    override fun submitPay(payType: String, orderSN: String): Observable<Response<PayInfoBean>> {
        return mRetrofit.create(ApiService::class.java).submitPay(payType,orderSN)
    }

}
