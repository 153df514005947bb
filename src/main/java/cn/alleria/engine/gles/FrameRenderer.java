/*
 * Keeps one RGBA texture of a set size and fills it with frame bytes. Callers bracket GL work
 * between begin and end on one thread: begin records the thread's current EGL display, surfaces
 * and context, makes a private GLES 2 context on a 1x1 pbuffer current when none was, and creates
 * the texture the first time. end restores the recorded binding, or unbinds the private context.
 * setSize must come before the first begin, since the texture is allocated at that size.
 * chooseConfig is also used by EncoderSurface.
 */
package cn.alleria.engine.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Holds the w x h RGBA texture that captured frames are loaded into. begin binds a GL context on
 * the calling thread (its own, on a 1x1 pbuffer, when the thread has none); end restores what
 * was current before.
 */
public class FrameRenderer {
    /**
     * Read when the texture is created and on every loadFrame; the texture keeps the size it was
     * created with, and a later setSize only changes the region that loadFrame writes.
     */
    private int width;
    private int height;
    /**
     * 0 means not created yet; glGenTextures never returns 0 as a texture name.
     */
    private int textureId = 0;

    /**
     * Created only when begin runs on a thread with no current context, then reused by later
     * begins.
     */
    private EGLDisplay ownDisplay = null;
    private EGLContext ownContext = null;
    private EGLSurface ownSurface = null;

    /**
     * Snapshot taken by each begin and read by the following end; a second begin before end
     * overwrites it, so the pairs must not nest.
     */
    private EGLDisplay savedDisplay;
    private EGLSurface savedDrawSurface;
    private EGLSurface savedReadSurface;
    private EGLContext savedContext;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void begin() {
        savedDisplay = EGL14.eglGetCurrentDisplay();
        savedDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        savedReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        savedContext = EGL14.eglGetCurrentContext();
        // EGL_NO_CONTEXT means nothing is bound on this thread, and texture calls need a current
        // context.
        if (savedContext.equals(EGL14.EGL_NO_CONTEXT)) {
            if (ownContext == null) {
                createOwnContext();
            }
            EGL14.eglMakeCurrent(ownDisplay, ownSurface, ownSurface, ownContext);
        }
        // The texture is created in whichever context is current at the first begin, the caller's
        // or the private one, so later calls must run in that context or one sharing objects with
        // it.
        if (textureId == 0) {
            createTexture();
        }
    }

    public void end() {
        // The choice rests on the snapshot from begin, so end has to follow begin on the same
        // thread.
        if (savedContext.equals(EGL14.EGL_NO_CONTEXT)) {
            EGL14.eglMakeCurrent(ownDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        } else {
            EGL14.eglMakeCurrent(savedDisplay, savedDrawSurface, savedReadSurface, savedContext);
        }
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Replaces the texture's pixels with a frame of width * height RGBA bytes.
     */
    public void loadFrame(ByteBuffer frame) {
        // The upload reads from the buffer's position, so it is reset to byte 0; the frame needs
        // width * height * 4 bytes, which is 307200 for 320x240.
        frame.position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private void createOwnContext() {
        ownDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // The pbuffer only gives the context something to be current on and is never drawn to, so
        // 1x1 is enough.
        EGLConfig config = chooseConfig(ownDisplay, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT);
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        ownContext = EGL14.eglCreateContext(ownDisplay, config, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        ownSurface = EGL14.eglCreatePbufferSurface(ownDisplay, config, surfaceAttribs, 0);
    }

    /**
     * Initializes the display and picks an RGBA8888 config for GLES 2 that also has the given
     * attribute value.
     */
    static EGLConfig chooseConfig(EGLDisplay display, int attribute, int value) {
        int[] version = new int[2];
        // The major version lands in element 0 and the minor in element 1.
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                attribute, value,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only the first matching config is requested; numConfigs receives how many matched.
        EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0);
        return configs[0];
    }

    private void createTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Linear filtering with no mipmaps and clamp-to-edge wrapping keep a single-level texture
        // usable in GLES 2 at any width and height.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data allocates storage without content; loadFrame fills it later.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
