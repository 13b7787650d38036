/*
 * Bundles two wrapped paged responses, one of AnchorGiftInfo and one of RatingRecordInfo, so both
 * results travel together as one mutable value.
 */
package cn.galvivel.android.entity

import cn.galvivel.android.base.BasePageResponse
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.home.AnchorGiftInfo
import cn.galvivel.android.entity.user.RatingRecordInfo

data class CommonUserInfo(
  var userGiftBase: BaseResponse<BasePageResponse<AnchorGiftInfo>>,
  var userRatingBase: BaseResponse<BasePageResponse<RatingRecordInfo>>
)
