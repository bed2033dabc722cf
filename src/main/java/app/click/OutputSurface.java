package app.click;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * The decoder's output: a Surface over a SurfaceTexture bound to the external texture of a
 * TextureRender. frameAvailable is set (under frameSyncObject, with notifyAll) when a decoded
 * frame arrives; the transcoder waits for it, latches the frame and draws it.
 */
public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    public final Object frameSyncObject = new Object();
    public boolean frameAvailable;
    public final TextureRender textureRender;
    public SurfaceTexture surfaceTexture;
    public Surface surface;

    /** Needs a current EGL context (the encoder's). */
    public OutputSurface() {
        textureRender = new TextureRender();
        textureRender.surfaceCreated();
        surfaceTexture = new SurfaceTexture(textureRender.textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameSyncObject) {
            if (frameAvailable) {
                throw new RuntimeException("frameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            frameSyncObject.notifyAll();
        }
    }

    public void release() {
        surface.release();
        surfaceTexture.release();
        surface = null;
        surfaceTexture = null;
    }
}
