/*
 * Pairs an Int icon value with a String description, both mutable.
 */
package cn.galvivel.android.entity.launch

data class PermissionInfo(var icon: Int, var des: String)
