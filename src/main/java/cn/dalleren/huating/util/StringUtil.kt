package cn.dalleren.huating.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.wareroom.lib_base.utils.cache.MMKVUtil

object StringUtil {
    fun copyString(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /** 13800000001 → 138****0001; anything shorter than a mobile number is returned as it is. */
    fun formatPhone(phone: String?): String {
        if (phone == null || phone.length < 11) return phone.orEmpty()
        return phone.replaceRange(3, 7, "****")
    }

    /** The first and last six characters of a long hash, joined by "...". */
    fun formatHash(hash: String?): String {
        if (hash == null || hash.length <= 12) return hash.orEmpty()
        return hash.take(6) + "..." + hash.takeLast(6)
    }

    /** The cached nickname, else the cached phone masked. */
    fun getDisplayUserName(): String =
        MMKVUtil.getNickName().takeUnless { it.isNullOrEmpty() } ?: formatPhone(MMKVUtil.getPhone())

    val displayUserName: String
        @JvmName("displayUserName") get() = getDisplayUserName()
}
