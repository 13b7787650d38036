/*
 * Carries an upgrade check result: the offered version, the popup text, a download link in apkUrl
 * and the force_update flag.
 */
package cn.galvivel.android.entity.launch;

/**
 * 版本更新（check_upgrade/android）
 */
public class UpdateInfo {

    /**
     * version is a String, so comparing it with the installed version takes parsing, since plain
     * string order puts 1.10 before 1.9.
     */
    private String version;
    /**
     * text shown in the update popup
     */
    private String content;
    private String apkUrl;
    /**
     * force_update is a primitive, so it reads false until set.
     */
    private boolean force_update;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }
}
