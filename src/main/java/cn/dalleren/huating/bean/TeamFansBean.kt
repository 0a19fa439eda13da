/*
 * Pairs a count with a FansBean list; either may be null.
 */
package cn.dalleren.huating.bean

data class TeamFansBean(
    var count: Long?,
    var fans: List<FansBean>?
)
