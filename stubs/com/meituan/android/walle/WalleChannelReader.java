// Stand-in for the Walle channel reader (not served here): reads the channel Walle writes into
// the APK Signing Block of the installed APK (ID 0x71777777, a JSON object with "channel").
// Returns null when the APK holds none, as when running outside an installed APK.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String SIG_BLOCK_MAGIC = "APK Sig Block 42";

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getPackageCodePath(), "r")) {
            byte[] value = findBlock(apk, CHANNEL_BLOCK_ID);
            if (value == null) {
                return null;
            }
            String channel = new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel");
            return channel.isEmpty() ? null : channel;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] findBlock(RandomAccessFile apk, int id) throws IOException {
        long length = apk.length();
        int tailSize = (int) Math.min(length, 0xffff + 22);
        ByteBuffer tail = read(apk, length - tailSize, tailSize);
        int eocd = -1;
        for (int i = tailSize - 22; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        long centralDir = tail.getInt(eocd + 16) & 0xffffffffL;
        if (centralDir < 32) {
            return null;
        }
        ByteBuffer footer = read(apk, centralDir - 24, 24);
        byte[] magic = new byte[16];
        footer.position(8);
        footer.get(magic);
        if (!SIG_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
            return null;
        }
        long blockSize = footer.getLong(0);
        // This stub trusts the footer's size alone, whereas Walle also checks that the size field
        // at the start of the block matches it and finds no channel if not.
        long pairsStart = centralDir - blockSize;
        long pairsEnd = centralDir - 24;
        if (blockSize < 24 || pairsStart < 8 || pairsEnd - pairsStart > Integer.MAX_VALUE) {
            return null;
        }
        ByteBuffer pairs = read(apk, pairsStart, (int) (pairsEnd - pairsStart));
        while (pairs.remaining() >= 12) {
            long pairLength = pairs.getLong();
            int pairId = pairs.getInt();
            if (pairLength < 4 || pairLength - 4 > pairs.remaining()) {
                return null;
            }
            byte[] value = new byte[(int) pairLength - 4];
            pairs.get(value);
            if (pairId == id) {
                return value;
            }
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
