/*
 * Collects a new user's gender, nickname and age, with the nickname pre-filled from one random
 * character of txt_xing and two of txt_ming. mXingList and mMingList are filled in initView and
 * reused by the change-nickname button. On submit, onClick validates the input, writes gender,
 * nickname and age to UserDao, then posts them to perfectInfo. On success a female user goes to
 * EditAuthenticateActivity with her nickname and age, and a male user goes to MainActivity.
 */
package cn.galvivel.android.ui.activity.login

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.MainActivity
import cn.galvivel.android.ui.activity.mine.EditAuthenticateActivity
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.progress.ObserverResponseListener
import kotlinx.android.synthetic.main.activity_profile_complete.*

/**
 * 完善资料页面
 */
class ProfileCompleteActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Finishes the calling activity, so pressing back from this screen does not return to it.
         */
        fun actionProfile(activity: Activity) {
            activity.startActivity(Intent(activity, ProfileCompleteActivity::class.java))
            activity.finish()
        }
    }

    // Both lists hold the characters of string resources and stay empty until initView fills them.
    private var mXingList = mutableListOf<Char>()
    private var mMingList = mutableListOf<Char>()

    override fun getLayoutId(): Int {
        return R.layout.activity_profile_complete
    }

    override fun initView() {
        mXingList = resources.getString(R.string.txt_xing).toMutableList()
        mMingList = resources.getString(R.string.txt_ming).toMutableList()
        // Picks one random surname character and two characters from distinct positions of the
        // name list. With "ABC" and "DEFG", for example, a result could be "B" + "GE" = "BGE".
        // txt_xing must be non-empty, or xList[0] throws.
        val xList = mXingList.shuffled().take(1)
        val mList = mMingList.shuffled().take(2)
        val sb = StringBuilder()
        for (str in mList) {
            sb.append(str)
        }
        ed_nickname.setText(xList[0].toString() + "" + sb.toString())
        // Checking or unchecking one box sets the other to the opposite value, so after any change
        // exactly one gender is checked. The app's style follows the box that becomes checked.
        cb_female.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) UserDao.appGirlStyle = true
            cb_male.isChecked = !isChecked
        }
        cb_male.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) UserDao.appGirlStyle = false
            cb_female.isChecked = !isChecked
        }

        tv_switch_nickname.setOnClickListener(this)
        tv_begin_call.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_begin_call -> { //开始约聊
                // -1 means neither box is checked; male is tested first.
                var sex = -1
                if (cb_male.isChecked) {
                    sex = UserConfig.GENDER_MALE
                } else if (cb_female.isChecked) {
                    sex = UserConfig.GENDER_FEMALE
                }
                if (sex == -1) {
                    showMessage("请选择性别")
                    return
                }
                // After trimming, every remaining space is removed, so " A B " becomes "AB". Other
                // whitespace such as tabs is kept.
                val nickname = ed_nickname.text.trim().toString().replace(" ", "")
                if (TextUtils.isEmpty(nickname)) {
                    showMessage("昵称不能为空")
                    return
                }
                val age = ed_age.text.trim().toString()
                // Requires a parsed age of at least 18: "17" is rejected and "18" passes.
                if (TextUtils.isEmpty(age) || (!TextUtils.isEmpty(age) && age.toInt() < 18)) {
                    showMessage("年龄不能为空或不能小于18岁")
                    return
                }
                //友盟
                UmengEvent.eventOpenAppointment()
                // age is sent as the original string and gender as an Int.
                val map = HashMap<String, Any>()
                map["nick_name"] = nickname
                map["age"] = age
                map["gender"] = sex
                // The local profile is updated before the request, so these values stay even if
                // perfectInfo fails.
                UserDao.updateGender(sex)
                UserDao.updateNickName(nickname)
                UserDao.updateAge(age.toInt())
                perfectInfo(map, sex)
            }
            R.id.tv_switch_nickname -> { //换个昵称
                // Builds a new random nickname the same way initView does, overwriting anything
                // the user typed.
                val xList = mXingList.shuffled().take(1)
                val mList = mMingList.shuffled().take(2)
                val sb = StringBuilder()
                for (str in mList) {
                    sb.append(str)
                }
                ed_nickname.setText(xList[0].toString() + "" + sb.toString())
            }
        }
    }

    private fun perfectInfo(params: HashMap<String, Any>, gender: Int) {
        Api.getBaseModel().subscribe(
            this, Api.getApiService().perfectInfo(params),
            object : ObserverResponseListener<BaseResponse<Any>>() {
                override fun onNext(t: BaseResponse<Any>) {
                    if (t.isOk()) {
                        // The gender passed as an argument decides the route; params is only read
                        // for nickname and age.
                        if (gender == UserConfig.GENDER_FEMALE) { //女生,去认证
                            EditAuthenticateActivity.actionAuthenticate(
                                this@ProfileCompleteActivity,
                                params["nick_name"].toString(),
                                params["age"].toString()
                            )
                            // Only the female branch finishes this activity here.
                            finish()
                        } else {
                            MainActivity.actionMain(this@ProfileCompleteActivity)
                        }
                    } else {
                        // A failed isOk shows the server message and leaves the user on this
                        // screen to retry.
                        showMessage(t?.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    // A generic message is shown; the UserDao values written before the request
                    // remain.
                    showMessage("完善信息出错,请重试")
                }
            })
    }

    override fun getPageName(): String {
        return "完善资料页"
    }

}
