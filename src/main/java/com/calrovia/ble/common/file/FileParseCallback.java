package com.calrovia.ble.common.file;

import java.util.List;

/** 固件文件的解析结果 */
public interface FileParseCallback {

    /**
     * byteSize is the image size, frames the packets to send, imageSize the size as four bytes
     * (least significant first); frames is null and errorMessage set when parsing failed.
     */
    void onParseResult(int byteSize, List frames, int frameCount, byte[] imageSize, String errorMessage);
}
