/*
 * Holds two mutable strings, weixin and qq, compared by value.
 */
package cn.galvivel.android.entity.user

data class ContactInfo(var weixin: String, var qq: String)
