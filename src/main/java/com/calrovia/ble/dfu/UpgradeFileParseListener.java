/*
 * Receives the result of parsing the firmware file and hands it to FirmwareUpgradeHandler. An
 * empty or missing frame list fails the upgrade with code 2 and cancels it. A good result stores
 * the frames, the image size and the frame count on the handler.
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
 * upgrade file parse callback
 */
class UpgradeFileParseListener implements FileParseCallback
{
    /**
     * upgrade handler
     */
    final FirmwareUpgradeHandler handler;

    UpgradeFileParseListener(FirmwareUpgradeHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onParseResult(int fileSize, List array, int total, byte[] data, String message)
    {
        if (array == null || array.size() == 0)
        {
            String errorMessage = "failed to parse upgrade file,has exception >> " + message;
            LogRecorder.getInstance().record(handler.logTag, LogMessageType.Program_Exception, true, errorMessage, null);
            this.handler.setUpgradeState(UpgradeState.UPGRADE_FAILURE, 2);
            this.handler.stopWithReason(CloseReason.CANCEL);
        } else
        {
            String successMessage = "success to parse upgrade file : " + fileSize;
            LogRecorder.getInstance().record(handler.logTag, LogMessageType.Upgrade_Message, true, successMessage, null);
            this.handler.frameList = array;
            this.handler.imageSize = fileSize;
            this.handler.frameCount = total;
            // If the start reply already arrived and the handler is waiting at the image-size
            // step, that step is sent now. Otherwise handleResponse sends it once the reply comes.
            if (handler.dfuStep == DfuStep.WRITE_IMAGE_SIZE_COMMAND)
            {
                this.handler.handleWorkStep(handler.dfuStep);
            }
        }
    }

}
