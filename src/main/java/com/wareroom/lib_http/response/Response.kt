package com.wareroom.lib_http.response

/** The envelope of every API answer: [code] 200 is success, anything else carries [message]. */
class Response<T>(val code: Int, val message: String?, val data: T?) {
    fun isSuccess() = code == SUCCESS

    companion object {
        const val SUCCESS = 200
        const val TOKEN_REFUSED = 401
    }
}
