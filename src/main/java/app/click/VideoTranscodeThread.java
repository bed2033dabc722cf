/*
 * Runs a whole transcode from inputPath to outputPath on its own thread and reports the outcome in
 * the first slot of the shared success array, which the caller reads after the thread ends. Setup
 * runs once. A loop then steps every decode, render and encode stage on each pass. A finally block
 * releases the codecs and removes the output on failure.
 */
package app.click;

import app.attachment.FileLogger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Thread that runs the video transcoding.
 */
public class VideoTranscodeThread extends Thread {
    public VideoTranscodeThread(VideoTranscoder transcoder, boolean[] success, String inputPath, String outputPath) {
        this.transcoder = transcoder;
        this.success = success;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        try {
            // Rotation must be read before open creates the muxer.
            transcoder.readRotation(inputPath);
            transcoder.open(inputPath, outputPath);
            // Run all stages until every active one has finished
            do {
                // The track index from feeding input goes to both decoder drains in the same pass.
                // Without an audio decoder, the loop ends as soon as the video encoder reaches end
                // of stream.
                int trackIndex = transcoder.feedDecoderInput();
                transcoder.drainVideoDecoder(trackIndex);
                transcoder.renderDecodedFrame();
                transcoder.drainVideoEncoder();
                transcoder.drainAudioDecoder(trackIndex);
                transcoder.feedAudioEncoder();
                transcoder.drainAudioEncoder();
            } while (!transcoder.videoEncoderEos
                    || transcoder.audioDecoder != null && !transcoder.audioEncoderEos);
        } catch (Exception exception) {
            FileLogger.error("PttVideoTranscoder", "Transcoding failed : " + exception.getMessage());
            StringWriter writer = new StringWriter();
            exception.printStackTrace(new PrintWriter(writer));
            FileLogger.error("PttVideoTranscoder", "Stack trace : " + writer.toString());
            transcoder.failed = true;
        } finally {
            transcoder.releaseCodecs();
            // Deleting the output on failure means a failed run leaves no partial file behind.
            if (transcoder.failed) {
                new File(outputPath).delete();
            }
        }
        success[0] = !transcoder.failed;
    }

    public final VideoTranscoder transcoder;

    public final boolean[] success;

    public final String inputPath;

    public final String outputPath;
}
