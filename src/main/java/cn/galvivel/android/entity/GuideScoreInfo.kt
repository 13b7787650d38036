package cn.galvivel.android.entity

/**
 * All three fields are Int, so extra_ratio cannot hold fractional coefficients.
 */
data class GuideScoreInfo(
  //推荐数
  var total_guide:Int,
  //VIP推荐数
  var total_guide_vip:Int,
  //段位系数
  var extra_ratio:Int
)
