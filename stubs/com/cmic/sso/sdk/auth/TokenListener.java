// Stand-in for China Mobile SSO's TokenListener (com.cmic.sso.sdk, local AAR, not served): plain stand-in;
// the app's carrier manager uses it only as a field type.
package com.cmic.sso.sdk.auth;

public interface TokenListener {
}
