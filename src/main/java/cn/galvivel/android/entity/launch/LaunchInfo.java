/*
 * Holds the launch response: session id, ip, a clock flag and a prefix, plus nested PushBean,
 * HeartbeatBean and SettingBean objects. It extends LitePalSupport so LitePal can persist it;
 * HeartbeatBean also extends LitePalSupport, while SettingBean does not.
 */
package cn.galvivel.android.entity.launch;

import org.litepal.crud.LitePalSupport;

public class LaunchInfo extends LitePalSupport {
    private String session_id;
    private String ip;
    /**
     * As a primitive boolean, clock_enabled reads false when never set.
     */
    private boolean clock_enabled;
    private PushBean push;
    private HeartbeatBean heartbeat;
    private String prefix;
    /**
     * settings defaults to null, so reading isDdos_defense needs a null check on getSettings()
     * first.
     */
    private SettingBean settings;

    public SettingBean getSettings() {
        return settings;
    }

    public void setSettings(SettingBean settings) {
        this.settings = settings;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isClock_enabled() {
        return clock_enabled;
    }

    public void setClock_enabled(boolean clock_enabled) {
        this.clock_enabled = clock_enabled;
    }

    public HeartbeatBean getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(HeartbeatBean heartbeat) {
        this.heartbeat = heartbeat;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public PushBean getPush() {
        return push;
    }

    public void setPush(PushBean push) {
        this.push = push;
    }
}
