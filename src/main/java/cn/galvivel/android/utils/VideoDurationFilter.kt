/*
 * A Matisse picker filter that applies only to video types and rejects clips shorter than 3
 * seconds or longer than 15 seconds with a dialog cause; any other item gets null and passes.
 */
package cn.galvivel.android.utils

import android.content.Context

import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item

class VideoDurationFilter : Filter() {
    override fun constraintTypes(): Set<MimeType> {
        return MimeType.ofVideo()
    }

    override fun filter(context: Context?, item: Item): IncapableCause? {
        return if (!needFiltering(context, item)) {
            null
        } else if (item.duration > 15000) {
            IncapableCause(IncapableCause.DIALOG, "不能分享超过15秒的视频")
        } else if (item.duration < 3000) {
            IncapableCause(IncapableCause.DIALOG, "不能分享小于3秒的视频")
        } else {
            null
        }
    }

}
