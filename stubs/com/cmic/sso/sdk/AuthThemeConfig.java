// Stand-in for China Mobile SSO's AuthThemeConfig (com.cmic.sso.sdk, local AAR, not served): plain
// stand-in; the app's carrier manager uses it only as a parameter type.
package com.cmic.sso.sdk;

public class AuthThemeConfig {
}
