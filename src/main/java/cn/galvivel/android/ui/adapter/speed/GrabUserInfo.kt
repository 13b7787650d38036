/*
 * Mutable holder for one grabbing user's display fields plus a coin amount.
 */
package cn.galvivel.android.ui.adapter.speed

data class GrabUserInfo(
    var name: String,
    var avatar: String,
    var gender: Int,
    var age: Int,
    var coinAmount: Int)
