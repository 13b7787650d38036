// Stand-in for Boxing (com.bilibili:boxing-impl), not served here: working replacement with only the members this app calls.
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.utils.BoxingFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The picker screen, without UI of its own: it opens the system image picker, copies the chosen
 * image into the picker cache dir, runs the crop step when the config asks for one (and
 * BoxingCrop has one), and returns the file path to its caller (read with Boxing.getResult).
 * Cancelling the picker or the crop returns RESULT_CANCELED; a crop that cannot run or gives
 * nothing returns the uncropped image.
 */
public class BoxingActivity extends Activity {

    private static final int REQUEST_PICK = 0x6b01;
    private static final int REQUEST_CROP = 0x6b02;
    private static final String STATE_URI = "boxing.picked_uri";
    private static final String STATE_PATH = "boxing.picked_path";

    private BoxingConfig config;
    private Uri pickedUri;
    private String pickedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = getIntent().getParcelableExtra(Boxing.EXTRA_CONFIG);
        if (config == null) config = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG);
        if (savedInstanceState != null) {
            pickedUri = savedInstanceState.getParcelable(STATE_URI);
            pickedPath = savedInstanceState.getString(STATE_PATH);
            return;
        }
        // Unlike the library's BoxingActivity, which shows its own grid of the device's images,
        // this stub has no screen of its own and hands picking to the system picker, with
        // ACTION_PICK as a fallback.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (!config.isNeedGif()) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES,
                    new String[]{"image/jpeg", "image/png", "image/webp", "image/bmp", "image/heic", "image/heif"});
        }
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            } catch (ActivityNotFoundException e2) {
                cancel();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_URI, pickedUri);
        outState.putString(STATE_PATH, pickedPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK) {
            Uri uri = data == null ? null : data.getData();
            if (uri == null && data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                uri = data.getClipData().getItemAt(0).getUri();
            }
            if (resultCode != RESULT_OK || uri == null) {
                cancel();
                return;
            }
            pickedUri = uri;
            pickedPath = toLocalFile(uri);
            if (pickedPath == null) {
                cancel();
                return;
            }
            BoxingCropOption cropOption = config.getCropOption();
            IBoxingCrop crop = BoxingCrop.getInstance().getCrop();
            if (cropOption == null || crop == null) {
                finishWith(pickedPath);
                return;
            }
            try {
                crop.onStartCrop(this, this, cropOption, pickedUri, REQUEST_CROP);
            } catch (RuntimeException e) {
                // nothing can crop here: the picked image is used as it is
                finishWith(pickedPath);
            }
        } else if (requestCode == REQUEST_CROP) {
            if (resultCode == RESULT_CANCELED) {
                cancel();
                return;
            }
            IBoxingCrop crop = BoxingCrop.getInstance().getCrop();
            Uri out = crop == null ? null : crop.onCropFinish(this, config.getCropOption(), resultCode, data);
            String path = out == null || out.getPath() == null ? null : new File(out.getPath()).getAbsolutePath();
            finishWith(path != null && new File(path).isFile() ? path : pickedPath);
        }
    }

    /** The picked content as a file of this app: the file itself, or a copy in the picker cache dir. */
    private String toLocalFile(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath() != null && new File(uri.getPath()).isFile() ? uri.getPath() : null;
        }
        String dir = BoxingFileHelper.getCacheDir(this);
        if (dir == null) return null;
        String ext = null;
        String type = getContentResolver().getType(uri);
        if (type != null) ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (ext == null) ext = "jpg";
        File out = new File(dir, "pick_" + System.currentTimeMillis() + "." + ext);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        } catch (Exception e) {
            out.delete();
            return null;
        }
        return out.getAbsolutePath();
    }

    private void finishWith(String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        Intent result = new Intent();
        result.putStringArrayListExtra(Boxing.EXTRA_RESULT, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
