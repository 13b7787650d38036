// Stand-in for Umeng share's UMWeb (com.umeng.umsdk:share-core, not served): plain stand-in with only the
// members this app calls. A web page link with title, description and thumbnail.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {

    private final String mUrl;

    public UMWeb(String url) {
        mUrl = url;
    }

    public String toUrl() {
        return mUrl;
    }
}
