/*
 * Crops the picked image for the Boxing picker by handing it to the system crop activity and then
 * collecting whatever that activity produced. onStartCrop builds the crop intent and starts it for
 * a result. The intent carries the option's aspect ratio reduced to whole numbers, the destination
 * Uri as the output, and an output format taken from the destination's extension. onCropFinish
 * turns the result into a file Uri at that same destination. It accepts three forms: a file the
 * activity already wrote there, a returned content Uri to copy, or a bitmap extra to compress.
 * Both methods use format, so the format requested and the format used for a returned bitmap
 * agree.
 */
package com.tipmd.wireless.patient.mvp.ui.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Boxing crop step (set with BoxingCrop.getInstance().init in InitializeService): crops the picked
 * image with the system crop activity ("com.android.camera.action.CROP") at the option's aspect
 * ratio, into the option's destination file.
 */
public class BoxingUcrop implements IBoxingCrop {

    private static final String ACTION_CROP = "com.android.camera.action.CROP";

    @Override
    public void onStartCrop(Context context, Activity activity, BoxingCropOption cropConfig, Uri source, int requestCode) {
        Intent intent = new Intent(ACTION_CROP);
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        float x = cropConfig.getAspectRatioX();
        float y = cropConfig.getAspectRatioY();
        // If either side of the ratio is zero or negative, no aspect extras are sent and the crop
        // is free-form.
        if (x > 0 && y > 0) {
            // The crop activity takes whole numbers: 1.5 : 1 becomes 3 : 2.
            int ax = Math.round(x * 100);
            int ay = Math.round(y * 100);
            // The ratio is scaled by 100, rounded and reduced by the gcd. For example, 16 : 9
            // gives 1600 : 900 and a gcd of 100, so 16 : 9 again. A stored 1.3333 : 1 gives 133 :
            // 100 with a gcd of 1, so it stays 133 : 100.
            int g = gcd(ax, ay);
            intent.putExtra("aspectX", ax / g);
            intent.putExtra("aspectY", ay / g);
        }
        intent.putExtra("scale", true);
        // Asks for the crop in the output file rather than as a bitmap extra. onCropFinish still
        // reads a bitmap extra when one comes back.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropConfig.getDestination());
        intent.putExtra("outputFormat", format(cropConfig.getDestination()).toString());
        // The grants let the crop activity read the source and write the destination when these
        // are content Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The destination file once it holds the crop. Crop activities that cannot write there hand
     * back a content Uri or a small bitmap instead; either is written to the destination.
     */
    @Override
    public Uri onCropFinish(Context context, BoxingCropOption cropConfig, int resultCode, Intent data) {
        // A cancelled crop, or a missing option or destination, returns null, which means no
        // cropped image.
        if (resultCode != Activity.RESULT_OK || cropConfig == null || cropConfig.getDestination() == null) return null;
        Uri destination = cropConfig.getDestination();
        if (destination.getPath() == null) return null;
        File out = new File(destination.getPath());
        // A non-empty destination file means the activity wrote there itself, so the intent data
        // is not examined.
        if (out.isFile() && out.length() > 0) return Uri.fromFile(out);
        if (data == null) return null;
        File dir = out.getParentFile();
        // The parent directory is created before either fallback writes. If it cannot be created,
        // the method returns null.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return null;
        Uri returned = data.getData();
        // Copying happens only when the returned Uri differs from the destination. Opening the
        // FileOutputStream on the same file would empty it before it is read.
        if (returned != null && !returned.equals(destination)) {
            try (InputStream in = context.getContentResolver().openInputStream(returned);
                 OutputStream os = new FileOutputStream(out)) {
                if (in == null) return null;
                byte[] buf = new byte[8192];
                // Copies in 8 KiB chunks until read no longer returns a positive count.
                for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                return Uri.fromFile(out);
            } catch (Exception e) {
                // A failed copy removes the partial file and falls through to the bitmap extra.
                out.delete();
            }
        }
        Object bitmap = data.getParcelableExtra("data");
        if (bitmap instanceof Bitmap) {
            try (OutputStream os = new FileOutputStream(out)) {
                if (((Bitmap) bitmap).compress(format(destination), 95, os)) return Uri.fromFile(out);
            } catch (Exception e) {
                out.delete();
            }
        }
        return null;
    }

    private static Bitmap.CompressFormat format(Uri destination) {
        String path = destination == null ? null : destination.getPath();
        // The extension test ignores case, so "crop.PNG" gives PNG. Any other path, or a missing
        // path, gives JPEG.
        return path != null && path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }

    private static int gcd(int a, int b) {
        // Euclid's algorithm, e.g. gcd(150, 100) → gcd(100, 50) → gcd(50, 0) = 50. Math.max(1, a)
        // makes gcd(0, 0) return 1, so the divisions in onStartCrop never divide by zero.
        return b == 0 ? Math.max(1, a) : gcd(b, a % b);
    }
}
