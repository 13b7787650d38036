/*
 * Holds a mutable title and confirm string pair for a tip.
 */
package cn.galvivel.android.entity

data class BaseTipInfo(
  var title: String,
  var confirmStr: String
)
