/*
 * Plays one audio clip at a time through a MediaPlayer held by a lazily created singleton.
 * startPlayback releases any previous player, then builds, synchronously prepares and starts a new
 * one on the configured stream type. stopPlayback ends and releases it.
 * PttAudioManager.setVolumeLevel writes streamType, and the change applies to the next player
 * built.
 */
package app.click;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import app.attachment.FileLogger;

import java.io.IOException;

public class TrackControl {

    public static TrackControl instance;

    public int streamType = AudioManager.STREAM_MUSIC;


    public static TrackControl getInstance() {
        if (instance == null)
            instance = new TrackControl();
        return instance;
    }


    public MediaPlayer startPlayback(String clipSource) {
        FileLogger.debug("TrackControl", "initMediaPlayer: " + clipSource);
        // The previous player is released, and stopped first if it is still playing.
        stopPlayback();

        mediaPlayer = new MediaPlayer();
        boolean prepared = false;

        try {
            // API 21 and later pass the stream type through AudioAttributes; older versions use
            // setAudioStreamType.
            if (Build.VERSION.SDK_INT >= 21) {
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setLegacyStreamType(streamType)
                        .build());
            } else
                mediaPlayer.setAudioStreamType(streamType);

            mediaPlayer.setDataSource(clipSource);
            mediaPlayer.prepare();
            prepared = true;

        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failure to set the source or to prepare releases the new player and returns null, so
        // no player is held.
        if (!prepared) {
            mediaPlayer.release();
            mediaPlayer = null;
            return null;
        }

        FileLogger.debug("TrackControl", "play ()");
        mediaPlayer.start();

        // The returned player stays held here and is released by the next start or stop.
        return mediaPlayer;
    }

    public void stopPlayback() {
        if(mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                FileLogger.debug("TrackControl", "stop ()");
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public MediaPlayer mediaPlayer;
}
