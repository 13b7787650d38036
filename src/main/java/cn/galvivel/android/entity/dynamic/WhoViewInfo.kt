/*
 * Serializable record that pairs an integer id with a title and a subtitle.
 */
package cn.galvivel.android.entity.dynamic

import java.io.Serializable

data class WhoViewInfo(
    var id:Int,
    //权限设置名称
    var title:String,
    //设置提醒
    var subTitle:String
):Serializable
