/*
 * Wraps an encoder's input Surface in an EGL window surface whose GLES 2 context shares objects
 * with a context the caller passes in, so a texture filled in that other context can be drawn here
 * as one full-surface quad. A frame is handed on by making this surface current, drawing a
 * texture, setting a presentation time and swapping buffers, in that order. The shader program is
 * built on the first draw, while this context is current, and then reused. release tears down the
 * EGL objects and releases the Surface, after which the instance cannot be used.
 */
package cn.alleria.engine.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * An EGL window surface on the encoder's input surface. Its context shares textures with the
 * context given, so a texture filled there can be drawn here.
 */
public class EncoderSurface {
    /**
     * Passed to chooseConfig with the value 1, so the one config used for both the context and the
     * window surface also carries this attribute.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Positions pass through with no matrix and each corner's texture coordinate goes on to the
     * fragment shader, so the texture is drawn as it is, stretched over the viewport.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    /** A triangle strip over the whole surface: x, y, s, t per corner. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    /**
     * Kept only so that release can release it once the EGL surface built on it has been
     * destroyed.
     */
    private final Surface surface;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface eglSurface;
    /**
     * Direct, native-order copy of QUAD that GL reads vertex data from, starting at the buffer's
     * current position.
     */
    private final FloatBuffer quad;
    /**
     * 0 until the first drawTexture creates the program in this context.
     */
    private int program = 0;

    public EncoderSurface(Surface surface, EGLContext shared) {
        this.surface = surface;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // chooseConfig also initializes the display, so it must run before the context and the
        // window surface are created from its result.
        EGLConfig config = FrameRenderer.chooseConfig(display, EGL_RECORDABLE_ANDROID, 1);
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, shared, contextAttribs, 0);
        eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
        // 16 floats of 4 bytes each give a 64-byte buffer.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /**
     * Binds this window surface for both drawing and reading; must run on the drawing thread
     * before drawTexture.
     */
    public void makeCurrent() {
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
    }

    /**
     * Draws the texture over the whole surface. Needs this surface current.
     */
    public void drawTexture(int textureId) {
        if (program == 0) {
            program = createProgram();
        }
        // The viewport follows the surface's size at each draw, so the quad fills it whatever the
        // texture's size; for a 1280x720 surface the viewport is 0, 0, 1280, 720.
        int[] size = new int[2];
        EGL14.eglQuerySurface(display, eglSurface, EGL14.EGL_WIDTH, size, 0);
        EGL14.eglQuerySurface(display, eglSurface, EGL14.EGL_HEIGHT, size, 1);
        GLES20.glViewport(0, 0, size[0], size[1]);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // Both attributes read the same buffer with a 16-byte stride (four floats per corner):
        // positions start at float 0 and texture coordinates at float 2, which is why the position
        // is set before each pointer call.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        // Four corners as a strip make two triangles that cover clip space from -1 to 1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling and unbinding returns this context to its default bindings for whatever draws
        // next.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Nanosecond timestamp for the frame that the next swapBuffers submits, so it must be called
     * before swapBuffers.
     */
    public void setPresentationTime(long nanos) {
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nanos);
    }

    /**
     * Submits the drawn frame to the Surface and so to the encoder.
     */
    public void swapBuffers() {
        EGL14.eglSwapBuffers(display, eglSurface);
    }

    /**
     * Nothing stays current, so the surface and context can be destroyed; the Surface is released
     * last, once no EGL surface draws to it.
     */
    public void release() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
        surface.release();
    }

    /**
     * Called lazily from drawTexture, so the program belongs to the context current at that
     * moment.
     */
    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
