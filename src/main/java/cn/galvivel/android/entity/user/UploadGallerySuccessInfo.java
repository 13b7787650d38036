package cn.galvivel.android.entity.user;

/**
 * 上传相册/头像（user/gallery/upload, user/avatar/upload）的结果。No caller reads its content yet.
 */
public class UploadGallerySuccessInfo {
}
