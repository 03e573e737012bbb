/*
 * Receives the result of asynchronous firmware file parsing and hands it to the owning
 * FirmwareUpgrader. A null or empty frame list fails and closes the upgrade; otherwise the frames,
 * byte size and frame count are stored on the upgrader. Parsing can finish before or after the
 * device answers the start command, so if the upgrader is already waiting at the image-size step
 * it is resumed here; otherwise handleResponse starts that step once frames are present.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.common.file.FileParseCallback;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.command.protocol.DfuStep;

import java.util.List;

/**
 * File parse listener.
 */
class FileParseListener implements FileParseCallback {

    final FirmwareUpgrader upgrader;

    FileParseListener(FirmwareUpgrader upgrader) {
        this.upgrader = upgrader;
    }

    @Override
    public void onParseResult(int byteSize, List frameList, int frameCount, byte[] imageSize, String errorMessage) {
        if (frameList == null || frameList.size() == 0) {
            // failed to parse hex file...
            String message = "failed to parse upgrade file,has exception >> " + errorMessage;
            LogRecorder.getInstance().record(this.upgrader.macAddress, LogMessageType.Program_Exception, true, message, null);

            // Failure is reported before closing, and setUpgradeState keeps UPGRADE_FAILURE from
            // then on, so later state changes for this run are ignored.
            this.upgrader.setUpgradeState(UpgradeState.UPGRADE_FAILURE, 2);
            this.upgrader.finishUpgrade(CloseReason.CANCEL);
            return;
        }
        String message = "success to parse upgrade file : " + byteSize;
        LogRecorder.getInstance().record(this.upgrader.macAddress, LogMessageType.Upgrade_Message, true,
            message, null);

        // success to parse hex file.
        this.upgrader.frameList = frameList;
        // The byteSize argument becomes the upgrader's imageSize. The imageSize byte array passed
        // in is not used.
        this.upgrader.imageSize = byteSize;
        this.upgrader.frameCount = frameCount;
        if (this.upgrader.currentStep == DfuStep.WRITE_IMAGE_SIZE_COMMAND) {
            // accept hex file
            this.upgrader.handleWorkflowStep(this.upgrader.currentStep);
        }
    }

}
