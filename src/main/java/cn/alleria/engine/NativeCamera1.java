/*
 * Drives a legacy `android.hardware.Camera` preview whose NV21 frames are handed to
 * `AlleRiaNative.nativeCameraFrameProcessing`. `openCamera` releases any earlier camera, opens the
 * requested one, applies the preview size, focus mode and fps range in `configureCamera`, then
 * `startPreview` attaches an offscreen texture and two callback buffers. Each frame arrives in
 * `onPreviewFrame`, is sent to native code, and its buffer is queued again for reuse. Frame times
 * are mapped onto the IMU clock through `frameOffsetNanos`, which is fixed on the first frame
 * after `ImuTracker` has a timestamp and is reset by `stopIMU`.
 */
package cn.alleria.engine;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class NativeCamera1 extends ARCameraBase implements Camera.PreviewCallback {
    private static final String TAG = NativeCamera1.class.getSimpleName();
    private SurfaceTexture surfaceTexture;
    private int previewWidth = 640;
    private int previewHeight = 480;
    private String focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
    private Camera.Size previewSize;
    private int previewFormat;
    private int cameraMode = 0;
    /**
     * Static, so every instance shares one opened camera, and `releaseCamera` on any instance
     * closes it.
     */
    private static Camera camera = null;
    /**
     * -1 means the camera-to-IMU clock offset is not known yet; any other value is added to
     * `System.nanoTime()` for each frame.
     */
    private long frameOffsetNanos = -1;
    private long timeOffset = 0;

    Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);

    /**
     * `cameraId` is matched against the facing constants (0 back, 1 front), not against a device
     * index. Any other id, or no camera with that facing, ends in opening camera 0.
     */
    public static Camera getCameraInstance(int cameraId) {
        Camera c = null;
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);

                if(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    c = Camera.open(i);
                    break;
                } else if(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    c = Camera.open(i);
                    break;
                }
            }
            if( c == null){
                c = Camera.open(0);
            }

        }catch (Exception e){
            // If opening fails, the exception is only logged and null is returned, so callers must
            // check the result.
            Log.e(TAG,"------Camera.open error-----");
        }
        return c;
    }

    /**
     * Needs `camera` to be open. The size comes from `previewWidth` and `previewHeight`, so
     * `setSize` must run first for a requested size to apply.
     */
    void configureCamera()
    {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        Camera.Size size = findBestPreviewSize( previewWidth, previewHeight, parameters.getSupportedPreviewSizes() );
        parameters.setPreviewSize( size.width, size.height );

        List<String> listFocusMode = parameters.getSupportedFocusModes();

        // The focus mode is set only if the device lists it; otherwise the camera's current mode
        // is kept.
        if((listFocusMode != null) && (listFocusMode.contains(focusMode))) {
            Log.i(TAG, "setFocusMode = " + focusMode);
            parameters.setFocusMode(focusMode);
        }

        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
       int min = 0;
       int max = 0;
        for(int i=0; i<ranges.size(); i++)
        {
            int[] range = ranges.get(i);
            if (range.length <= 1)
            {
                continue;
            }
            // Keeps the range with the highest minimum whose maximum is at most 60000 (60 fps
            // scaled by 1000); ties keep the earlier one. For example, from [15000,30000],
            // [30000,30000] and [7000,60000], the range 30000,30000 is chosen.
            if ( range[0] > min && range[1] <= 60000)
            {
                min = range[0];
                max = range[1];
            }
            Log.i(TAG, "Camera getSupportedPreviewFpsRange: " + range[0] + ", " + range[1]);

        }
        if (min > 0 && max > 0)
        {
            Log.i(TAG,"Camera setPreviewFpsRange: " + min + ", " + max);
            parameters.setPreviewFpsRange(min, max);
        }
        else
        {
            // Used when no range of two or more values qualified, so `min` stayed 0.
            parameters.setPreviewFrameRate(30);
        }
        camera.setParameters( parameters );
    }

    /**
     * Preview is stopped and the callback cleared before `release`, and the field is nulled so
     * `startPreview` and `onPreviewFrame` see that no camera is open.
     */
    void releaseCamera()
    {
        if( camera != null )
        {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * An exact size match returns at once. Otherwise the size whose width plus height is closest
     * to the request wins, with the first one kept on ties. For a request of 1280x720 (sum 2000),
     * 1280x960 (distance 240) beats 1920x1080 (distance 1000).
     */
    private Camera.Size findBestPreviewSize( int width, int height, List<Camera.Size> rawSupportedSizes ) {

        int bestIndex = -1;
        int bestDistance = 1000000;
        int fallbackIndex = 0;

        for( int i = 0; i < rawSupportedSizes.size(); ++i ) {
            int w = rawSupportedSizes.get( i ).width;
            int h = rawSupportedSizes.get( i ).height;
            if( w == width && h == height )
                return rawSupportedSizes.get( i );
            if(w == 640 && h == 480) {
                fallbackIndex = i;
            } else {
                int distance = Math.abs (h + w - (width + height));
                if( distance < bestDistance ) {
                    bestDistance = distance;
                    bestIndex = i;
                }
            }
        }

        // 640x480 is taken only when no other size was found.
        return rawSupportedSizes.get(bestIndex >= 0 ? bestIndex : fallbackIndex);
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Two clocks are read: `nanoTime` is the base for per-frame times, and
        // `elapsedRealtimeNanos` lines up with `ImuTracker.baseRealtimeNanos`.
        long nowNanos = System.nanoTime();
        long currentNanos = SystemClock.elapsedRealtimeNanos();

        if(previewFormat == ImageFormat.NV21) {

            if (frameOffsetNanos != -1) {
                // Example: with an offset of -3700 and a `nowNanos` of 6000, the frame time is
                // 2300 plus `timeOffset`.
                AlleRiaNative.nativeCameraFrameProcessing(previewSize.width, previewSize.height, bytes, AlleRiaNative.screenOrientation, poseBytes(nowNanos + frameOffsetNanos + timeOffset));
            } else {
                // Align camera frame time with the IMU clock once IMU data is available
                if(imu != null && ImuTracker.firstTimestampNanos != -1) {
                    // The first frame after IMU data appears takes its IMU-based time and fixes the
                    // offset against its own nanoTime. That frame is still sent without timing.
                    long baseTimestamp = ImuTracker.firstTimestampNanos + (currentNanos - ImuTracker.baseRealtimeNanos);
                    // Example: a first IMU timestamp of 1000, a base realtime of 500 and a current
                    // realtime of 800 give 1300. With a `nowNanos` of 5000, the offset becomes
                    // -3700.
                    frameOffsetNanos = baseTimestamp - nowNanos;
                }
                AlleRiaNative.nativeCameraFrameProcessing(previewSize.width, previewSize.height, bytes, AlleRiaNative.screenOrientation, buildPacket(0.0, null, null));
            }
        } else {
            Log.e(TAG, "Not my format of frame");
        }

        // Returns the buffer to the callback queue. With only two buffers allocated, frames stop
        // arriving if buffers are not given back.
        if(camera != null)
            camera.addCallbackBuffer(bytes);
    }

    /**
     * Any camera that is already open is released first. If opening fails, nothing is configured
     * and preview does not start.
     */
    public void openCamera(int id) {
        Log.i(TAG,"------open   Camera-----  cameraId = " + id);
        UnityActivityHelper.sendMessageToUnity( MessageCode.LOG_INFO, "open Camera id=" + id);
        if(camera != null)
        {
            releaseCamera();
        }
        camera = getCameraInstance(id);
        if (camera != null)
        {
            configureCamera();
            startPreview();
        }
    }

    @Override
    public void openCamera(int cameraId, int width, int height, int screenOrientation, int cameraMode) {
        // The size is stored before opening, so `configureCamera` uses it when choosing the
        // preview size.
        setSize(width, height);
        this.cameraMode = cameraMode;
        openCamera(cameraId);
        super.openCamera(cameraId, width, height, screenOrientation, cameraMode);
    }

    /**
     * Only takes effect at the next `configureCamera`, that is, the next `openCamera`. Values
     * outside 0–6 leave the current mode unchanged.
     */
    public void setFocusMode(int mode) {
        switch (mode) {
            case 0:
                focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                break;
            case 1:
                focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                break;
            case 2:
                focusMode = Camera.Parameters.FOCUS_MODE_EDOF;
                break;
            case 3:
                focusMode = Camera.Parameters.FOCUS_MODE_FIXED;
                break;
            case 4:
                focusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
                break;
            case 5:
                focusMode = Camera.Parameters.FOCUS_MODE_MACRO;
                break;
            case 6:
                focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                break;
        }
    }

    public void setSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void startPreview() {

        Log.i(TAG,"------start Preview-----  ");
        if (camera == null) {
            Log.i(TAG,"no open camera");
            return;
            }

        Camera.Parameters parameters = camera.getParameters();
        // A preview needs a target surface; this offscreen texture is kept across restarts until
        // `stopCamera` releases it.
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
        }
        // Read back after `configureCamera`, so it is the size the camera actually uses.
        // `onPreviewFrame` passes it to native code.
        previewSize = parameters.getPreviewSize();
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            Log.i(TAG,"------camera setPreviewTexture error-----"+e);
            e.printStackTrace();
        }
        // NV21 frame size (width * height * 3 / 2) plus padding
        int bufferSize = previewSize.width * (previewSize.height >> 1) * 3 + 4096;
        // Passing null clears the callback and any buffers queued by an earlier preview, so only
        // the buffers added below are used.
        camera.setPreviewCallbackWithBuffer(null);
        camera.setPreviewCallbackWithBuffer(this);
        // Example: at 640x480, each buffer holds 640*240*3 + 4096 = 464896 bytes.
        for (int i=0;i<2;i++) {
            byte[] b = new byte[bufferSize];
            camera.addCallbackBuffer(b);
        }

        camera.startPreview();
        camera.cancelAutoFocus();
    }

    @Override
    public void stopCamera() {
        UnityActivityHelper.sendMessageToUnity(MessageCode.LOG_INFO, "stopCamera");
        // The camera is released before its preview texture is freed. A later `startPreview`
        // creates a new texture.
        releaseCamera();
        if(surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        super.stopCamera();
    }

    @Override
    public void stopIMU() {
        super.stopIMU();
        // Clearing the offset and the `ImuTracker` anchors makes the frame after the IMU restarts
        // compute a new alignment.
        frameOffsetNanos = -1;
        ImuTracker.firstTimestampNanos = -1;
        ImuTracker.baseRealtimeNanos = -1;
    }
}
