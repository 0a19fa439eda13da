package cn.dalleren.huating.bean

import java.math.BigDecimal

/** The team balance: what may still be withdrawn, and all that the fans have earned. */
data class BalanceBean(
    var withdrawalValue: BigDecimal?,
    var totalValue: BigDecimal?
)
