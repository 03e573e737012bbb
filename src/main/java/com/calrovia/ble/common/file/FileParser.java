/*
 * Loads a firmware file on a worker thread and hands the result to a FileParseCallback. parse
 * starts the thread, read turns the file into image bytes, the thread slices those bytes into
 * frames, and report delivers the result. The callback field is the only state shared between
 * threads, and release clears it so that a parse still running reports nothing. Each parse call
 * starts its own thread, so concurrent calls report independently and in no fixed order.
 */
package com.calrovia.ble.common.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 在后台线程读取固件文件并切成 20 字节的数据包. A ".hex" file is read as Intel HEX (data
 * records only); any other file is the image itself.
 */
public class FileParser {

    static final int FRAME_SIZE = 20;

    private FileParseCallback callback;

    public FileParser(FileParseCallback callback) {
        this.callback = callback;
    }

    public void parse(final File file, final String deviceId) {
        new Thread("FileParser-" + deviceId) {
            @Override
            public void run() {
                byte[] image;
                try {
                    image = read(file);
                } catch (Exception e) {
                    // Any failure is reported as size 0, null frames, frameCount 0 and the
                    // exception text. This includes I/O errors, a malformed hex digit
                    // (NumberFormatException) and a record shorter than its count claims
                    // (StringIndexOutOfBoundsException).
                    report(0, null, e.toString());
                    return;
                }
                List<byte[]> frames = new ArrayList<byte[]>();
                // Slices the image in order, and the last frame holds the remainder. A 45-byte
                // image gives frames of 20, 20 and 5 bytes, with frameCount 3. An empty image
                // gives an empty list and size 0.
                for (int pos = 0; pos < image.length; pos += FRAME_SIZE) {
                    byte[] frame = new byte[Math.min(FRAME_SIZE, image.length - pos)];
                    System.arraycopy(image, pos, frame, 0, frame.length);
                    frames.add(frame);
                }
                report(image.length, frames, null);
            }
        }.start();
    }

    /** no result is reported after this */
    public void release() {
        callback = null;
    }

    private void report(int size, List<byte[]> frames, String error) {
        // The callback is read once into a local, so a release on another thread between the check
        // and the call cannot cause a NullPointerException.
        FileParseCallback target = callback;
        if (target != null) {
            // The size is written least significant byte first: 300 (0x12C) becomes 2C 01 00 00.
            byte[] sizeBytes = { (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24) };
            target.onParseResult(size, frames, frames == null ? 0 : frames.size(), sizeBytes, error);
        }
    }

    static byte[] read(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        if (!file.getName().toLowerCase().endsWith(".hex")) {
            return out.toByteArray();
        }
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        for (String line : new String(out.toByteArray(), Charset.forName("US-ASCII")).split("\\r?\\n")) {
            line = line.trim();
            // A record needs at least 11 characters (colon, count, address, type and checksum), so
            // shorter lines and lines without a colon are skipped.
            if (!line.startsWith(":") || line.length() < 11) {
                continue;
            }
            // The count sits at characters 1–2, the type at 7–8, and data starts at 9, two hex
            // characters per byte. Type 01 stops reading and other types are skipped. Data bytes
            // are appended in file order, regardless of the address field.
            int length = Integer.parseInt(line.substring(1, 3), 16);
            int type = Integer.parseInt(line.substring(7, 9), 16);
            if (type == 0x00) {
                for (int i = 0; i < length; i++) {
                    image.write(Integer.parseInt(line.substring(9 + i * 2, 11 + i * 2), 16));
                }
            } else if (type == 0x01) {
                break;
            }
        }
        return image.toByteArray();
    }
}
