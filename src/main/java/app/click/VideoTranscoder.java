package app.click;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;

import app.error.ErrorLog;
import app.attachment.FileLogger;
import egl.EglInputSurface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * MediaMuxer and MediaCodec.createInputSurface, both used here, first appear at this API level.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoTranscoder {

    /**
     * Only saveThumbnail reads this path, as the JPEG target, and null skips the thumbnail; the
     * transcoded MP4 goes to the path given to open instead.
     */
    public String outputPath = null;
    /**
     * maxWidth and maxHeight bound only the thumbnail; the encoded video keeps the input track's
     * size, and a zero or negative bound leaves the thumbnail unscaled.
     */
    public int maxWidth = 0;
    public int maxHeight = 0;
    /**
     * Degrees read from the file's metadata by readRotation and applied in open through
     * muxer.setOrientationHint, so readRotation has to run first for it to take effect.
     */
    public int rotation = 0;

    public MediaExtractor extractor = null;

    public MediaCodec videoDecoder = null;
    public MediaCodec audioDecoder = null;
    public boolean videoFormatChanged = false;
    public boolean audioFormatChanged = false;
    /**
     * -1000 marks a track that was not found; every check on it tests for a value below zero.
     */
    public int videoTrackIndex = -1000;
    public int audioTrackIndex = -1000;
    public ByteBuffer[] videoDecoderInputBuffers = null;
    public ByteBuffer[] audioDecoderInputBuffers = null;
    public ByteBuffer[] audioDecoderOutputBuffers = null;
    public MediaCodec.BufferInfo videoDecoderBufferInfo = null;
    public MediaCodec.BufferInfo audioDecoderBufferInfo = null;
    /**
     * Index of a decoded output buffer that has been dequeued but not yet used, or -1 when none is
     * held; the drain methods return early while one is held, so a buffer is never overwritten
     * before renderDecodedFrame or feedAudioEncoder consumes it.
     */
    public int videoDecoderOutputIndex = -1;
    public int audioDecoderOutputIndex = -1;

    public MediaMuxer muxer = null;
    public boolean muxerStarted = false;
    public int videoMuxerTrack = -1000;
    public int audioMuxerTrack = -1000;
    public boolean videoTrackAdded = false;
    public boolean audioTrackAdded = false;

    public MediaCodec videoEncoder = null;
    public MediaCodec audioEncoder = null;
    public ByteBuffer[] audioEncoderInputBuffers = null;
    public ByteBuffer[] videoEncoderOutputBuffers = null;
    public ByteBuffer[] audioEncoderOutputBuffers = null;
    public MediaCodec.BufferInfo videoEncoderBufferInfo = null;
    public MediaCodec.BufferInfo audioEncoderBufferInfo = null;
    /**
     * videoEosSent and audioEosSent record that end of stream has been passed on to the encoders,
     * while inputEosQueued records that queueEndOfStream has run.
     */
    public boolean videoEosSent = false;
    public boolean audioEosSent = false;
    public boolean inputEosQueued = false;
    private boolean videoDecoderEosQueued = false;
    private boolean audioDecoderEosQueued = false;
    /**
     * Set when the audio decoder ended but no encoder input buffer was free for the end-of-stream
     * marker; feedAudioEncoder retries it until it succeeds.
     */
    private boolean audioEosPending = false;
    /**
     * Set once an encoder emits an output buffer flagged end of stream, meaning that track's
     * output is complete.
     */
    public boolean videoEncoderEos = false;
    public boolean audioEncoderEos = false;

    public EglInputSurface eglInputSurface = null;
    public OutputSurface outputSurface = null;
    /**
     * Encoded samples of both tracks, kept in arrival order until the muxer is started.
     */
    public ArrayList<PendingSample> pendingSamples = new ArrayList<>();

    /**
     * Set by releaseCodecs whenever a stop or release call throws.
     */
    public boolean failed = false;

    // Encoded sample held back until the muxer has been started
    public static class PendingSample {
        /**
         * Copies the bytes from the source buffer's position up to its limit into a new heap
         * buffer of the same capacity, and copies the BufferInfo fields, because the codec output
         * buffer and the shared BufferInfo are reused once the caller releases the buffer.
         */
        public PendingSample(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
            this.trackIndex = trackIndex;
            this.buffer = ByteBuffer.allocate(buffer.capacity());
            this.buffer.put(buffer);
            this.info = new MediaCodec.BufferInfo();
            this.info.set(info.offset, info.size, info.presentationTimeUs, info.flags);
        }

        public MediaCodec.BufferInfo info;
        public ByteBuffer buffer;
        public int trackIndex;
    }

    public VideoTranscoder() {
    }

    /**
     * Scales the bitmap to fit inside maxWidth by maxHeight while keeping its aspect ratio,
     * scaling up as well as down, then writes it to outputPath as a JPEG at quality 95.
     */
    public final void saveThumbnail(Bitmap bitmap) throws IOException
    {
        if (outputPath == null)
            return;

        int scaledWidth = maxWidth;
        int scaledHeight = maxHeight;
        if (scaledWidth > 0 && scaledHeight > 0) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth != scaledWidth || bitmapHeight != scaledHeight) {
                // Cross-multiplication compares aspect ratios without division; 1920x1080 into
                // 640x480 gives 921600 against 691200, so the height becomes 1080*640/1920 = 360
                // (640x360), while 1080x1920 gives 518400 against 1228800, so the width becomes
                // 1080*480/1920 = 270 (270x480).
                if (bitmapWidth * scaledHeight < bitmapHeight * scaledWidth) {
                    scaledWidth = bitmapWidth * scaledHeight / bitmapHeight;
                } else
                    scaledHeight = bitmapHeight * scaledWidth / bitmapWidth;
                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            }
        }

        try (FileOutputStream fos = new FileOutputStream(outputPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            FileLogger.info("PttVideoTranscoder", "Video thumbnail generated at: " + outputPath);
        }
    }

    /**
     * Each argument is an input buffer index the caller has already dequeued, or negative to have
     * one dequeued here with a 10 ms timeout. A decoder whose end-of-stream marker was already
     * queued is skipped, so repeated calls never queue it twice. If no buffer frees up, that
     * decoder is left without the marker for now.
     */
    public final void queueEndOfStream(int videoIndex, int audioIndex)
    {
        if (videoIndex < 0 && !videoDecoderEosQueued) {
            videoIndex = videoDecoder.dequeueInputBuffer(10000);
        }
        if (videoIndex >= 0) {
            videoDecoder.queueInputBuffer(videoIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            videoDecoderEosQueued = true;
        }

        if (audioDecoder != null) {
            if (audioIndex < 0 && !audioDecoderEosQueued) {
                audioIndex = audioDecoder.dequeueInputBuffer(10000);
            }
            if (audioIndex >= 0) {
                audioDecoder.queueInputBuffer(audioIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                audioDecoderEosQueued = true;
            }
        }

        // Set even when a dequeue above timed out, so feedDecoderInput routes every later call
        // back here, and the missing marker is retried until it goes in.
        inputEosQueued = true;
    }

    /**
     * Feeds at most one extractor sample to the matching decoder and returns that sample's track
     * index, which the drain methods use to decide whether to poll. It returns -1000 once end of
     * stream has been queued.
     */
    public final int feedDecoderInput()
    {
        // -1000 tells the caller that no more samples are read
        if (inputEosQueued) {
            queueEndOfStream(-1, -1);
            return -1000;
        }

        // Returns -1 when the extractor has no more samples; that matches neither track and ends
        // the input in the final else branch.
        int sampleTrackIndex = extractor.getSampleTrackIndex();

        if (sampleTrackIndex == videoTrackIndex) {
            int videoIndex = videoDecoder.dequeueInputBuffer(10000);
            // If no input buffer frees up within 10 ms, nothing is read and the extractor is not
            // advanced, so the same sample is offered again on the next call.
            if (videoIndex >= 0) {
                ByteBuffer byteBuffer = videoDecoderInputBuffers[videoIndex];
                int sampleSize = extractor.readSampleData(byteBuffer, 0);
                if (sampleSize < 0) {
                    queueEndOfStream(videoIndex, -1);
                } else {
                    byteBuffer.clear();
                    long presentationTimeUs = extractor.getSampleTime();
                    videoDecoder.queueInputBuffer(videoIndex, 0, sampleSize, presentationTimeUs, 0);
                    // Advances only after the sample has been queued, so a failed dequeue never
                    // drops a sample.
                    extractor.advance();
                }
            }
        } else if (sampleTrackIndex == audioTrackIndex) {
            int audioIndex = audioDecoder.dequeueInputBuffer(10000);
            if (audioIndex >= 0) {
                ByteBuffer byteBuffer = audioDecoderInputBuffers[audioIndex];
                int sampleSize = extractor.readSampleData(byteBuffer, 0);
                if (sampleSize < 0) {
                    queueEndOfStream(-1, audioIndex);
                } else {
                    long presentationTimeUs = extractor.getSampleTime();
                    audioDecoder.queueInputBuffer(audioIndex, 0, sampleSize, presentationTimeUs, 0);
                    extractor.advance();
                }
            }
        } else {
            queueEndOfStream(-1, -1);
        }

        return sampleTrackIndex;
    }

    /**
     * Dequeues decoded audio into audioDecoderOutputIndex for feedAudioEncoder and stops at the
     * first real buffer or at a timeout; a timeout leaves -1. It polls only after an audio sample
     * was fed or once input has ended.
     */
    public final void drainAudioDecoder(int sampleTrackIndex) throws IOException
    {
        if (audioDecoder == null)
            return;
        if (audioDecoderOutputIndex >= 0)
            return;
        if (sampleTrackIndex != audioTrackIndex && !inputEosQueued)
            return;

        while (true) {
            audioDecoderOutputIndex = audioDecoder.dequeueOutputBuffer(audioDecoderBufferInfo, 10000);
            if (audioDecoderOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (audioDecoderOutputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The decoder output buffer array is replaced, so feedAudioEncoder must index this
                // refreshed array rather than one it kept earlier.
                audioDecoderOutputBuffers = audioDecoder.getOutputBuffers();
            } else if (audioDecoderOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (audioFormatChanged) {
                    throw new RuntimeException("Decoder audio format changed twice");
                } else {
                    // The first output format carries the real sample rate and channel count, so
                    // the AAC encoder is created here from it; this is the only place that makes
                    // audioEncoder.
                    audioFormatChanged = true;
                    configureAudioEncoder();
                }
            } else {
                break;
            }
        }
    }

    /**
     * Moves every encoded audio buffer available within 10 ms timeouts to the muxer, or into
     * pendingSamples while the muxer is not started, and adds the audio track when the output
     * format appears.
     */
    public final void drainAudioEncoder()
    {
        if (audioEncoder == null)
            return;

        while (true) {
            int encoderIndex = audioEncoder.dequeueOutputBuffer(audioEncoderBufferInfo, 10000);
            if (encoderIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (encoderIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                audioEncoderOutputBuffers = audioEncoder.getOutputBuffers();
            } else if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = audioEncoder.getOutputFormat();
                if (audioTrackAdded)
                    throw new RuntimeException("Encoder audio format changed twice");
                audioMuxerTrack = muxer.addTrack(newFormat);
                audioTrackAdded = true;
                // Equivalent to videoTrackAdded && !muxerStarted, so the muxer starts once both
                // tracks are added. Video is always present, because open throws without a video
                // track, so audio only has to wait for video.
                if (!(!videoTrackAdded || muxerStarted)) {
                    muxer.start();
                    muxerStarted = true;
                }
            } else {
                if ((audioEncoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    FileLogger.info("PttVideoTranscoder", "Ignoring BUFFER_FLAG_CODEC_CONFIG in audio buffer");
                    // Codec config data gets size 0, so no bytes of it are written as a sample.
                    audioEncoderBufferInfo.size = 0;
                }
                // Pending samples are flushed first so that samples encoded before the start reach
                // the muxer ahead of this one.
                if (muxerStarted) {
                    if (!pendingSamples.isEmpty()) {
                        writePendingSamples();
                    }
                    muxer.writeSampleData(audioMuxerTrack, audioEncoderOutputBuffers[encoderIndex], audioEncoderBufferInfo);
                    // An end-of-stream audio buffer is still written; the flag only records that
                    // audio output is complete.
                    if (!audioEncoderEos) {
                        if ((audioEncoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            audioEncoderEos = true;
                        }
                    }
                } else {
                    pendingSamples.add(new PendingSample(audioMuxerTrack, audioEncoderOutputBuffers[encoderIndex], audioEncoderBufferInfo));
                }
                // Released after the bytes were written or copied, which is why PendingSample
                // takes its own copy.
                audioEncoder.releaseOutputBuffer(encoderIndex, false);
            }
        }
    }

    /**
     * Video counterpart of drainAudioDecoder: it leaves the next decoded frame's index for
     * renderDecodedFrame and only notes the first format change, because the video encoder is
     * configured in open from the extractor's track format.
     */
    public final void drainVideoDecoder(int sampleTrackIndex)
    {
        if (videoDecoderOutputIndex >= 0)
            return;
        if (sampleTrackIndex != videoTrackIndex && !inputEosQueued) {
            return;
        }

        while (true) {
            videoDecoderOutputIndex = videoDecoder.dequeueOutputBuffer(videoDecoderBufferInfo, 10000);
            if (videoDecoderOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (videoDecoderOutputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The array is not kept because decoded frames go to the output surface, not into
                // buffers read here.
                videoDecoder.getOutputBuffers();
            } else if (videoDecoderOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (videoFormatChanged) {
                    throw new RuntimeException("Decoder video format changed twice");
                } else {
                    videoFormatChanged = true;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Same flow as drainAudioEncoder for video: it adds the video track on format change, starts
     * the muxer when possible and writes or buffers each encoded sample.
     */
    public final void drainVideoEncoder()
    {
        if (videoEncoder == null)
            return;

        while (true) {
            int encoderIndex = videoEncoder.dequeueOutputBuffer(videoEncoderBufferInfo, 10000);
            if (encoderIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (encoderIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                videoEncoderOutputBuffers = videoEncoder.getOutputBuffers();
            } else if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = videoEncoder.getOutputFormat();
                if (videoTrackAdded)
                    throw new RuntimeException("Encoder video format changed twice");
                videoMuxerTrack = muxer.addTrack(newFormat);
                videoTrackAdded = true;
                // With no audio decoder, the muxer starts on the video track alone; otherwise it
                // waits for the audio track as well.
                if ((audioDecoder == null || audioTrackAdded) && !muxerStarted) {
                    muxer.start();
                    muxerStarted = true;
                }
            } else {
                if ((videoEncoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    FileLogger.info("PttVideoTranscoder", "Ignoring BUFFER_FLAG_CODEC_CONFIG in video buffer");
                    videoEncoderBufferInfo.size = 0;
                }

                if (muxerStarted) {
                    if (!pendingSamples.isEmpty()) {
                        writePendingSamples();
                    }
                    // The first buffer flagged end of stream only marks video output complete and
                    // is not passed to the muxer; every other buffer is written.
                    if (!videoEncoderEos && (videoEncoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        videoEncoderEos = true;
                    } else {
                        muxer.writeSampleData(videoMuxerTrack, videoEncoderOutputBuffers[encoderIndex], videoEncoderBufferInfo);
                    }
                } else {
                    pendingSamples.add(new PendingSample(videoMuxerTrack, videoEncoderOutputBuffers[encoderIndex], videoEncoderBufferInfo));
                }
                videoEncoder.releaseOutputBuffer(encoderIndex, false);
            }
        }
    }

    /**
     * Writes the buffered samples in the order they were produced, mixing both tracks, then
     * empties the list. It does nothing until the muxer has started.
     */
    public final void writePendingSamples() {
        if (pendingSamples.isEmpty())
            return;
        if (!muxerStarted)
            return;

        for (PendingSample sample : pendingSamples) {
            muxer.writeSampleData(sample.trackIndex, sample.buffer, sample.info);
        }
        pendingSamples.clear();
    }

    /**
     * Every stop and release sits in its own try block, so one failure is logged and sets failed
     * without skipping the rest. The order is decoders, extractor, encoders, then muxer.
     */
    public final void releaseCodecs()
    {
        if (videoDecoder != null) {
            try {
                videoDecoder.stop();
            } catch(Exception ex) {
                ErrorLog.log(ex, "Transcoding failed to decoderVideo.stop() : ", "PttVideoTranscoder");
                failed = true;
            }

            try {
                videoDecoder.release();
            } catch(Exception ex) {
                ErrorLog.log(ex, "Transcoding failed to decoderVideo.release() : ", "PttVideoTranscoder");
                failed = true;
            }
        }

        if (audioDecoder != null) {
            try {
                audioDecoder.stop();
            } catch(Exception ex) {
                ErrorLog.log(ex, "Transcoding failed to decoderAudio.stop() : ", "PttVideoTranscoder");
                failed = true;
            }

            try {
                audioDecoder.release();
            } catch(Exception ex) {
                ErrorLog.log(ex, "Transcoding failed to decoderAudio.release() : ", "PttVideoTranscoder");
                failed = true;
            }
        }

        try {
            if (extractor != null)
                extractor.release();
        } catch(Exception ex) {
            ErrorLog.log(ex, "Transcoding failed to extractor.release() : ", "PttVideoTranscoder");
            failed = true;
        }

        if (videoEncoder != null) {
            try {
                videoEncoder.stop();
            } catch(Exception ex) {
                ErrorLog.log(ex, "Transcoding failed to encoderVideo.stop() : ", "PttVideoTranscoder");
                failed = true;
            }

            try {
                videoEncoder.release();
            } catch(Exception ex) {
                ErrorLog.log(ex, "Transcoding failed to encoderVideo.release() : ", "PttVideoTranscoder");
                failed = true;
            }
        }

        if (audioEncoder != null) {
            try {
                audioEncoder.stop();
            } catch(Exception ex) {
                ErrorLog.log(ex, "Transcoding failed to encoderAudio.stop() : ", "PttVideoTranscoder");
                failed = true;
            }

            try {
                audioEncoder.release();
            } catch(Exception ex) {
                ErrorLog.log(ex, "Transcoding failed to encoderAudio.release() : ", "PttVideoTranscoder");
                failed = true;
            }
        }

        try {
            // With no muxer the method returns here; otherwise release is still attempted after a
            // failed stop, for example when the muxer was never started.
            if (muxer == null)
                return;

            muxer.stop();
        } catch(Exception ex) {
            ErrorLog.log(ex, "Transcoding failed to muxer.stop() : ", "PttVideoTranscoder");
            failed = true;
        }

        try {
            muxer.release();
        } catch(Exception ex) {
            ErrorLog.log(ex, "Transcoding failed to muxer.release() : ", "PttVideoTranscoder");
            failed = true;
        }
    }

    /**
     * Saves the thumbnail from a frame picked by the retriever, then reads the rotation metadata;
     * a missing or non-numeric value gives 0. If writing the thumbnail throws, the rotation is
     * left unchanged and the retriever is still released.
     */
    public final void readRotation(String inputPath) throws IOException
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(inputPath);

            Bitmap thumbnail = retriever.getFrameAtTime();
            saveThumbnail(thumbnail);

            String retrievedRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (retrievedRotation == null) {
                FileLogger.warn("PttVideoTranscoder", "Could not determine rotation of video. Assuming 0.");
                rotation = 0;
            } else {
                try {
                    rotation = Integer.parseInt(retrievedRotation);
                } catch(NumberFormatException nfe) {
                    FileLogger.warn("PttVideoTranscoder", "Could not parse rotation of video: \"" + retrievedRotation + "\". Assuming 0.");
                    rotation = 0;
                }
            }
        } finally {
            retriever.release();
        }
    }

    /**
     * Requires a video track. The decoder renders into the OutputSurface's Surface, so decoded
     * frames become a texture and are never read as bytes.
     */
    public final void configureVideoDecoder() throws IOException
    {
        if (videoTrackIndex < 0) {
            throw new IOException("There is no video track");
        }

        MediaFormat videoFormat = extractor.getTrackFormat(videoTrackIndex);

        videoDecoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));

        outputSurface = new OutputSurface();

        // On API 23 and later this asks the decoder not to rotate frames, since the rotation is
        // applied through the muxer's orientation hint instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            videoFormat.setInteger(MediaFormat.KEY_ROTATION, 0);

        videoDecoder.configure(videoFormat, outputSurface.surface, null, 0);
        videoDecoder.start();
        videoDecoderInputBuffers = videoDecoder.getInputBuffers();
        if (videoDecoderInputBuffers == null)
            throw new RuntimeException("Could not get decoder video input buffers");
        // The output buffers are fetched only to check that they exist; video output is consumed
        // through the surface.
        if (videoDecoder.getOutputBuffers() == null)
            throw new RuntimeException("Could not get decoder video output buffers");
        videoDecoderBufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Picks the first encoder that lists audio/mp4a-latm and configures it with the decoder's
     * sample rate and channel count, at 32 * 1024 = 32768 bit/s with the HE-AAC profile. It throws
     * if no such encoder exists.
     */
    public final void configureAudioEncoder() throws IOException
    {
        if (audioDecoder == null)
            return;

        MediaFormat audioFormat = audioDecoder.getOutputFormat();

        String mime = null;
        String encoderName = null;

        int numCodecs = MediaCodecList.getCodecCount();
        codecSearch:
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
            if (!codec.isEncoder()) {
                continue;
            }

            // Assigned for each encoder examined, so after the labelled break it names the encoder
            // that matched.
            encoderName = codec.getName();
            String[] types = codec.getSupportedTypes();
            for (String type: types) {
                if ("audio/mp4a-latm".equals(type)) {
                    mime = type;
                    break codecSearch;
                }
            }
        }
        if (mime == null) {
            throw new RuntimeException("Cannot find encoder for audio");
        }
        FileLogger.info("PttVideoTranscoder", "Chosen audio codec: " + encoderName);

        audioEncoder = MediaCodec.createByCodecName(encoderName);
        int audioSampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int audioChannels = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        MediaFormat format = MediaFormat.createAudioFormat(mime, audioSampleRate, audioChannels);
        format.setString(MediaFormat.KEY_MIME, mime);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 32 * 1024);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioChannels);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, audioSampleRate);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectHE);

        audioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioEncoder.start();
        audioEncoderInputBuffers = audioEncoder.getInputBuffers();
        if (audioEncoderInputBuffers == null)
            throw new RuntimeException("Could not get encoder audio input buffers");
        audioEncoderOutputBuffers = audioEncoder.getOutputBuffers();
    }

    /**
     * Picks the first video/avc encoder whose name does not contain "google", sizes it like the
     * input track and wires its input surface to EGL. open calls it before configureVideoDecoder,
     * so the EGL context is current on this thread before OutputSurface is created and before
     * renderDecodedFrame issues GLES20 calls.
     */
    public final void configureVideoEncoder() throws IOException
    {
        if (videoTrackIndex < 0) {
            throw new IOException("There is no video track");
        }

        String mime = null;
        String encoderName = null;

        int numCodecs = MediaCodecList.getCodecCount();
        codecSearch:
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
            if (!codec.isEncoder()) {
                continue;
            }

            encoderName = codec.getName();
            if (encoderName.contains("google")) {
                continue;
            }

            String[] types = codec.getSupportedTypes();
            for (String type: types) {
                if ("video/avc".equals(type)) {
                    mime = type;
                    break codecSearch;
                }
            }
        }
        if (mime == null) {
            throw new RuntimeException("Cannot find encoder for video");
        }
        FileLogger.info("PttVideoTranscoder", "Chosen video codec: " + encoderName);

        videoEncoder = MediaCodec.createByCodecName(encoderName);
        MediaFormat inputFormat = extractor.getTrackFormat(videoTrackIndex);
        if (!inputFormat.containsKey(MediaFormat.KEY_WIDTH) || !inputFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
            throw new RuntimeException("Cannot determine size of video stream");
        }
        int videoWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int videoHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        if (videoWidth <= 0 || videoHeight <= 0) {
            throw new RuntimeException("Video stream has negative size");
        }

        MediaFormat outputFormat = MediaFormat.createVideoFormat(mime, videoWidth, videoHeight);
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Bit rate is 0.8 bit per pixel per second, for example 1280*720*800000/1000000 = 737280
        // bit/s; the long arithmetic prevents 921600*800000 from overflowing an int.
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int)((long)videoWidth * videoHeight * 800000L / 1000000L));
        try {
            // Containers store the frame rate either as a float or as an int, and getFloat throws
            // ClassCastException on the int form, which the catch then reads.
            outputFormat.setFloat(MediaFormat.KEY_FRAME_RATE, inputFormat.getFloat(MediaFormat.KEY_FRAME_RATE));
        } catch (ClassCastException e) {
            outputFormat.setFloat(MediaFormat.KEY_FRAME_RATE, inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE));
        }
        // Requests a key frame every 10 seconds.
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        videoEncoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        eglInputSurface = new EglInputSurface(videoEncoder.createInputSurface());
        EGLDisplay eglDisplay = eglInputSurface.display;
        EGLSurface eglSurface = eglInputSurface.surface;
        // The encoder's EGL surface must be current before drawing, since renderDecodedFrame's GL
        // calls and eglSwapBuffers target it.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglInputSurface.context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
        videoEncoder.start();
        if (videoEncoder.getInputBuffers() == null)
            throw new RuntimeException("Could not get encoder video input buffers");
        videoEncoderOutputBuffers = videoEncoder.getOutputBuffers();
        if (videoEncoderOutputBuffers == null)
            throw new RuntimeException("Could not get encoder video output buffers");
        videoEncoderBufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Copies the held decoded audio buffer into encoder input buffers, splitting it when it is
     * larger than one input buffer. If no encoder buffer frees up, it returns with the index still
     * held; the buffer's position keeps the progress, so the next call resumes where this one
     * stopped.
     */
    public final void feedAudioEncoder()
    {
        if (audioDecoder == null)
            return;
        if (audioDecoderOutputIndex < 0) {
            // With no decoded buffer held, the only work is retrying an end-of-stream marker that
            // could not be queued earlier.
            if (audioEosPending) {
                int encoderIndex = audioEncoder.dequeueInputBuffer(10000);
                if (encoderIndex >= 0) {
                    audioEncoder.queueInputBuffer(encoderIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    audioEosPending = false;
                    audioEosSent = true;
                }
            }
            return;
        }

        ByteBuffer outBuffer = audioDecoderOutputBuffers[audioDecoderOutputIndex];
        // do-while runs at least once, so a decoded buffer with nothing left to copy still gets
        // queued as zero bytes and released.
        do {
            int sampleSize;
            long presentationTimeUs;
            int encoderIndex = audioEncoder.dequeueInputBuffer(10000);
            if (encoderIndex < 0) {
                return;
            }
            ByteBuffer inBuffer = audioEncoderInputBuffers[encoderIndex];
            sampleSize = outBuffer.remaining();
            if (sampleSize > inBuffer.remaining()) {
                // Chunked case, for example 8192 decoded bytes into 4096-byte inputs: this pass
                // copies 4096, and the next pass takes the other 4096 through the else branch,
                // which releases the decoder buffer. Every chunk carries the same presentation
                // time.
                sampleSize = inBuffer.remaining();
                byte[] tempBuffer = new byte[sampleSize];
                outBuffer.get(tempBuffer);
                inBuffer.put(tempBuffer);
                presentationTimeUs = audioDecoderBufferInfo.presentationTimeUs;
                audioEncoder.queueInputBuffer(encoderIndex, 0, sampleSize, presentationTimeUs, 0);
            } else {
                inBuffer.put(outBuffer);
                presentationTimeUs = audioDecoderBufferInfo.presentationTimeUs;
                audioEncoder.queueInputBuffer(encoderIndex, 0, sampleSize, presentationTimeUs, 0);
                audioDecoder.releaseOutputBuffer(audioDecoderOutputIndex, false);
                audioDecoderOutputIndex = -1;
            }
        } while (outBuffer.remaining() > 0);

        // Only reached once the decoder buffer is fully consumed, because the loop returns early
        // otherwise. The BufferInfo fields remain readable after release since the object belongs
        // to this class.
        if ((audioDecoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            int encoderIndex = audioEncoder.dequeueInputBuffer(10000);
            if (encoderIndex >= 0) {
                audioEncoder.queueInputBuffer(encoderIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                audioEosSent = true;
            } else {
                FileLogger.error("PttVideoTranscoder", "Failed to signal end of audio to encoder");
                audioEosPending = true;
            }
        }
    }

    /**
     * Releases the held decoded frame, rendering it to the OutputSurface when it has data, waits
     * for it to arrive, then draws it with GLES20 onto the encoder's input surface and submits it
     * with the decoder's timestamp.
     */
    public final void renderDecodedFrame()
    {
        if (videoDecoderOutputIndex < 0) {
            return;
        }

        boolean render = videoDecoderBufferInfo.size != 0;
        videoDecoder.releaseOutputBuffer(videoDecoderOutputIndex, render);
        videoDecoderOutputIndex = -1;
        if (render) {
            // Wait until the decoded frame has arrived at the surface texture
            OutputSurface frameSurface = outputSurface;
            synchronized (frameSurface.frameSyncObject) {
                while (!frameSurface.frameAvailable) {
                    try {
                        // A single 500 ms wait that ends without frameAvailable set is treated as
                        // a failure.
                        frameSurface.frameSyncObject.wait(500L);
                        if (!frameSurface.frameAvailable) {
                            throw new RuntimeException("Surface frame wait timed out");
                        }
                    } catch (InterruptedException ie) {
                        throw new RuntimeException(ie);
                    }
                }
                // Cleared so that the next frame waits for its own arrival.
                frameSurface.frameAvailable = false;
            }
            frameSurface.textureRender.checkGlError("before updateTexImage");
            // Latches the newest frame into the external texture that is bound below.
            frameSurface.surfaceTexture.updateTexImage();

            TextureRender textureRender = outputSurface.textureRender;
            SurfaceTexture surfaceTexture = outputSurface.surfaceTexture;
            textureRender.checkGlError("onDrawFrame start");
            surfaceTexture.getTransformMatrix(textureRender.stMatrix);
            // Green fills whatever the quad does not cover.
            GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(textureRender.program);
            textureRender.checkGlError("glUseProgram");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureRender.textureId);
            textureRender.triangleVertices.position(0);
            // Each vertex is 5 floats, 20 bytes: 3 position values, then 2 texture coordinates,
            // which is why the second pointer starts at offset 3.
            GLES20.glVertexAttribPointer(textureRender.positionHandle, 3, GLES20.GL_FLOAT, false, 20, textureRender.triangleVertices);
            textureRender.checkGlError("glVertexAttribPointer maPosition");
            GLES20.glEnableVertexAttribArray(textureRender.positionHandle);
            textureRender.checkGlError("glEnableVertexAttribArray maPositionHandle");
            textureRender.triangleVertices.position(3);
            GLES20.glVertexAttribPointer(textureRender.textureHandle, 2, GLES20.GL_FLOAT, false, 20, textureRender.triangleVertices);
            textureRender.checkGlError("glVertexAttribPointer maTextureHandle");
            GLES20.glEnableVertexAttribArray(textureRender.textureHandle);
            textureRender.checkGlError("glEnableVertexAttribArray maTextureHandle");
            Matrix.setIdentityM(textureRender.mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(textureRender.mvpMatrixHandle, 1, false, textureRender.mvpMatrix, 0);
            // The SurfaceTexture's transform matrix corrects texture orientation; the identity MVP
            // draws the quad as is.
            GLES20.glUniformMatrix4fv(textureRender.stMatrixHandle, 1, false, textureRender.stMatrix, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            textureRender.checkGlError("glDrawArrays");
            GLES20.glFinish();

            // EGL expects nanoseconds, so for example 33366 µs becomes 33366000 ns; this timestamp
            // becomes the encoded frame's time.
            EGLExt.eglPresentationTimeANDROID(eglInputSurface.display, eglInputSurface.surface,
                    videoDecoderBufferInfo.presentationTimeUs * 1000L);
            EGL14.eglSwapBuffers(eglInputSurface.display, eglInputSurface.surface);
        }
        if ((videoDecoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            // A surface-fed encoder gets end of stream through signalEndOfInputStream instead of a
            // flagged input buffer.
            videoEncoder.signalEndOfInputStream();
            videoEosSent = true;
        }
    }

    /**
     * Must come after readRotation for the orientation hint to apply, and throws IOException when
     * the file has no video track. A file without audio leaves audioDecoder null, which makes
     * every audio step return early.
     */
    public final void open(String inputPath, String outputPath) throws IOException
    {
        extractor = new MediaExtractor();
        extractor.setDataSource(inputPath);

        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Only the first video and first audio tracks are selected, so the extractor yields
            // samples from those two alone.
            if (mime.startsWith("video") || mime.startsWith("x-video")) {
                if (videoTrackIndex < 0) {
                    extractor.selectTrack(i);
                    videoTrackIndex = i;
                } else {
                    FileLogger.info("PttVideoTranscoder", "Ignoring video track " + i + ". File has more than one video track");
                }
            } else if (mime.startsWith("audio")) {
                if (audioTrackIndex < 0) {
                    extractor.selectTrack(i);
                    audioTrackIndex = i;
                } else {
                    FileLogger.info("PttVideoTranscoder", "Ignoring audio track " + i + ". File has more than one audio track");
                }
            }
        }

        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxer.setOrientationHint(rotation);
        configureVideoEncoder();
        configureVideoDecoder();

        if (audioTrackIndex >= 0) {
            MediaFormat audioFormat = extractor.getTrackFormat(audioTrackIndex);

            audioDecoder = MediaCodec.createDecoderByType(audioFormat.getString(MediaFormat.KEY_MIME));
            audioDecoder.configure(audioFormat, null, null, 0);
            audioDecoder.start();
            audioDecoderInputBuffers = audioDecoder.getInputBuffers();
            audioDecoderOutputBuffers = audioDecoder.getOutputBuffers();
            audioDecoderBufferInfo = new MediaCodec.BufferInfo();
            // Allocated here although the encoder itself is created later, in drainAudioDecoder,
            // because drainAudioEncoder fills this info object.
            audioEncoderBufferInfo = new MediaCodec.BufferInfo();
        }
    }
}
