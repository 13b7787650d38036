/*
 * Holds three launch settings, a ddos_defense flag, an enabled_chat_charge flag and a
 * service_weixin string, and is kept in LaunchInfo's settings field. Unlike HeartbeatBean and
 * LaunchInfo, it does not extend LitePalSupport.
 */
package cn.galvivel.android.entity.launch;

public class SettingBean {
    private boolean ddos_defense;
    private boolean enabled_chat_charge;
    /**
     * The only non-primitive field; it stays null until set.
     */
    private String service_weixin;

    public boolean isDdos_defense() {
        return ddos_defense;
    }

    public void setDdos_defense(boolean ddos_defense) {
        this.ddos_defense = ddos_defense;
    }

    public boolean isEnabled_chat_charge() {
        return enabled_chat_charge;
    }

    public void setEnabled_chat_charge(boolean enabled_chat_charge) {
        this.enabled_chat_charge = enabled_chat_charge;
    }

    public String getService_weixin() {
        return service_weixin;
    }

    public void setService_weixin(String service_weixin) {
        this.service_weixin = service_weixin;
    }
}
