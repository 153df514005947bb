/*
 * Activity with no view of its own that starts either the camera or a gallery pick, then sends one
 * message to Unity under the IMAGE tag, holding the image file's absolute path or pick_image_fail,
 * and finishes. Both routes put the image into the same file under the persistent data path: the
 * camera app writes it there directly, and a picked gallery item is copied into it.
 */
package com.melvonix.ziwumei.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.melvonix.ziwumei.AndroidDirectCall;
import com.melvonix.ziwumei.Utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// 从相册或者照相机获取图片，把图片文件的路径发给Unity
public class ImagePickActivity extends Activity {
    public final static String MSG_TAG = "IMAGE";
    public final static String PICK_IMAGE_FAIL = "pick_image_fail";
    private final static String TYPE_CAMERA = "camera";
    private final static int REQUEST_CAMERA = 1;
    private final static int REQUEST_GALLERY = 2;

    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The millisecond time gives each launch its own file name; it is fixed here so that
        // onActivityResult checks the same path the camera was told to write.
        imageFile = new File(FileUtil.getPersisteDataPath(this), "image_" + System.currentTimeMillis() + ".jpg");
        // Any type other than "camera", a missing one included, opens the gallery.
        if (TYPE_CAMERA.equals(getIntent().getStringExtra("type"))) {
            // 拍照，照片写入imageFile（Init中的StrictMode设置允许file:// URI）
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            // 从相册选择
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK) {
            // Only a gallery result is copied here; for the camera the file is already written by
            // the camera app.
            if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
                copyImage(data.getData());
            }
            // A non-empty file is the only test of success; File.length gives 0 for a file that
            // does not exist, and a failed copy deletes the file, so both end in the fail message.
            if (imageFile.length() > 0) {
                path = imageFile.getAbsolutePath();
            }
        }
        // Sent on every result, cancel included, so Unity always gets exactly one answer per
        // launch.
        AndroidDirectCall.SendMsgToUnity(MSG_TAG, path != null ? path : PICK_IMAGE_FAIL);
        finish();
    }

    private void copyImage(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(imageFile)) {
            byte[] buffer = new byte[8192];
            int n;
            // read gives -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A partly written file is removed so that the length check treats it as a failure.
            imageFile.delete();
        }
    }
}
