/*
 * Sets up EGL 1.4 so GL frames can be rendered into an encoder's input Surface. The constructor
 * works in a fixed order (display, initialize, config, GLES 2 context, window surface over the
 * Surface) and throws at the first failure. release undoes these steps in reverse, releases the
 * Surface, and resets the three handle fields.
 */
package egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL context (GLES 2, recordable) drawing onto an encoder's input Surface. The transcoder makes
 * it current, draws, sets the presentation time and swaps.
 */
public class EglInputSurface {
    public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    public EGLContext context = EGL14.EGL_NO_CONTEXT;
    public EGLSurface surface = EGL14.EGL_NO_SURFACE;
    public final Surface inputSurface;

    public EglInputSurface(Surface inputSurface) {
        // A null Surface is rejected before any EGL state is created, so a failure here leaves
        // nothing to release.
        if (inputSurface == null) {
            throw new NullPointerException("surface");
        }
        this.inputSurface = inputSurface;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // eglInitialize writes the major version to index 0 and the minor version to index 1 of
        // the same array; neither value is used afterwards.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // This asks for 8-bit RGB, ES2 rendering and the Android recordable flag, which makes the
        // config usable for a video encoder surface.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested. If numConfigs is 0, nothing matched even though the call
        // itself succeeded.
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0) || numConfigs[0] == 0) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Passing EGL_NO_CONTEXT as the share context means this context shares no GL objects with
        // any other context.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        checkEglError("eglCreateContext");
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        surface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // The context and surface are unbound first, so that destroying them is not deferred
            // while they are still current on this thread.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // The encoder's Surface is released here as well, so after construction this object holds
        // it.
        inputSurface.release();
        // Resetting the handles makes a second release skip the EGL teardown.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;
    }

    private static void checkEglError(String op) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            // The EGL error code is reported in hex, the form in which EGL constants are defined.
            throw new RuntimeException(op + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
