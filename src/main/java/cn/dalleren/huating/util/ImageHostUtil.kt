package cn.dalleren.huating.util

object ImageHostUtil {
    /** Where the server's relative file paths live. */
    const val IMAGE_HOST = "https://api.sample.example/"

    /** Absolute URLs as they are; relative paths joined to [IMAGE_HOST]; null gives "". */
    fun getImageURL(path: String?): String = when {
        path.isNullOrEmpty() -> ""
        path.startsWith("http://") || path.startsWith("https://") -> path
        else -> IMAGE_HOST + path.trimStart('/')
    }
}
