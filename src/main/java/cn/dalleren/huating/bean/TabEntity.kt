/*
 * Wraps a title as a CommonTabLayout tab; a null title shows empty, and both icon ids are 0.
 */
package cn.dalleren.huating.bean

import com.flyco.tablayout.listener.CustomTabEntity

/** A text-only tab of CommonTabLayout. */
class TabEntity(private val title: String?) : CustomTabEntity {
    override fun getTabTitle(): String = title.orEmpty()
    override fun getTabSelectedIcon(): Int = 0
    override fun getTabUnselectedIcon(): Int = 0
}
