/*
 * An empty, non-data class: instances hold no data and compare by identity.
 */
package cn.dalleren.huating.bean

class UploadResultBean {
}
