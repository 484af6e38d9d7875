/*
 * Stand-in for the device's cameras (android.hardware.Camera) in Robolectric runs: a back and a
 * front camera that both see the image file the run names; preview frames and pictures are made
 * from it. Register with @Config(shadows = ShadowCameraDevice.class); needs native graphics.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.File;

@Implements(Camera.class)
public class ShadowCameraDevice {

    /** Camera 0 faces back, camera 1 front; their sensors are mounted at these angles. */
    private static final int[] FACING = {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT};
    private static final int[] ORIENTATION = {90, 270};

    private static final String COMMON_PARAMETERS = "preview-size=640x480"
            + ";preview-size-values=1920x1080,1440x1080,1280x720,640x480"
            + ";picture-size=1600x1200;picture-size-values=2560x1440,1600x1200,1280x720,640x480"
            + ";preview-format=yuv420sp;preview-format-values=yuv420sp"
            + ";picture-format=jpeg;picture-format-values=jpeg;jpeg-quality=95;rotation=0"
            + ";zoom-supported=true;zoom=0;max-zoom=4;zoom-ratios=100,150,200,250,300"
            + ";max-num-metering-areas=1";
    private static final String BACK_PARAMETERS = ";focus-mode=auto;focus-mode-values=auto,continuous-picture,fixed"
            + ";max-num-focus-areas=1;flash-mode=off;flash-mode-values=off,auto,on,torch";
    private static final String FRONT_PARAMETERS = ";focus-mode=fixed;focus-mode-values=fixed;max-num-focus-areas=0";

    private static File pictureFile;

    @RealObject
    private Camera realCamera;
    private int cameraId;
    private String parameters;
    private Handler handler;
    private boolean previewing;
    private Camera.PreviewCallback previewCallback;

    /**
     * The image both cameras see (its pixels as stored, centre-cropped to each frame); null gives
     * black frames.
     */
    public static void setPictureFile(File file) {
        pictureFile = file;
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return FACING.length;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = FACING[cameraId];
        info.orientation = ORIENTATION[cameraId];
        info.canDisableShutterSound = true;
    }

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    /**
     * Events (focus, pictures, frames) come on the looper of the thread that opens the camera, or
     * the main looper, as on a device.
     */
    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId < 0 || cameraId >= FACING.length) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        // Each call makes a new camera, so an id can be opened again while it is open; on a
        // device, opening a camera that is in use throws a RuntimeException.
        Camera camera = Shadow.newInstanceOf(Camera.class);
        ShadowCameraDevice device = Shadow.extract(camera);
        device.cameraId = cameraId;
        device.parameters = COMMON_PARAMETERS + (FACING[cameraId] == Camera.CameraInfo.CAMERA_FACING_BACK
                ? BACK_PARAMETERS : FRONT_PARAMETERS);
        Looper looper = Looper.myLooper();
        device.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        return camera;
    }

    /**
     * A copy of the parameters, as on a device: changes count once given to setParameters.
     */
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters copy = Camera.getEmptyParameters();
        copy.unflatten(parameters);
        return copy;
    }

    @Implementation
    protected void setParameters(Camera.Parameters params) {
        // Any values are kept as given; on a device, setParameters throws a RuntimeException for a
        // value the camera does not support.
        parameters = params.flatten();
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        if (previewing) {
            postPreviewFrame();
        }
    }

    /**
     * Starts the preview and hands a preview callback, if one is set, a frame.
     */
    @Implementation
    protected void startPreview() {
        previewing = true;
        postPreviewFrame();
    }

    @Implementation
    protected void stopPreview() {
        previewing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * Only stops the preview and drops the callback, so the camera keeps answering calls; on a
     * device, calls after release throw a RuntimeException.
     */
    @Implementation
    protected void release() {
        previewing = false;
        previewCallback = null;
    }

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        if (callback == null) {
            return;
        }
        // Always reports success and never checks that the preview runs; on a device, autofocus is
        // only valid during preview and can report failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAutoFocus(true, realCamera);
            }
        });
    }

    /**
     * Does nothing, so a focus result that autoFocus already posted still arrives; on a device
     * this cancels focus in progress and resets the focus position.
     */
    @Implementation
    protected void cancelAutoFocus() {
    }

    @Implementation
    protected boolean enableShutterSound(boolean enabled) {
        // Ignores the argument and changes nothing; on a device the result tells whether the
        // shutter sound setting changed.
        return true;
    }

    /**
     * Stops the preview and hands the callbacks, in the device's order, the picture as a JPEG of
     * the picture size, its EXIF orientation the rotation the app set.
     */
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                               final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        if (!previewing) {
            throw new RuntimeException("takePicture failed");
        }
        previewing = false;
        final Camera.Parameters params = getParameters();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, realCamera);
                }
                if (jpeg != null) {
                    Camera.Size size = params.getPictureSize();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    sensorImage(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, params.getJpegQuality(), out);
                    jpeg.onPictureTaken(withOrientation(out.toByteArray(), params.getInt("rotation")), realCamera);
                }
            }
        });
    }

    /**
     * Posts a single frame; on a device the preview callback gets every frame until the preview
     * stops or the callback is cleared.
     */
    private void postPreviewFrame() {
        if (previewCallback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Camera.PreviewCallback callback = previewCallback;
                if (callback == null || !previewing) {
                    return;
                }
                Camera.Size size = getParameters().getPreviewSize();
                callback.onPreviewFrame(toNv21(sensorImage(size.width, size.height)), realCamera);
            }
        });
    }

    /**
     * What the sensor records: the image centre-cropped to the frame as it looks upright in the
     * phone's natural orientation, turned back by the sensor's mounting angle.
     */
    private Bitmap sensorImage(int width, int height) {
        int orientation = ORIENTATION[cameraId];
        boolean turned = orientation % 180 != 0;
        int uprightWidth = turned ? height : width;
        int uprightHeight = turned ? width : height;
        Bitmap upright = Bitmap.createBitmap(uprightWidth, uprightHeight, Bitmap.Config.ARGB_8888);
        Bitmap scene = pictureFile == null ? null : BitmapFactory.decodeFile(pictureFile.getPath());
        if (scene != null) {
            float scale = Math.max(uprightWidth / (float) scene.getWidth(), uprightHeight / (float) scene.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((uprightWidth - scene.getWidth() * scale) / 2, (uprightHeight - scene.getHeight() * scale) / 2);
            new Canvas(upright).drawBitmap(scene, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        Matrix back = new Matrix();
        back.setRotate(-orientation);
        return Bitmap.createBitmap(upright, 0, 0, uprightWidth, uprightHeight, back, true);
    }

    /**
     * The frame in the preview format the parameters name (yuv420sp, NV21).
     */
    private static byte[] toNv21(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = argb[y * width + x];
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = width * height + (y / 2) * width + x;
                    nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /**
     * The JPEG with an EXIF segment right after its start marker that holds only the orientation
     * tag for the clockwise turn that shows it upright.
     */
    private static byte[] withOrientation(byte[] jpeg, int rotation) {
        int tag = rotation == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                : rotation == 180 ? ExifInterface.ORIENTATION_ROTATE_180
                : rotation == 270 ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_NORMAL;
        byte[] app1 = {
                (byte) 0xff, (byte) 0xe1, 0, 34,                    // APP1, length 34
                'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8,                        // big-endian TIFF, IFD at 8
                0, 1,                                               // one entry:
                0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) tag, 0, 0,  // Orientation, SHORT, 1 value
                0, 0, 0, 0                                          // no next IFD
        };
        byte[] out = new byte[jpeg.length + app1.length];
        System.arraycopy(jpeg, 0, out, 0, 2);
        System.arraycopy(app1, 0, out, 2, app1.length);
        System.arraycopy(jpeg, 2, out, 2 + app1.length, jpeg.length - 2);
        return out;
    }
}
