package cn.dalleren.huating.bean

/**
 * WeChat payment data: an H5 payment page (h5PayUrl with its h5Referer), or the fields of an in-app
 * pay request and their sign.
 */
data class WechatInfoItem(
    var appId: String?,
    var partnerId: String?,
    var prepayId: String?,
    var packageValue: String?,
    var nonceStr: String?,
    var timeStamp: String?,
    var sign: String?,
    var h5PayUrl: String?,
    var h5Referer: String?
)
