package cn.galvivel.android.entity.event

/**
 * Holds a required status Boolean and a nullable show flag that defaults to false, so callers may
 * leave show out.
 */
data class EventWxPaySuccess(
    var status: Boolean,
    var show: Boolean? = false
)
