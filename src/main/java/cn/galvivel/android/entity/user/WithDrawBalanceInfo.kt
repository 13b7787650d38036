/*
 * Keeps withdraw_balance as a String, so any arithmetic needs conversion first.
 */
package cn.galvivel.android.entity.user

data class WithDrawBalanceInfo(var withdraw_balance: String)
