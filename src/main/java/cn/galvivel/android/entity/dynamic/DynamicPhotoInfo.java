package cn.galvivel.android.entity.dynamic;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One tile of the publish grid: a picked photo or video (url = local path) or the "add" tile
 * (url null). Built by the screen only, never parsed from JSON.
 */
public class DynamicPhotoInfo implements MultiItemEntity {

    private int itemType;
    private String url;

    public DynamicPhotoInfo(int itemType, String url) {
        this.itemType = itemType;
        this.url = url;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
