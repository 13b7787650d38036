/*
 * Holds three tag lists, beauty, job and constellation, all typed as lists of BeautyBean, so one
 * element type serves every category. Each list stays null until its setter runs.
 */
package cn.galvivel.android.entity.user;

import java.util.List;

public class UserTagInfo {

    private List<BeautyBean> beauty;

    private List<BeautyBean> job;

    private List<BeautyBean> constellation;

    public List<BeautyBean> getBeauty() {
        return beauty;
    }

    public void setBeauty(List<BeautyBean> beauty) {
        this.beauty = beauty;
    }

    public List<BeautyBean> getJob() {
        return job;
    }

    public void setJob(List<BeautyBean> job) {
        this.job = job;
    }

    public List<BeautyBean> getConstellation() {
        return constellation;
    }

    public void setConstellation(List<BeautyBean> constellation) {
        this.constellation = constellation;
    }
}
