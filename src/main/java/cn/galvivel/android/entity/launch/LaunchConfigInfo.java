/*
 * Holds launch configuration in two nested parts: DomainsBean carries an api string and
 * SettingsBean an enabledDDosDefense flag. Either part stays null until it is set, so a read such
 * as getDomains().getApi() needs domains filled first.
 */
package cn.galvivel.android.entity.launch;

/**
 * 启动配置信息
 */
public class LaunchConfigInfo {

    private DomainsBean domains;
    private SettingsBean settings;

    public DomainsBean getDomains() {
        return domains;
    }

    public void setDomains(DomainsBean domains) {
        this.domains = domains;
    }

    public SettingsBean getSettings() {
        return settings;
    }

    public void setSettings(SettingsBean settings) {
        this.settings = settings;
    }

    public static class SettingsBean {
        private boolean enabledDDosDefense;

        public boolean isEnabledDDosDefense() {
            return enabledDDosDefense;
        }

        public void setEnabledDDosDefense(boolean enabledDDosDefense) {
            this.enabledDDosDefense = enabledDDosDefense;
        }
    }

    public static class DomainsBean {

        /**
         * The api string has no default, so it stays null when never set.
         */
        private String api;

        public String getApi() {
            return api;
        }

        public void setApi(String api) {
            this.api = api;
        }
    }
}
