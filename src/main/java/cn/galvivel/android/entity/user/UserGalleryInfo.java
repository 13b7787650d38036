/*
 * Describes one gallery item: its server id, url, thumbnail, media type and review status, plus a
 * transient Bitmap held only on this device. The type's number sits in the nested TypeBean, so it
 * is read as getType().getValue().
 */
package cn.galvivel.android.entity.user;

/**
 * 相册项（user/gallery/list）
 */
public class UserGalleryInfo {

    private int id;
    private String url;
    private String thumbnail;
    /**
     * 1 image, 3 video
     */
    private TypeBean type;
    /**
     * 3 under review, 4 rejected
     */
    private int status;
    /**
     * thumbnail of a video picked on this device, shown until the upload is done (local only)
     */
    private transient android.graphics.Bitmap bitmap;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public TypeBean getType() {
        return type;
    }

    public void setType(TypeBean type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public android.graphics.Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A Bitmap keeps its pixel memory alive while this item holds it; setting null drops this
     * item's reference once the preview is no longer needed.
     */
    public void setBitmap(android.graphics.Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class TypeBean {

        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
