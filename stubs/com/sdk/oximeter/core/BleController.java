// Stand-in for the oximeter SDK's core.BleController, the decoder between the GATT reader and the
// callback. The vendor's byte protocol is not known; the stand-in decodes the standard Bluetooth
// PLX Continuous Measurement frame (characteristic 0x2A5F): flags, SpO2 and PR (SFLOAT), then the
// optional fast/slow SpO2PR, measurement status (bit 5 "measurement ongoing" -> status), device
// and sensor status, and pulse amplitude index (-> PI). A frame whose status says the measurement
// is no longer ongoing ends the measurement (status false).
package com.sdk.oximeter.core;

public class BleController {
    /** Where the notified bytes come from; it hands each frame to onData while started. */
    public interface Reader {
        void setController(BleController controller);
    }

    private final Reader reader;
    private final OximeterCallback callback;
    private boolean paused;

    public BleController(Reader reader, Object notifier, OximeterCallback callback) {
        this.reader = reader;
        this.callback = callback;
    }

    public void setWaveEnabled(boolean enabled) {
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void start() {
        reader.setController(this);
    }

    public void stop() {
        reader.setController(null);
    }

    public void onData(byte[] frame) {
        if (paused || frame.length < 5) {
            return;
        }
        int flags = frame[0] & 0xff;
        int i = 1;
        float spo2 = sfloat(frame, i);
        float pr = sfloat(frame, i + 2);
        i += 4;
        i += (flags & 0x01) != 0 ? 4 : 0;
        i += (flags & 0x02) != 0 ? 4 : 0;
        boolean ongoing = true;
        if ((flags & 0x04) != 0 && frame.length >= i + 2) {
            ongoing = ((frame[i] & 0xff) & 0x20) != 0;
            i += 2;
        }
        i += (flags & 0x08) != 0 ? 3 : 0;
        float pi = (flags & 0x10) != 0 && frame.length >= i + 2 ? sfloat(frame, i) : 0f;
        callback.onSpo2Data(Math.round(spo2), Math.round(pr), pi, ongoing, 0, 0f);
    }

    /** IEEE-11073 16-bit SFLOAT, little endian: 4-bit exponent, 12-bit mantissa (both signed). */
    private static float sfloat(byte[] b, int off) {
        int raw = (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
        int mantissa = raw & 0x0fff;
        if (mantissa >= 0x0800) {
            mantissa -= 0x1000;
        }
        int exponent = raw >> 12;
        if (exponent >= 0x8) {
            exponent -= 0x10;
        }
        return (float) (mantissa * Math.pow(10, exponent));
    }
}
