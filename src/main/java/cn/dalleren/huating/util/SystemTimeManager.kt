package cn.dalleren.huating.util

/** The server's clock: the offset of the last server time seen, applied to the local clock. */
object SystemTimeManager {
    @Volatile
    private var offset = 0L

    fun setSystemTime(serverTimeMs: Long) {
        offset = serverTimeMs - System.currentTimeMillis()
    }

    fun getSystemTime(): Long = System.currentTimeMillis() + offset

    val systemTime: Long
        @JvmName("systemTimeMs") get() = getSystemTime()
}
