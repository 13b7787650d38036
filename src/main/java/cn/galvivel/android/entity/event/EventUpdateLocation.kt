/*
 * Carries a non-null CityInfo in its single mutable property.
 */
package cn.galvivel.android.entity.event

import cn.galvivel.android.entity.location.CityInfo

data class EventUpdateLocation(
    var cityInfo: CityInfo
)
