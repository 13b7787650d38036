/*
 * Top-level helpers shared by the app's screens, covering version and paging arithmetic, toasts,
 * popups, Tencent IM messages, overlay banners, timers, image compression and picking, camera and
 * gallery launches, and APK download. Most popup helpers build an XPopup and toggle it at once,
 * while showPopup and showFloatPermissionPopup return a popup that the caller still has to show.
 * RxJava helpers do their timing on io threads and deliver every callback on the main thread,
 * returning a Disposable the caller must keep to stop them. Overlay banners are added with
 * BaseApplication.showView, moved by an AnimatorSet, and removed with hideView when the set ends.
 * Shared state is read from UserDao, the C2CChatManagerKit singleton and EventBus, which carries
 * EventSendMessage and EventRechargeShow to listeners.
 */
package cn.galvivel.android.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivel.android.BaseApplication
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.dynamic.DynamicInfo
import cn.galvivel.android.entity.event.EventRechargeShow
import cn.galvivel.android.entity.event.EventSendMessage
import cn.galvivel.android.entity.launch.UpdateInfo
import cn.galvivel.android.entity.user.GiftPushInfo
import cn.galvivel.android.entity.user.UserOnlineInfo
import cn.galvivel.android.entity.user.VipUpdateInfo
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.mine.EditAuthenticateActivity
import cn.galvivel.android.ui.listener.BaseDownloaderListener
import cn.galvivel.android.ui.listener.BasePopupCallback
import cn.galvivel.android.ui.popup.GiftPopup
import cn.galvivel.android.ui.popup.GoldCoinChargePopup
import cn.galvivel.android.ui.popup.LoadingPopup
import cn.galvivel.android.ui.popup.NewFloatPopup
import cn.galvivel.android.ui.popup.NobleChargePopup
import cn.galvivel.android.ui.popup.SharePopup
import cn.galvivel.android.ui.popup.SpeedFailedPopup
import cn.galvivel.android.ui.popup.UpdateAppPopup
import cn.galvivel.android.ui.popup.VipUpdateTipPopup
import cn.galvivel.android.ui.popup.base.BaseConfirmPopup

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.config.BoxingConfig
import com.bilibili.boxing.model.config.BoxingCropOption
import com.bilibili.boxing.utils.BoxingFileHelper
import com.bilibili.boxing_impl.ui.BoxingActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.meituan.android.walle.WalleChannelReader
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.umeng.socialize.media.BaseMediaObject
import com.yanzhenjie.permission.AndPermission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URL
import java.util.ArrayList
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import razerdp.basepopup.BasePopupWindow

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Compares two dotted versions part by part as numbers, so "1.10.0" is newer than "1.9.0"; a
 * missing or non-numeric part counts as 0. Negative when v1 is older, 0 when equal.
 */
fun compareVersion(v1: String, v2: String): Int {
    // Parts are compared as whole numbers, not as text, and the raw difference is returned rather
    // than just its sign: "2.5" against "2.9" gives -4, and "1.2" against "1.2.0" gives 0 because
    // the missing third part counts as 0.
    val a = v1.split(".")
    val b = v2.split(".")
    for (i in 0 until maxOf(a.size, b.size)) {
        val diff = (a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0) - (b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0)
        if (diff != 0) return diff
    }
    return 0
}

/**
 * A next page that failed: load-more is armed again and the page number comes back one lower, so
 * the same page is asked for on the next load-more. A first page stays as it is.
 */
fun loadMoreFailed(adapter: BaseQuickAdapter<*, *>, page: Int): Int {
    // Example: a failed page 3 returns 2, so the next load-more asks for page 3 again; a failed
    // page 1 is returned unchanged and load-more is not re-armed.
    if (page <= 1) return page
    adapter.loadMoreFail()
    return page - 1
}

fun loge(message: String) {
    // Empty messages are dropped, so the log is never written with a blank line under the tag.
    if (!TextUtils.isEmpty(message)) {
        Log.e("ZBB", message)
    }
}

/**
 * Compresses every path one after another on an io thread and hands the results back on the main
 * thread, in input order.
 */
fun zipImgs(context: Context,pathList: List<String>, callBack: (result: List<File>) -> Unit) {
    val data = ArrayList<File>()
    pathList.forEach {
        data.add(File(it))
    }
    Flowable.fromIterable(data).map {
        // Luban's synchronous get() returns a list, and only its first file is kept; ignoreBy(250)
        // leaves inputs under that size (Luban counts it in KB) uncompressed. An empty pathList
        // still reaches callBack, with an empty list.
        Luban.with(context).ignoreBy(250).load(it).get()[0]
    }.toList().subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result->
            callBack(result)
        }, {
            // A file that cannot be compressed gives an empty result.
            callBack(ArrayList())
        })
}

/**
 * Returns the subscription captured in doOnSubscribe, which runs during subscribe(), so the value
 * is already set when this returns; the caller disposes it to stop the ticks.
 */
fun countDown(second: Long,isCountDown: Boolean, callBack : (currentTime : Long)-> Unit = { }, callCompleteBack: ()->Unit = {}): Disposable? {
    var disposable: Disposable? = null
    if (!isCountDown){
        // Counting up: the first tick fires at once with second + 0, then second + 1 every second
        // after that, e.g. second = 10 gives 10, 11, 12 and so on, until disposed.
        Observable.interval(0, 1, TimeUnit.SECONDS).
        takeWhile { true  }.
        subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread()).
        doOnNext { currentTime -> callBack(second + currentTime) }.
        doOnSubscribe { disposable = it }.doOnComplete { callCompleteBack() }.subscribe()
    }else{
        // Counting down: intervalRange emits 0 to second - 1, mapped to second - 1 - n, so second
        // = 3 calls back with 2, 1, 0 and then runs callCompleteBack. With second = 0 nothing is
        // emitted and only the completion runs.
        Observable.intervalRange(0, second, 0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread()).doOnNext { currentTime -> callBack(second -1 - currentTime) }.doOnSubscribe {
            disposable = it
        }.doOnComplete {
            callCompleteBack()
        }.subscribe()
    }
    return disposable
}

fun showConfirmDialog(context: Context,content : String? = null ,dismissAuto: Boolean? = false,callBack: () -> Unit) {
    // dismissAuto sets both outside-touch and back-press dismissal, so with the default false the
    // user can only close the dialog through the popup itself.
    XPopup.Builder(context).dismissOnTouchOutside(dismissAuto).dismissOnBackPressed (dismissAuto)
        .asCustom(BaseConfirmPopup(context,content){ callBack() }).toggle()
}

fun showFailedDialog(context: Context,content : String?,callBack: () -> Unit = {}){
    XPopup.Builder(context).asCustom(SpeedFailedPopup(context,content){callBack()}).toggle()
}

fun showSharePopup(context: Activity, media: BaseMediaObject) {
    XPopup.Builder(context).asCustom(SharePopup(context, media)).toggle()
}

fun showCenterToast(res: String?) {
    // Gravity is set on the default maker before every show, so each helper fixes its own position
    // rather than inheriting whatever the previous toast used.
    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0)
    ToastUtils.showShort(res)
}
fun showCenterLongToast(res: String?) {
    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0)
    ToastUtils.showLong(res)
}

fun showCenterToast(res: Int) {
    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0)
    ToastUtils.showShort(res)
}

fun showBottomToast(res: String) {
    ToastUtils.getDefaultMaker().setGravity(Gravity.BOTTOM,0,0)
    ToastUtils.showShort(res)
}

fun showBottomToast(res: Int) {
    ToastUtils.getDefaultMaker().setGravity(Gravity.BOTTOM,0,0)
    ToastUtils.showShort(res)
}

/**
 * The profile change is sent fire-and-forget: both success and error are ignored, so a caller gets
 * no feedback either way.
 */
fun modifyImUserInfo(params: HashMap<String,Any>){
    TIMFriendshipManager.getInstance().modifySelfProfile(params,object : TIMCallBack {
        override fun onSuccess() {

        }

        override fun onError(code: Int, desc: String) {

        }
    })
}


/**
 * Every tick re-subscribes to the same observable, so the request repeats each `time` seconds
 * after initialDelay. callBack receives the response code and data, or code -1 and null data on
 * error, plus how long that request took in whole seconds, measured from its own tick.
 */
fun <T> countDownRequest(initialDelay: Long = 0,time: Long,observable: Observable<BaseResponse<T>>,callBack : (code: Int?,result: T?,time: Long)-> Unit = { _, _, _ -> }) : Disposable{
    return Flowable.interval(initialDelay,time,TimeUnit.SECONDS).subscribeOn(Schedulers.io()).
    unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
        val startTime = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result -> callBack(result?.code,result?.data,(System.currentTimeMillis() - startTime) / 1000) }, {
                callBack(-1,null,(System.currentTimeMillis() - startTime) / 1000)
            })
    })
}

fun sendImCustomMessage(mToUserId : Int,nickName : String,content: String,imgType: String){
    // The kit is a singleton, and the chat info is set on it before sending, so it replaces
    // whatever chat the kit currently holds.
    val mConversationKit = C2CChatManagerKit.getInstance()
    val info = ChatInfo()
    info.type = TIMConversationType.C2C
    info.chatName = nickName
    // The IM account id is looked up through UserDao from the app user id, while userId keeps the
    // app id itself.
    info.id = UserDao.getUserImIdById(mToUserId)
    info.userId = mToUserId
    mConversationKit.currentChatInfo = info
    val message = MessageInfoUtil.buildCustomMessage(content ,imgType)
    // Marks the outgoing message as unread before it is sent; the gift variant below does not do
    // this.
    message.isRead = false
    mConversationKit.sendMessage(message, false, object : IUIKitCallBack {
        override fun onSuccess(data: Any?) {
            // On success the chat provider, when one is returned, is refreshed with the sent
            // message, and EventSendMessage tells other screens to show it. A failure is only
            // logged.
            if (data != null){
                if (data is ChatProvider){
                    data.updateMessageInfo(message)
                }
            }
            EventBus.getDefault().post(EventSendMessage(message))
        }
        override fun onError(module: String, errCode: Int, errMsg: String) {
            loge("消息发送失败=$errCode $errMsg")
        }
    })
}


/**
 * Same sending path as sendImCustomMessage, but the custom message also carries the gift animation
 * address, and its read flag is left at its default.
 */
fun sendImGiftMessage(mToUserId : Int,nickName : String,content: String,imgType: String,giftAni: String){
    val mConversationKit = C2CChatManagerKit.getInstance()
    val info = ChatInfo()
    info.type = TIMConversationType.C2C
    info.chatName = nickName
    info.id = UserDao.getUserImIdById(mToUserId)
    info.userId = mToUserId
    mConversationKit.currentChatInfo = info
    val message = MessageInfoUtil.buildCustomMessage(content ,giftAni, imgType)
    mConversationKit.sendMessage(message, false, object : IUIKitCallBack {
        override fun onSuccess(data: Any?) {
            if (data != null){
                if (data is ChatProvider){
                    data.updateMessageInfo(message)
                }
            }
            EventBus.getDefault().post(EventSendMessage(message))
        }
        override fun onError(module: String, errCode: Int, errMsg: String) {
            loge("消息发送失败=$errCode $errMsg")
        }
    })
}

fun showCheckUpdate(context: Context, updateInfo: UpdateInfo, needDownload : Boolean? = true, content: String? = null) {
    // A forced update turns off both back-press and outside-touch dismissal, so only the popup's
    // own controls can close it.
    XPopup.Builder(context).dismissOnBackPressed(!updateInfo.isForce_update)
        .dismissOnTouchOutside(!updateInfo.isForce_update)
        .asCustom(UpdateAppPopup(context, updateInfo, needDownload, content)).toggle()

}

/**
 * Slides a gift banner in from the right edge, holds it, then slides it out to the left and
 * removes it from the window.
 */
fun showGiftViewInWindow(context: Context, giftInfo: GiftPushInfo.BodyBean){
    val giftView =
        LayoutInflater.from(context).inflate(R.layout.layout_gift_tip, null)
    ImageLoaderUtil.loadCircleImgWithPlaceholder(
        context,
        giftView.findViewById(R.id.iv_gift_avatar),
        giftInfo.sender.avatar,
        R.mipmap.img_boy_avatar
    )
    giftView.findViewById<TextView>(R.id.tv_sender_name).text = giftInfo.sender.nick_name
    // A sender with a VIP icon gets a gold name plus the icon; everyone else gets a white name,
    // and the icon view is left without an image.
    if (!TextUtils.isEmpty(giftInfo.sender.vip_icon)) {
        giftView.findViewById<TextView>(R.id.tv_sender_name)
            .setTextColor(ContextCompat.getColor(context, R.color.color_gift_gold))
        ImageLoaderUtil.loadImg(
            context,
            giftView.findViewById(R.id.iv_vip_icon),
            giftInfo.sender.vip_icon
        )
    } else {
        giftView.findViewById<TextView>(R.id.tv_sender_name)
            .setTextColor(ContextCompat.getColor(context, R.color.color_white))
    }
    giftView.findViewById<TextView>(R.id.tv_gift_des).text = "为${giftInfo.receiver.nick_name}送上了"
    giftView.findViewById<TextView>(R.id.tv_gift_name).text = giftInfo.gift.name
    giftView.findViewById<TextView>(R.id.tv_gift_num).text = "x${giftInfo.qty}"
    ImageLoaderUtil.loadImg(context, giftView.findViewById(R.id.iv_gift_thumb), giftInfo.gift.icon)

    val animatorToIn = ObjectAnimator.ofFloat(
        giftView,
        "translationX",
        1f * ScreenUtils.getAppScreenWidth(),
        0f
    ).setDuration(500)
    val animatorToOut =
        ObjectAnimator.ofFloat(giftView, "translationX", 0f, -1f * ScreenUtils.getAppScreenWidth())
            .setDuration(500)
    val animatorSet = AnimatorSet()
    animatorSet.interpolator = LinearInterpolator()
    // The out-slide waits for both the end of the in-slide and a 2000 ms delay from the start of
    // the set. It therefore starts at max(500, 2000) = 2000 ms and ends at 2500 ms, leaving the
    // banner still for 1.5 s.
    animatorSet.play(animatorToOut).after(animatorToIn).after(2000)
    animatorSet.addListener(object : AnimatorListenerAdapter() {
        // Removal runs only when the whole set ends, so the banner stays attached for the full 2.5
        // s.
        override fun onAnimationEnd(animation: Animator?) {
            BaseApplication.getInstance().hideView(giftView)
        }
    })
    BaseApplication.getInstance().showView(
        giftView,
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
        Gravity.CENTER
    )
    animatorSet.start()
}


fun showOnlineViewInWindow(context: Context, onLineInfo: UserOnlineInfo){
    // A non-empty mount also plays its SVGA animation full screen for two loops, alongside the
    // banner.
    onLineInfo.mount?.takeIf { it.isNotEmpty() }?.let {
        showGiftAnimationInWindow(context, it,2)
    }
    val onlineView =
        LayoutInflater.from(context).inflate(R.layout.layout_online_tip, null,false)
    onLineInfo.avatar?.let {
        ImageLoaderUtil.loadCircleImg(
            context,
            onlineView.findViewById(R.id.img_user_avatar),
            it)
    }
    // The level icon's visibility follows the mount field: it is shown only when a mount is set,
    // and otherwise kept INVISIBLE so the layout keeps its space.
    onlineView.findViewById<ImageView>(R.id.iv_user_level).visibility = if (!TextUtils.isEmpty(onLineInfo.mount)) View.VISIBLE else View.INVISIBLE
    onlineView.findViewById<TextView>(R.id.tv_user_name).text = onLineInfo.nick_name
    val animatorToIn = ObjectAnimator.ofFloat(
        onlineView,
        "translationX",
        1f * ScreenUtils.getAppScreenWidth(),
        0f
    ).setDuration(700)
    val animatorToOut =
        ObjectAnimator.ofFloat(onlineView, "translationX", 0f, -1f * ScreenUtils.getAppScreenWidth())
            .setDuration(600)
    val animatorSet = AnimatorSet()
    animatorSet.interpolator = LinearInterpolator()
    // Timing: in over 700 ms, out starting at 4000 ms from the start of the set and ending at 4600
    // ms, so the banner rests for about 3.3 s.
    animatorSet.play(animatorToOut).after(animatorToIn).after(4000)
    animatorSet.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            BaseApplication.getInstance().hideView(onlineView)
        }
    })
    val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    // The banner sits 35 dp below the top of the window, under whatever BaseApplication.showView
    // uses as its container.
    params.topMargin = SizeUtils.dp2px(35f)
    BaseApplication.getInstance().showView(
        onlineView,
        params, Gravity.TOP
    )
    animatorSet.start()
}





/**
 * Plays a remote SVGA animation full screen and removes it when it finishes. repeatTimes caps the
 * number of loops, and null leaves the count uncapped.
 */
fun showGiftAnimationInWindow(context: Context,giftAni: String,repeatTimes: Int? = 2){
    // Counts completed loops; the callback below increments it, and it lives only as long as this
    // one animation.
    var temp = 0
    val animationView =
        LayoutInflater.from(context).inflate(R.layout.layout_gift_animation, null)
    val gift_svg_animation = animationView.findViewById<SVGAImageView>(R.id.gift_svgaImage)
    // giftAni must be an absolute URL, since java.net.URL throws for anything else before any view
    // is added. Parsing is asynchronous, and the view is attached only once parsing completes.
    SVGAParser(context).parse(URL(giftAni),object : SVGAParser.ParseCompletion{
        override fun onComplete(videoItem: SVGAVideoEntity) {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            BaseApplication.getInstance().showView(
                animationView,
                params, Gravity.CENTER
            )
            val drawable = SVGADrawable(videoItem)
            gift_svg_animation?.setImageDrawable(drawable)
            gift_svg_animation?.startAnimation()
        }

        override fun onError() {
            BaseApplication.getInstance().hideView(animationView)
        }
    })
    gift_svg_animation?.callback =  object : SVGACallback {
        override fun onFinished() {
            BaseApplication.getInstance().hideView(animationView)
        }

        override fun onPause() {

        }

        override fun onRepeat() {
            temp++
            if(repeatTimes != null && temp == repeatTimes){
                gift_svg_animation?.stopAnimation()
            }
        }

        override fun onStep(frame: Int, percentage: Double) {

        }
    }
}

/**
 * 切换
 * @param contentLayoutId 显示的位置
 * @param fragment
 */
fun replaceFragment(contentLayoutId: Int, fragment: Fragment, fragmentManager: FragmentManager) {
    // Hides every fragment the manager holds, including the target if it is already added, then
    // adds or shows the target in the same transaction, so exactly the target is left visible.
    fragmentManager.beginTransaction().apply {
        fragmentManager.fragments.forEach { f ->
            hide(f)
        }
        if (!fragment.isAdded){
            // commitAllowingStateLoss lets this run after the activity has saved its state, at the
            // cost that the change can be lost if that state is restored.
            add(contentLayoutId, fragment).commitAllowingStateLoss()
        }else{
            show(fragment).commitAllowingStateLoss()
        }
    }
}




/**
 * Returns the popup already shown, so the caller must keep it to dismiss it later; cancel controls
 * both back-press and outside-touch dismissal.
 */
fun showLoadingPopup(context: Context, cancel : Boolean, content : String? = "", callBack: () -> Unit) : BasePopupView{
    val basePopupView = XPopup.Builder(context).dismissOnBackPressed(cancel).hasShadowBg(false)
        .dismissOnTouchOutside(cancel).asCustom(LoadingPopup(context,content){callBack()}).show()
    return basePopupView
}

/**
 * 加入 SESSION_ID 后按 key 排序拼接成 key=value&... 并取 MD5
 */
fun translateStrToMapStr(headers: TreeMap<String, String>?): String {
    // With no headers, the hash covers only the session pair, the same string a map holding just
    // SESSION_ID would produce.
    if (headers == null) {
        return MD5Util.getMD5String("SESSION_ID=${DeviceUtils.getUniqueDeviceId()}")
    }
    // The caller's map is modified: SESSION_ID stays in it after this returns.
    headers["SESSION_ID"] = DeviceUtils.getUniqueDeviceId()
    val sb = StringBuilder()
    // mapValues is used only to walk the entries in TreeMap key order, and its result is thrown
    // away. Uppercase keys sort before lowercase ones, so {token=x, app=y} becomes
    // "SESSION_ID=<id>&app=y&token=x".
    headers.mapValues {
        sb.append(it.key)
        sb.append("=")
        sb.append(it.value)
        sb.append("&")
    }
    // The trailing "&" is cut off before hashing. The map is never empty at this point because
    // SESSION_ID was just added.
    return MD5Util.getMD5String(sb.toString().substringBeforeLast("&"))
}

fun autoLogin(callBack: (Boolean) -> Unit){
    // When UserDao has no IM id, nothing is called and callBack never runs, so a caller waiting on
    // it gets no answer.
    UserDao.userImId?.let { userId ->
        TIMManager.getInstance().autoLogin(
            userId,
            object : TIMCallBack {
                override fun onSuccess() {
                    callBack(true)
                }

                override fun onError(code: Int, desc: String) {
                    callBack(false)
                }
            })
    }
}

fun zipImg(context: Context,oldFile : File, callBack: (file: File?) -> Unit) {
    // Asynchronous: callBack gets the compressed file on success, or null on error. Inputs under
    // the ignoreBy size are left uncompressed.
    Luban.with(context).load(oldFile).setCompressListener(object : OnCompressListener {
        override fun onStart() {

        }

        override fun onSuccess(file: File?) {
            callBack(file)
        }

        override fun onError(e: Throwable?) {
            callBack(null)
        }

    }).ignoreBy(250).launch()
}


fun getTabTextView(
    context: Context, content: String,
    selectColor : Int = R.color.color333333,
    bold: Boolean = false,
    textSize: Float = 18f)  : View{
    val textView = LayoutInflater.from(context)
        .inflate(R.layout.layout_tab, null) as TextView
    // Applying COMPLEX_UNIT_PX returns the value unchanged, so textSize is used directly as sp:
    // the default 18 gives 18 sp.
    textView.setTextSize(
        TypedValue.COMPLEX_UNIT_SP,
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX,
            textSize,
            context.resources.displayMetrics
        )
    )
    textView.setTextColor(ContextCompat.getColor(context, selectColor))
    textView.text = content
    if (bold) {
        textView.typeface = Typeface.DEFAULT_BOLD
    }
    return textView
}

fun startCamera(activity: Activity, path: String, requestCode: Int) {
    val file = File(path)
    // Above API 23, a content URI from the app's FileProvider authority is used; older versions
    // get a plain file URI. The grant flags let the camera app write the photo to `path`.
    val imageUri = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
        FileProvider.getUriForFile(
            activity,
            "cn.galvivel.android.file.provider", file
        )
    } else {
        Uri.fromFile(file)
    }
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
    // The photo lands at `path`, and the result comes back to the activity under requestCode.
    ActivityUtils.startActivityForResult(activity, intent, requestCode)
}

/**
 * 权限申请
 */
fun requestAppPermissions(activity: Context, permissions: Array<String>, callBack: (isGranted: Boolean) -> Unit) {
    // The whole permission set is requested together, and callBack receives true from onGranted or
    // false from onDenied.
    AndPermission.with(activity).runtime().permission(*permissions)
        .onGranted({ callBack(true) }).
        onDenied({
            callBack(false)
        }).start()
}

fun selectAvatar(activity: Activity) {
    val directory: String? = BoxingFileHelper.getCacheDir(activity)
    // A missing cache directory means storage is not usable, so the picker is not opened and a
    // toast explains why.
    if (TextUtils.isEmpty(directory)) {
        showCenterToast(R.string.boxing_storage_deny)
        return
    }
    // The cropped image is written to a new file named after the current time in milliseconds, so
    // repeated picks do not overwrite each other.
    val path =
        Uri.Builder().scheme("file").appendPath(directory).appendPath(String.format(Locale.US, "%s.png", System.currentTimeMillis()))
            .build()
    // Single image, cropped square at 1:1, with camera capture and GIFs allowed in the picker.
    val config =
        BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).withCropOption(BoxingCropOption(path).aspectRatio(1.0f, 1.0f))
            .withMediaPlaceHolderRes(R.mipmap.ic_boxing_default_image).needCamera(R.mipmap.ic_boxing_camera_white)
            .needGif()
    // The result is delivered to the activity under
    // EditAuthenticateActivity.REQUEST_CODE_CHOOSE_AVATAR, whichever activity is passed in.
    Boxing.of(config).withIntent(activity, BoxingActivity::class.java).start(activity, EditAuthenticateActivity.REQUEST_CODE_CHOOSE_AVATAR)
}


fun showPopup(context: Context,popupView: BasePopupView,hasShadowBg : Boolean? = true): BasePopupView {
    // Only builds the popup; it is not shown, so the caller must call show() or toggle() on the
    // result.
    return XPopup.Builder(context).hasShadowBg(hasShadowBg).asCustom(popupView)
}

fun openGallery(context: Activity, maxSelectIndex: Int, requestCode: Int) {
    // Images only, with numbered selection, in-picker camera capture through the
    // packageName.file.provider authority, and at most maxSelectIndex picks, returned under
    // requestCode.
    Matisse.from(context)
        .choose(MimeType.ofImage())
        .countable(true)
        .addFilter(VideoDurationFilter())
        .showSingleMediaType(true)
        .capture(true)
        .captureStrategy(
            CaptureStrategy(
                true,
                "${context.packageName}.file.provider",
                null
            )
        )
        .maxSelectable(maxSelectIndex)
        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        .thumbnailScale(0.85f)
        .imageEngine(CustomGlideEngine())
        .forResult(requestCode)
}

fun copyText(context: Context, content: String): Boolean {
    // Any exception, including a failed cast of the clipboard service, is reported as false rather
    // than thrown.
    return try {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", content)
        clipboard.primaryClip = clip
        true
    } catch (e: Exception) {
        false
    }
}

fun showVipRechargePopup(context: Context, content: String,index: Int){
    // Hides the keyboard first when the context is an Activity, so the bottom sheet is not covered
    // by it.
    if (context is Activity){
        KeyboardUtils.hideSoftInput(context)
    }
    XPopup.Builder(context).enableDrag(false)
        .popupAnimation(PopupAnimation.TranslateFromBottom)
        .setPopupCallback(object : BasePopupCallback() {
            override fun onDismiss() {
                super.onDismiss()
                // Posts EventRechargeShow(false) on show and EventRechargeShow(true) on dismiss,
                // so listeners can track whether a recharge sheet is open; showRechargeCoin posts
                // the same pair.
                EventBus.getDefault().post(EventRechargeShow(true))
            }

            override fun onShow() {
                super.onShow()
                EventBus.getDefault().post(EventRechargeShow(false))
            }
        })
        .asCustom(NobleChargePopup(index,content, context) {

        }).toggle()
}

fun showGiftPopup(
    context: Context,
    toUserId: Int,
    source: Int, hasShadowBg: Boolean? = false) {
    if (context is Activity){
        KeyboardUtils.hideSoftInput(context)
    }
    XPopup.Builder(context).hasShadowBg(hasShadowBg).asCustom(
        GiftPopup(
            context,
            toUserId,
            source
        ) ).toggle()
}

/**
 * Same as the overload above, but callBack is handed to GiftPopup.
 */
fun showGiftPopup(
    context: Context,
    toUserId: Int,
    source: Int, hasShadowBg: Boolean? = false,
    callBack: (isSend: Boolean) -> Boolean){
    if (context is Activity){
        KeyboardUtils.hideSoftInput(context)
    }
    XPopup.Builder(context).hasShadowBg(hasShadowBg).asCustom(
        GiftPopup(
            context,
            toUserId,
            source
        ,callBack)).toggle()
}

fun showFloatPermissionPopup(
    context: Context,
    callBack: (isSend: Boolean) -> Unit
):BasePopupWindow{
    // Returns the popup without showing it; the caller decides when to show it.
    return NewFloatPopup(context) { callBack(it) }
}

fun showVipUpdateTipPopup(
    context: Context,
    content: String, callBack: () -> Unit){
    // In the appGirlStyle mode no popup appears and callBack runs at once, as though the tip had
    // already been handled.
    if (UserDao.appGirlStyle){
        callBack()
        return
    }
    XPopup.Builder(context)
        .hasShadowBg(false)
        .hasStatusBarShadow(false)
        .offsetY(-100)
        .asCustom(VipUpdateTipPopup(context,content,callBack))
        .toggle()
}

fun showRechargeCoin(context: Context){
    XPopup.Builder(context).enableDrag(false)
        .setPopupCallback(object : BasePopupCallback() {
            override fun onDismiss() {
                super.onDismiss()
                EventBus.getDefault().post(EventRechargeShow(true))
            }
            override fun onShow() {
                super.onShow()
                EventBus.getDefault().post(EventRechargeShow(false))
            }
        })
        .popupAnimation(PopupAnimation.TranslateFromBottom)
        .asCustom(GoldCoinChargePopup(context) { true }).toggle()
}

fun showVipChangedInWindow(context: Context, vipInfo: VipUpdateInfo){
    val vipView =
        LayoutInflater.from(context).inflate(R.layout.layout_vip_charge_tip, null,false)
    vipInfo.user.avatar?.let {
        ImageLoaderUtil.loadCircleImg(
            context,
            vipView.findViewById(R.id.img_user_avatar),
            it)
    }
    vipView.findViewById<TextView>(R.id.tv_user_vip_name).text = vipInfo.user.nick_name
    // The wording depends on whether the current user is VIP, read from UserDao, not on vipInfo. A
    // missing level text leaves just "VIP" after the prefix.
    vipView.findViewById<TextView>(R.id.tv_vip_info).text = if (UserDao.isVip()) "升级成为${vipInfo.vip_level?.text ?: ""}VIP用户" else "升级成为VIP用户"
    val animatorToIn = ObjectAnimator.ofFloat(
        vipView,
        "translationX",
        1f * ScreenUtils.getAppScreenWidth(),
        0f
    ).setDuration(800)
    val animatorToOut =
        ObjectAnimator.ofFloat(vipView, "translationX", 0f, -1f * ScreenUtils.getAppScreenWidth())
            .setDuration(800)
    val animatorSet = AnimatorSet()
    animatorSet.interpolator = LinearInterpolator()
    // Timing: in over 800 ms, out from 4000 ms to 4800 ms, and the view is removed when the set
    // ends. The banner sits 65 dp from the top, below the online banner's 35 dp.
    animatorSet.play(animatorToOut).after(animatorToIn).after(4000)
    animatorSet.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            BaseApplication.getInstance().hideView(vipView)
        }
    })
    val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    params.topMargin = SizeUtils.dp2px(65f)
    BaseApplication.getInstance().showView(
        vipView,
        params, Gravity.TOP
    )
    animatorSet.start()
}

fun getChannelId(context: Context) : String{
    // A channel of "empty", an empty string or null all map to "", so callers only ever see a real
    // channel name or the empty string.
    return if (WalleChannelReader.getChannel(context) == "empty" || TextUtils.isEmpty(WalleChannelReader.getChannel(context))) "" else WalleChannelReader.getChannel(context) ?: ""
}

fun downloadApk(updateInfo: UpdateInfo,path: String,content: String){
    // Always downloads afresh to `path`, on any network, retrying up to three times, and sends the
    // app's User-Agent header.
    FileDownloader.getImpl().create(updateInfo.apkUrl)
        .addHeader("User-Agent", UserAgentUtil.getUserAgent())
        .setPath(path).setForceReDownload(true)
        .setWifiRequired(false)
        .setAutoRetryTimes(3)
        .setListener(object : BaseDownloaderListener() {

            override fun completed(task: BaseDownloadTask?) {
                super.completed(task)
                // Rewrites the caller's UpdateInfo: apkUrl now holds the local file path, and the
                // update is forced, so the popup shown next cannot be dismissed by back or outside
                // touch.
                updateInfo.apkUrl = task?.targetFilePath
                updateInfo.isForce_update = true
                ActivityUtils.getTopActivity()?.let {
                    // needDownload = false reopens the update popup on the top activity with the
                    // file already downloaded; if no activity is on top, nothing is shown.
                    showCheckUpdate(it,updateInfo,false,content)
                }
            }
        }).start()
}

fun loadSvg(context: Context,svgaImg: SVGAImageView, svgaAnimate: String){
    val utils = SvgaUtils(context,svgaImg)
    // initAnimator is called before startAnimator, and each call builds a new SvgaUtils for the
    // view.
    utils.initAnimator()
    utils.startAnimator(svgaAnimate)
}

fun countDownCall(initialDelay: Long,time: Long,callBack: ()-> Unit) : Disposable{
    // Fires callBack on the main thread after initialDelay and then every `time` seconds, until
    // the returned Disposable is disposed.
    return Flowable.interval(initialDelay,time,TimeUnit.SECONDS).subscribeOn(Schedulers.io()).
    unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
        callBack()
    })
}

fun scrollToTop(firstVisiblePosition: Int, recyclerView: RecyclerView?) : Boolean {
    // Returns false only when a list is present and already at the top. A null list returns true
    // without scrolling.
    if (recyclerView != null &&  !recyclerView.canScrollVertically(-1)) {
        return false
    } else {
        // From far down, the list jumps to item 15 and then smooth-scrolls from there, so the
        // animation covers at most 15 items: from item 40 it jumps to 15 and glides to 0.
        if (firstVisiblePosition > 15) {
            recyclerView?.scrollToPosition(15)
            ThreadUtils.executeBySingleWithDelay(object : ThreadUtils.SimpleTask<Any>() {
                // The 10 ms delay lets the jump settle first; onSuccess is delivered on the main
                // thread by ThreadUtils, and doInBackground only returns a placeholder.
                override fun onSuccess(result: Any?) {
                    recyclerView?.smoothScrollToPosition(0)
                }

                override fun doInBackground(): Any {
                    return 0
                }
            }, 10, TimeUnit.MILLISECONDS)
        } else {
            recyclerView?.smoothScrollToPosition(0)
        }
    }
    return true
}

/**
 * Returns the adapter position of the first child, from the top, whose video container is fully on
 * screen and whose item type value is 2; otherwise -1, which is also returned for a null view or a
 * layout manager that is not a LinearLayoutManager.
 */
fun autoPlayVideo(view: RecyclerView?,data: List<DynamicInfo>) : Int{
    if (view == null){
        return -1
    }
    val layoutManager = view.layoutManager
    if (layoutManager is LinearLayoutManager) {
        val linearManager = view.layoutManager as LinearLayoutManager
        val firstItem = linearManager.findFirstVisibleItemPosition()
        val childCount = view.childCount
        for (i in 0 until childCount) {
            val view = view.getChildAt(i)
            if (view != null) {
                val videoContainer = view.findViewById<FrameLayout>(R.id.video_container)
                val bounds = Rect()
                if (videoContainer != null) {
                    videoContainer.getLocalVisibleRect(bounds)
                    val height = videoContainer.height
                    // Children are visited top to bottom from the first visible item, so child i
                    // is adapter position firstItem + i. For example, with firstItem 4 and child 1
                    // qualifying, the result is 5.
                    val position = firstItem + i
                    // The local visible rect spans 0 to the full height only when nothing is
                    // clipped at the top or bottom, so a partly scrolled-off video is skipped.
                    if (bounds.top == 0 && bounds.bottom == height) {
                        if (position < data.size){
                            if (data[position].type.value == 2){
                                return position
                            }
                        }
                    }
                }
            }
        }
    }
    return -1

}
