package audio;

/**
 * A source of decoded PTT audio that the player pulls from (implemented by pttp.PlaybackCallback,
 * one per audio id).
 */
public interface AudioInput {
    /** Fills buf with up to len samples and returns how many were written. */
    int read(short[] buf, int len);

    /** Starts the audio over from its beginning. */
    void reset();

    /** Tells the source that the player stopped playing it. */
    void notPlaying();
}
