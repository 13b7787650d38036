// Stand-in for Walle (com.meituan.android.walle:library), not served here: working replacement with only the members this app calls.
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the channel that Walle writes into the installed APK's signing block (APK Signature
 * Scheme v2 block, entry id 0x71777777, a JSON object with a "channel" key).
 */
public final class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private WalleChannelReader() {
    }

    /** The channel of the installed APK, or null when the APK has none or cannot be read. */
    public static String getChannel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || info.sourceDir == null) return null;
        File apk = new File(info.sourceDir);
        if (!apk.isFile()) return null;
        try {
            String json = readChannelBlock(apk);
            if (json == null) return null;
            JSONObject obj = new JSONObject(json);
            return obj.has("channel") && !obj.isNull("channel") ? obj.getString("channel") : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelBlock(File apk) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(apk, "r")) {
            long length = raf.length();
            if (length < EOCD_MIN_SIZE) return null;
            // End of central directory: scan back over a possible archive comment.
            int scan = (int) Math.min(length, EOCD_MIN_SIZE + 0xFFFF);
            ByteBuffer tail = read(raf, length - scan, scan);
            long eocd = -1;
            for (int i = scan - EOCD_MIN_SIZE; i >= 0; i--) {
                if (tail.getInt(i) == EOCD_SIGNATURE
                        && (tail.getShort(i + 20) & 0xFFFF) == scan - EOCD_MIN_SIZE - i) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) return null;
            long cdOffset = tail.getInt((int) eocd + 16) & 0xFFFFFFFFL;
            if (cdOffset < 32 || cdOffset > length) return null;
            // The signing block ends right before the central directory: ... size(8) magic(16).
            ByteBuffer footer = read(raf, cdOffset - 24, 24);
            if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) return null;
            long blockSize = footer.getLong(0);
            if (blockSize < 24 || blockSize > cdOffset - 8) return null;
            long start = cdOffset - blockSize - 8;
            if (read(raf, start, 8).getLong(0) != blockSize) return null;
            int pairsLength = (int) (blockSize - 24);
            ByteBuffer pairs = read(raf, start + 8, pairsLength);
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                if (len < 4 || len > pairs.remaining()) return null;
                int id = pairs.getInt();
                int valueLength = (int) (len - 4);
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[valueLength];
                    pairs.get(value);
                    return new String(value, Charset.forName("UTF-8"));
                }
                pairs.position(pairs.position() + valueLength);
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
