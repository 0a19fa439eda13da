package cn.dalleren.huating.bean

import java.math.BigDecimal

/** One withdrawal; status "Success", "Fail", "Cancel" or "Pending". */
data class WithdrawRecordBean(
    var status: String?,
    var amount: BigDecimal?,
    var createdAt: String?
)
