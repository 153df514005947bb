/*
 * Tests the image-pick flow under Robolectric. GetImagePick makes the Unity activity start
 * ImagePickActivity, which asks for a gallery pick or a camera capture. The test answers that
 * request and checks the single message that reaches Unity. Init runs before each test and
 * OnDestroy after, so one pick does not leak into the next. Success sends MSG_TAG, a colon and a
 * path; cancel sends the failure word after the same prefix.
 */
package com.melvonix.ziwumei.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.melvonix.ziwumei.AndroidDirectCall;
import com.melvonix.ziwumei.UnityMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImagePickActivityTest {
    @Rule
    public final UnityMessages unity = new UnityMessages();
    private Activity unityActivity;

    @Before
    public void init() {
        unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidDirectCall.Init(unityActivity);
    }

    @After
    public void tearDown() {
        AndroidDirectCall.OnDestroy();
    }

    /** GetImagePick as Unity calls it; Android then starts the picker, which asks another app. */
    private Activity pick(String type) {
        AndroidDirectCall.GetImagePick(type);
        // The picker is built from the intent the Unity activity started, so whatever GetImagePick
        // put into that intent reaches the picker.
        return Robolectric.buildActivity(ImagePickActivity.class,
                shadowOf(unityActivity).getNextStartedActivity()).setup().get();
    }

    /**
     * Requires a finishing picker and exactly one message to Unity, then strips the tag and colon:
     * for a tag T, "T:/a.jpg" yields "/a.jpg".
     */
    private String pathSentToUnity(Activity picker) {
        assertTrue(picker.isFinishing());
        assertEquals(1, unity.all().size());
        String message = unity.all().get(0);
        assertTrue(message, message.startsWith(ImagePickActivity.MSG_TAG + ":"));
        return message.substring(ImagePickActivity.MSG_TAG.length() + 1);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void galleryPickSendsThePathOfACopy() throws Exception {
        File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chosen.jpg");
        Files.write(chosen.toPath(), bytes("gallery image"));
        Activity picker = pick("gallery");
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());

        // Answers the pick request as a gallery app would, with a file URI to the chosen file in
        // the result data.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));

        File copy = new File(pathSentToUnity(picker));
        // The path must lie under the persistent data directory, which shows the picker sent a
        // copy and not the chosen file. The content check confirms the bytes came across.
        assertTrue(copy.getPath().startsWith(new File(com.melvonix.ziwumei.Utils.FileUtil
                .getPersisteDataPath(picker)).getPath()));
        assertEquals("gallery image", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cameraPhotoSendsThePathOfThePhoto() throws Exception {
        Activity picker = pick("camera");
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The camera app writes the photo where it was asked to.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written exactly where EXTRA_OUTPUT points, so the assertion below holds
        // only if the picker reports that same path.
        Files.write(new File(output.getPath()).toPath(), bytes("photo"));

        // Camera apps return no data when EXTRA_OUTPUT is set, hence null: the picker must rely on
        // the URI it chose itself.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, null);

        assertEquals(output.getPath(), pathSentToUnity(picker));
    }

    @Test
    public void cancelSendsTheFailureWord() {
        Activity picker = pick("camera");
        // A cancelled camera request must still finish the picker and send exactly one message.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);

        assertEquals(ImagePickActivity.PICK_IMAGE_FAIL, pathSentToUnity(picker));
    }
}
