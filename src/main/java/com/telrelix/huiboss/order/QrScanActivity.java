/*
 * All the work happens in onCreate: one frame is captured and decoded, the result is set, and the
 * activity finishes, so it never waits for input. decode is static and needs no activity state.
 */
package com.telrelix.huiboss.order;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.CameraScan;
import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.util.ToastUtil;

import java.util.EnumMap;
import java.util.Map;

import stub.camera.Camera;

/**
 * Scans one QR code from the camera and returns its text in CameraScan.SCAN_RESULT (RESULT_OK);
 * with no readable code it toasts and returns RESULT_CANCELED.
 */
public class QrScanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(Camera.capture());
        if (text == null) {
            ToastUtil.show(context, "未识别到二维码");
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(CameraScan.SCAN_RESULT, text));
        }
        finish();
    }

    static String decode(Camera.Frame frame) {
        // A missing frame takes the same path as an unreadable one and ends as RESULT_CANCELED.
        if (frame == null) return null;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time searching the frame; CHARACTER_SET reads byte content as
        // UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // frame.argb must hold width times height pixels. HybridBinarizer turns their
            // luminance into black and white before each supported format is tried.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(frame.width, frame.height, frame.argb))), hints).getText();
        } catch (NotFoundException e) {
            // MultiFormatReader.decode declares only NotFoundException, so a frame with no
            // locatable code ends here as null.
            return null;
        }
    }
}
