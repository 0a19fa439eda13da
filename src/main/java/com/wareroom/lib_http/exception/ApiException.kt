package com.wareroom.lib_http.exception

/** An API failure: the envelope's (or the HTTP) status code and a message for the user. */
class ApiException(val code: Int, override val message: String) : RuntimeException(message)
