/*
 * Stores coordinates with city and address text, and implements Serializable so instances can go
 * through Java serialization.
 */
package cn.galvivel.android.entity.dynamic

import java.io.Serializable

data class LocationEntity(
    var latitude: Double,
    var longitude: Double,
    //城市
    var city: String,
    //地址或标题
    var address: String
) : Serializable
