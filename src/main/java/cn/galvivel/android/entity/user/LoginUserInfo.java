/*
 * Stores the signed-in user's account and profile as one flat LitePal row, so facts that UserInfo
 * keeps in nested objects appear here as plain values. Extending LitePalSupport gives each
 * instance save, update and delete against a table built from these fields. Values are read and
 * written only through plain getters and setters, and no method here checks or derives anything.
 */
package cn.galvivel.android.entity.user;

import org.litepal.crud.LitePalSupport;

import java.util.List;

/**
 * 登录用户（登录接口返回，LitePal 保存，按 userId 查询）。The login answer must carry userId,
 * authorized_key, gender, profile_completed and verify; UserDao.updateUser fills the rest from UserInfo.
 */
public class LoginUserInfo extends LitePalSupport {

    /**
     * Kept apart from the id column that LitePal adds on its own. Nothing in this class marks
     * userId unique, so saving two different instances for one user inserts two rows.
     */
    private int userId;
    private String authorized_key;
    /**
     * A plain boolean, so it reads false until set. LitePal's update methods skip fields holding
     * their default value, so writing false over a stored true needs setToDefault.
     */
    private boolean profile_completed;
    /**
     * verification status value: 2 passed
     */
    private int verify;
    private String verify_text;
    private String name;
    private String headimg;
    /**
     * review text of the last uploaded avatar
     */
    private String avatarStatus;
    private String mobile;
    private boolean mobile_bind_completed;
    private int age;
    /**
     * 0 girl, 1 boy
     */
    private int gender;
    /**
     * Prices are whole ints, like video_price and audio_price in UserInfo's SettingsBean.
     */
    private int video_price;
    private int audio_price;
    /**
     * private messages charged
     */
    private boolean changePm;
    /**
     * Coin count as in UserInfo.BalanceBean; withdraw_balance is held apart from it.
     */
    private int balance;
    private int withdraw_balance;
    /**
     * Holds the level number alone; vip_text and vipImg hold the label and image that UserInfo
     * keeps together in one VipLevelBean.
     */
    private int vip_level;
    private String vip_text;
    private String vipImg;
    /**
     * Province and city are plain names here, not the AreaBean objects under UserInfo's zone.
     */
    private String province;
    private String city;
    private String weixin;
    private String qq;
    /**
     * Weight and height are doubles, so a value such as 52.5 keeps its fraction.
     */
    private double weight;
    private double height;
    /**
     * Job and constellation are strings here, although UserInfo holds them as BeautyBean objects.
     */
    private String job;
    private String constellation;
    /**
     * The only list field; it has the same BeautyBean element type as UserInfo's beauty_tags.
     */
    private List<BeautyBean> beauty_tags;
    /**
     * Glamour and rich are bare scores, the flat form of UserInfo's level.glamour.score and
     * level.rich.score.
     */
    private int glamour;
    private int rich;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAuthorized_key() {
        return authorized_key;
    }

    public void setAuthorized_key(String authorized_key) {
        this.authorized_key = authorized_key;
    }

    public boolean isProfile_completed() {
        return profile_completed;
    }

    public void setProfile_completed(boolean profile_completed) {
        this.profile_completed = profile_completed;
    }

    /**
     * A bare int here; UserInfo carries the same status as verify.status.value, where 0, 1 and 3
     * also occur.
     */
    public int getVerify() {
        return verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public String getVerify_text() {
        return verify_text;
    }

    public void setVerify_text(String verify_text) {
        this.verify_text = verify_text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getAvatarStatus() {
        return avatarStatus;
    }

    public void setAvatarStatus(String avatarStatus) {
        this.avatarStatus = avatarStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * This getter and getMobile_bind_completed below return the same field, so either name reads
     * the same value.
     */
    public boolean isMobile_bind_completed() {
        return mobile_bind_completed;
    }

    public boolean getMobile_bind_completed() {
        return mobile_bind_completed;
    }

    public void setMobile_bind_completed(boolean mobile_bind_completed) {
        this.mobile_bind_completed = mobile_bind_completed;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Plain int form of UserInfo's gender.value. An unset value reads as 0, the same as girl, so 0
     * alone does not prove the field was filled.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getVideo_price() {
        return video_price;
    }

    public void setVideo_price(int video_price) {
        this.video_price = video_price;
    }

    public int getAudio_price() {
        return audio_price;
    }

    public void setAudio_price(int audio_price) {
        this.audio_price = audio_price;
    }

    /**
     * A boolean here, while the matching setting in UserInfo is the int pm_charge_enabled.
     */
    public boolean getChangePm() {
        return changePm;
    }

    public void setChangePm(boolean changePm) {
        this.changePm = changePm;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getWithdraw_balance() {
        return withdraw_balance;
    }

    public void setWithdraw_balance(int withdraw_balance) {
        this.withdraw_balance = withdraw_balance;
    }

    public int getVip_level() {
        return vip_level;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public String getVip_text() {
        return vip_text;
    }

    public void setVip_text(String vip_text) {
        this.vip_text = vip_text;
    }

    public String getVipImg() {
        return vipImg;
    }

    public void setVipImg(String vipImg) {
        this.vipImg = vipImg;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public List<BeautyBean> getBeauty_tags() {
        return beauty_tags;
    }

    public void setBeauty_tags(List<BeautyBean> beauty_tags) {
        this.beauty_tags = beauty_tags;
    }

    public int getGlamour() {
        return glamour;
    }

    public void setGlamour(int glamour) {
        this.glamour = glamour;
    }

    public int getRich() {
        return rich;
    }

    public void setRich(int rich) {
        this.rich = rich;
    }
}
