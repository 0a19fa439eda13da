/*
 * Holds one record's nullable fields, including a nested list of items.
 */
package cn.dalleren.huating.bean

data class ExchangeRecordBean (
    var createdAt:String?,
    var id:String?,
    var items:List<ExchangeRecordItem>?,
    var num:Int?,
    var orderBlockTime:String?,
    var orderHash:String?
)
