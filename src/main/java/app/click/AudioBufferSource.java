/*
 * Interface for reading a run of short samples from a start offset.
 */
package app.click;

public interface AudioBufferSource {
   short[] readSamples(int start, int count);
}
