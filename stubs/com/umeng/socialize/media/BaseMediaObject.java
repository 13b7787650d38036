// Stand-in for Umeng share's BaseMediaObject (com.umeng.umsdk:share-core, not served): plain stand-in;
// the common base of the shared media.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {

    protected String mText;
    protected String mTitle;
    protected String mDescription;
    protected UMImage mThumb;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public UMImage getThumbImage() {
        return mThumb;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }
}
