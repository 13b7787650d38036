package cn.galvivel.android.utils

import android.content.Context
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.net.MalformedURLException
import java.net.URL

/**
 * 在一个 SVGAImageView 中播放 SVGA 动画。The name is an http(s) address or a file in assets
 * (".svga" may be left off). Animations asked for while one is playing wait in a queue and play
 * one after another; one that cannot be loaded is skipped.
 */
class SvgaUtils(private val context: Context, private val svgaImage: SVGAImageView) {

    private var mParser: SVGAParser? = null
    private val mQueue = ArrayList<String>()

    /** 初始化解析器和播放回调 */
    fun initAnimator() {
        mParser = SVGAParser(context)
        svgaImage.callback = object : SVGACallback {
            override fun onPause() {
            }

            override fun onFinished() {
                playNext()
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        }
    }

    /** 播放（或排队）一个动画 */
    fun startAnimator(svgaName: String?) {
        if (svgaName.isNullOrEmpty()) return
        mQueue.add(svgaName)
        if (mQueue.size == 1) play(svgaName)
    }

    /** 停止播放并清空队列 */
    fun stopSVGA() {
        mQueue.clear()
        svgaImage.stopAnimation()
    }

    private fun playNext() {
        if (mQueue.isNotEmpty()) mQueue.removeAt(0)
        if (mQueue.isNotEmpty()) play(mQueue[0])
    }

    private fun play(name: String) {
        val parser = mParser ?: SVGAParser(context).also { mParser = it }
        val completion = object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                svgaImage.setImageDrawable(SVGADrawable(videoItem))
                svgaImage.startAnimation()
            }

            override fun onError() {
                playNext()
            }
        }
        if (name.startsWith("http://") || name.startsWith("https://")) {
            try {
                parser.parse(URL(name), completion)
            } catch (e: MalformedURLException) {
                playNext()
            }
        } else {
            parser.parse(if (name.endsWith(".svga")) name else "$name.svga", completion)
        }
    }
}
