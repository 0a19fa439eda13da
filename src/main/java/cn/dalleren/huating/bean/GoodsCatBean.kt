/*
 * Pairs a nullable id with a nullable name; both stay mutable.
 */
package cn.dalleren.huating.bean

data class GoodsCatBean (var id:String?,var name:String?)
