/*
 * A JUnit rule that captures System.out for one test and extracts the quoted payload of each
 * "Unity <- AndroidPlugin.OnAndroidMessage(...)" line. It also waits for work that a worker thread
 * posts to the main looper.
 */
package com.melvonix.ziwumei;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the messages that reach Unity: the UnityPlayer stand-in prints one line per message.
 */
public class UnityMessages extends ExternalResource {
    private static final Pattern LINE = Pattern.compile("Unity <- AndroidPlugin\\.OnAndroidMessage\\(\"(.*)\"\\)");
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream original;

    @Override
    protected void before() {
        original = System.out;
        // Autoflush pushes each println into the buffer at once, and after() restores the saved
        // stream even when the test fails.
        System.setOut(new PrintStream(printed, true));
    }

    @Override
    protected void after() {
        System.setOut(original);
    }

    /**
     * Reparses the whole buffer on each call, so the list is in print order and includes messages
     * printed since the last call.
     */
    public List<String> all() {
        List<String> messages = new ArrayList<>();
        Matcher m = LINE.matcher(new String(printed.toByteArray(), StandardCharsets.UTF_8));
        while (m.find()) {
            messages.add(m.group(1));
        }
        return messages;
    }

    /** Waits until a worker thread posts to the main looper, then runs what it posted. */
    public static void runMainLooperWhenPosted() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // isIdle stays true until something is posted. After five seconds the loop gives up, and
        // idle() runs whatever is queued, which may be nothing.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
