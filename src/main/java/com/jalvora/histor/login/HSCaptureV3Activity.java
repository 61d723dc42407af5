/*
 * Turns camera preview frames into a device record and the next screen. The camera opens only
 * while both the surface exists and the activity is resumed, so surfaceCreated and onResume both
 * call openCamera and its null check keeps a second open from happening. Each frame goes to
 * onPreviewFrame, which decodes it on the luminance plane and passes the first text found to
 * handleResult, while the handled flag drops all later frames. handleResult turns shared JSON or a
 * label's key:value text into one JSON object and sends it to the matching branch. For an H
 * device, the fields are written both to the H100 preferences and to HSDeviceInfo.ADDING_DEVICE.
 */
package com.jalvora.histor.login;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.QrCodeParser;
import com.jalvora.histor.ui.activities.HSH100ShareConnectActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.activities.w100.HSW100ConnectActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a device from its QR code: the camera preview is decoded until a QR code is read, then the
 * code's fields (QrCodeParser) say which device it is. An H100/H101 code is stored as the device
 * being added and looked for (HSH100ShareConnectActivity), an H90 code likewise
 * (HSH90QrCodeNetScanActivity); a W100 code stores the W100's serial and Wi-Fi key and joins its
 * hotspot (HSW100ConnectActivity).
 */
public class HSCaptureV3Activity extends HSHDeviceGuideBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * One reader serves every frame; the finally block resets it after each attempt so no state
     * carries over to the next frame.
     */
    private final QRCodeReader reader = new QRCodeReader();
    /** Set once a code has been handled, so later frames are ignored. */
    private boolean handled;
    /** Whether the preview surface exists (between surfaceCreated and surfaceDestroyed). */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_v3);
        setCenterTitle(getString(R.string.scan_share_qr_code));
        holder = ((SurfaceView) findViewById(R.id.sv_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Cleared on every resume, so returning to this screen scans again even after a code was
        // handled.
        handled = false;
        // Without a surface the camera waits; surfaceCreated opens it once the preview surface is
        // ready.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        closeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
        closeCamera();
    }

    private void openCamera() {
        // onResume and surfaceCreated can both reach this call, so an already open camera is kept
        // as it is.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Camera.open() returns null on a device without a back-facing camera; the screen then
            // simply shows no preview.
            if (camera == null) {
                return;
            }
            // This only rotates what is shown for portrait; the frame bytes handed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            KLog.e("capture", "camera unavailable: " + e);
            // Any failure part way through releases whatever was opened, so a later openCamera
            // starts from camera == null.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping and releasing, so no frame is delivered for
            // a camera that is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (handled || data == null) {
            return;
        }
        // The preview format is left at its default (NV21), whose first width × height bytes are
        // the luminance plane. For a 1280×720 preview, the source reads the first 921600 bytes as
        // the whole frame without cropping.
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Set before routing, so frames that arrive while the next screen starts are dropped;
            // handleResult clears it again when the code names no device.
            handled = true;
            handleResult(result.getText());
        } catch (NotFoundException e) {
            // No code in this frame; the next one is tried.
        } catch (Exception e) {
            KLog.e("capture", "decode: " + e);
        } finally {
            reader.reset();
        }
    }

    /**
     * Routes a scanned text. Codes that are no device's show a toast, and scanning goes on.
     */
    void handleResult(String text) {
        KLog.d("capture", "scanned " + text);
        try {
            // The QR code screens share a device as JSON (HSHDeviceQrCodeBean, whose vn already
            // carries the serial's end); a device's own label is key:value pairs.
            boolean shared = !TextUtils.isEmpty(text) && text.trim().startsWith("{");
            String json = shared ? text.trim() : TextUtils.isEmpty(text) ? null : QrCodeParser.INSTANCE.transStringToJson(text);
            if (json != null) {
                JSONObject object = new JSONObject(json);
                // The checks run in this order and the first match wins, so a code is routed by
                // the earliest check it passes.
                if (QrCodeParser.INSTANCE.isH90(object)) {
                    saveHDevice(object, shared);
                    startActivity(new Intent(this, HSH90QrCodeNetScanActivity.class));
                    finish();
                    return;
                }
                if (QrCodeParser.INSTANCE.isH100(object) || QrCodeParser.INSTANCE.isH101(object)) {
                    saveHDevice(object, shared);
                    startActivity(new Intent(this, HSH100ShareConnectActivity.class));
                    finish();
                    return;
                }
                if (QrCodeParser.INSTANCE.isW100(object)) {
                    // sn is required (a missing one throws and ends at the toast); vn and mac are
                    // optional and come through as null when absent.
                    gotoW100(object.getString("sn"), object.optString("vn", null), object.optString("mac", null));
                    return;
                }
            }
        } catch (Exception e) {
            // Any parse or field failure, including one thrown inside saveHDevice, lands here and
            // then at the toast below.
            KLog.e("capture", "not a device code: " + e);
        }
        ToastUtil.showShortToast(R.string.qr_code_not_device);
        // Cleared so the following frames are decoded again and the user can aim at another code.
        handled = false;
    }

    /**
     * Stores an H device's code the way its share screen (HSH100ShareActivity) reads it back, and
     * makes it the device being added.
     */
    private void saveHDevice(JSONObject object, boolean shared) throws JSONException {
        String sn = object.getString("sn");
        // Only the first 21 characters of info are kept and used for the uid. An info shorter than
        // that throws here, before anything is stored, and handleResult shows the not-a-device
        // toast.
        String info = object.getString("info").substring(0, 21);
        String uuid = QrCodeParser.INSTANCE.getUidV(info);
        // A shared code's vn is stored as it is; a label's vn is first combined with the serial by
        // getH100Vn.
        String vn = shared ? object.getString("vn") : QrCodeParser.INSTANCE.getH100Vn(sn, object.getString("vn"));
        String model = object.getString("model");
        SharedPreferencesUtil.setH100Param(this, "h100SerialNum", sn);
        SharedPreferencesUtil.setH100Param(this, "h100UUid", uuid);
        SharedPreferencesUtil.setH100Param(this, "h100v", object.getString("v"));
        SharedPreferencesUtil.setH100Param(this, "h100vn", vn);
        SharedPreferencesUtil.setH100Param(this, "h100mac", object.getString("mac"));
        SharedPreferencesUtil.setH100Param(this, "h100model", model);
        SharedPreferencesUtil.setH100Param(this, "h100info", info);
        SharedPreferencesUtil.setH100Param(this, "h100uid_t", "A");
        HSDeviceInfo.ADDING_DEVICE.setSn(sn);
        HSDeviceInfo.ADDING_DEVICE.setModel(model);
        HSDeviceInfo.ADDING_DEVICE.setUuid(uuid);
        HSDeviceInfo.ADDING_DEVICE.setV(object.getString("v"));
        HSDeviceInfo.ADDING_DEVICE.setVn(vn);
        HSDeviceInfo.ADDING_DEVICE.setMac(object.getString("mac"));
        HSDeviceInfo.ADDING_DEVICE.setInfo(info);
        // Also sets HSApplication.CURRENT_DEVICE from the model's text, as the IP-entry path does.
        HSConfigureIPV3Activity.setDeviceType(model);
        // wifi and rct are set only when present; an absent one leaves whatever ADDING_DEVICE
        // already held.
        if (object.has("wifi")) {
            HSDeviceInfo.ADDING_DEVICE.setWifi(object.getString("wifi"));
        }
        if (object.has("rct")) {
            HSDeviceInfo.ADDING_DEVICE.setRct(object.getString("rct"));
        }
    }

    /**
     * A W100 code: its serial names the W100's hotspot and vn is that hotspot's key.
     */
    private void gotoW100(String sn, String key, String mac) {
        // The serial is always stored; the key and mac are stored only when non-empty, so an
        // earlier stored value stays otherwise.
        SharedPreferencesUtil.setParam(this, "serialNum", sn);
        if (!TextUtils.isEmpty(key)) {
            SharedPreferencesUtil.setParam(this, "password", key);
        }
        if (!TextUtils.isEmpty(mac)) {
            SharedPreferencesUtil.setParam(this, "mac", mac);
        }
        startActivity(new Intent(this, HSW100ConnectActivity.class));
        finish();
    }
}
