/*
 * Mutable holder for one user's display fields, with no coin amount.
 */
package cn.galvivel.android.ui.adapter.speed

data class SpeedUserInfo (
    var name:String,
    var avatar:String,
    var gender:Int,
    var age:Int)
