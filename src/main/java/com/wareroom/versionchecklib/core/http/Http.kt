package com.wareroom.versionchecklib.core.http

/** Headers sent with the version request. */
class HttpHeaders : LinkedHashMap<String, String>()

/** Parameters of the version request, sent in its query. */
class HttpParams : LinkedHashMap<String, Any>()

enum class HttpRequestMethod { GET }
