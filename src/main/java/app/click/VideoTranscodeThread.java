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
            transcoder.openInput(inputPath);
            transcoder.prepareOutput(inputPath, outputPath);
            // Run all stages until every active one has finished
            do {
                int trackIndex = transcoder.readSampleTrackIndex();
                transcoder.feedVideoDecoder(trackIndex);
                transcoder.feedAudioDecoder(trackIndex);
                transcoder.drainVideoDecoder();
                transcoder.drainVideoEncoder();
                transcoder.drainAudioDecoder();
                transcoder.drainAudioEncoder();
            } while (!transcoder.videoExtractDone || !transcoder.videoDecodeDone
                    || transcoder.audioDecoder != null && !transcoder.audioDecodeDone
                    || !transcoder.videoEncodeDone
                    || transcoder.audioEncoder != null && !transcoder.audioEncodeDone);
        } catch (Exception exception) {
            FileLogger.error("PttVideoTranscoder", "Transcoding failed : " + exception.getMessage());
            StringWriter writer = new StringWriter();
            exception.printStackTrace(new PrintWriter(writer));
            FileLogger.error("PttVideoTranscoder", "Stack trace : " + writer.toString());
            transcoder.failed = true;
        } finally {
            transcoder.release();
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
