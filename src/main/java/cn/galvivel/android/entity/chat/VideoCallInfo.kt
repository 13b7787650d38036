/*
 * Carries a channel id, a token and an integer next_refresh_token as mutable fields.
 */
package cn.galvivel.android.entity.chat

data class VideoCallInfo(
  var channel_id:String,
  var token:String,
  var next_refresh_token:Int
)
