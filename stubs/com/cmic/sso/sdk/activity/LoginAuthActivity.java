// Stand-in for China Mobile SSO's LoginAuthActivity (com.cmic.sso.sdk, local AAR, not served): plain
// stand-in; the app's carrier manager uses it only as a parameter type.
package com.cmic.sso.sdk.activity;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
