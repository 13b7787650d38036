/*
 * Holds a label string and a check flag that defaults to false when omitted.
 */
package cn.galvivel.android.entity.user

data class RatingLabelInfo(var label: String, var check:Boolean = false)
