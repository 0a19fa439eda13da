/*
 * Holds the nullable fields of one item in ExchangeRecordBean's items list.
 */
package cn.dalleren.huating.bean

data class ExchangeRecordItem (
    var author:String?,
    var authorAvatar:String?,
    var contentUrl:String?,
    var goodsBlockTime:String?,
    var goodsHash:String?,
    var goodsName:String?,
    var num:Int?
)
