/*
 * Wraps a single mutable Boolean flag, exists, in a data class.
 */
package cn.galvivel.android.entity.user

data class GalleryExitInfo(var exists: Boolean)
