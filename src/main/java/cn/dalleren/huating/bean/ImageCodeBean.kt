/*
 * Pairs a nullable data string with a nullable token, both mutable.
 */
package cn.dalleren.huating.bean

data class ImageCodeBean(var data: String?, var token: String?)
