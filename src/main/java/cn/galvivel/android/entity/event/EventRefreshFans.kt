/*
 * Data holder with one mutable Boolean refresh field and generated equals and copy.
 */
package cn.galvivel.android.entity.event

data class EventRefreshFans(
    var refresh: Boolean
)
