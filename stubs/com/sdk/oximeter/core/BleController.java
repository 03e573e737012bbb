// Stand-in for the oximeter SDK's core.BleController, the decoder between the GATT reader/writer
// and the callback. The vendor's byte protocol is not known, so it decodes nothing and never
// calls the callback.
package com.sdk.oximeter.core;

public class BleController {
    public BleController(Object gattManager, Object notifier, OximeterCallback callback) {
    }

    public void setWaveEnabled(boolean enabled) {
    }

    public void setPaused(boolean paused) {
    }

    public void start() {
    }

    public void stop() {
    }
}
