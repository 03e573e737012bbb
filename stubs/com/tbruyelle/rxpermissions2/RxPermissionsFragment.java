// Stand-in for RxPermissions' headless fragment: holds the pending requests until Android answers.
package com.tbruyelle.rxpermissions2;

import android.support.v4.app.Fragment;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import io.reactivex.functions.Consumer;

public class RxPermissionsFragment extends Fragment {
    static final String TAG = "RxPermissions";
    private final SparseArray<Consumer<Boolean>> pending = new SparseArray<>();
    private int nextCode = 42;

    void request(String[] permissions, Consumer<Boolean> result) {
        // Each request gets its own code counting up from 42, whereas RxPermissions' fragment uses
        // the one code 42 for every request.
        int code = nextCode++;
        pending.put(code, result);
        requestPermissions(permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Consumer<Boolean> result = pending.get(requestCode);
        if (result == null) {
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults.length == permissions.length;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        try {
            result.accept(granted);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
