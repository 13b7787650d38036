/*
 * Files stored by a post or album upload, each with its id and url.
 */
package cn.galvivel.android.entity.dynamic;

import java.util.List;

/**
 * 发表动态 / 上传相册（post/new）的结果：the stored files.
 */
public class GalleryInfo {

    /**
     * Null unless the response set it.
     */
    private List<GalleriesBean> galleries;

    public List<GalleriesBean> getGalleries() {
        return galleries;
    }

    public void setGalleries(List<GalleriesBean> galleries) {
        this.galleries = galleries;
    }

    /**
     * One stored file: id and url.
     */
    public static class GalleriesBean {

        private int id;
        private String url;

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
    }
}
