/*
 * Binds followed-user entries into the recommend-follow row layout, using the same fields and
 * gender rules as the fans list. Gender picks the girl or boy placeholder avatar and the glamour
 * or rich stats icon. The follow-state button and the row container are registered for child
 * clicks, which the adapter's listener handles.
 */
package cn.galvivel.android.ui.adapter.message

import cn.galvivel.android.R
import cn.galvivel.android.entity.home.AnchorInfo
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.ImageLoaderUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 描    述：关注adapter
 */

class FollowAdapter : BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_recommend_follow) {

    override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
        with(helper){
            ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext,getView(R.id.iv_user_avatar),
                    item.avatar,if(UserDao.isGirlByGender(item.gender.value)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
            setText(R.id.tv_follow_nickname,item.nick_name)
            setText(R.id.tv_follow_age,item.age.toString())
            UserConfig.getGenderResourceId(getView(R.id.tv_follow_age),item.gender.value)
            ImageLoaderUtil.loadImg(mContext,getView(R.id.iv_follow_charm_rank),
                    if (UserDao.isGirlByGender(item.gender.value)) item.stats.glamour.icon else item.stats.rich.icon)
            // Followed entries get a fixed literal label and the followed background; all others
            // use the add-follow string resource and the recommend background.
            setText(R.id.tv_followed_state,if(item.isIs_followed) "已关注" else mContext.resources.getString(R.string.txt_add_follow))
            setBackgroundRes(R.id.tv_followed_state,if(item.isIs_followed) R.drawable.shape_followed_bg else R.drawable.shape_recommend_followed_bg)
            addOnClickListener(R.id.tv_followed_state)
            addOnClickListener(R.id.cl_friends_container)
        }
    }
}
