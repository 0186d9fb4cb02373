package app.throttle;

/** Tracks the minimum value in a window of a data stream. */
public class SlidingMinimum {

  private short minValue;
  private byte minIndex = 0;
  private short[] samples;
  private byte writeIndex;

  /** Instantiates a counter tracking the minimum of the given subset size. */
  public SlidingMinimum(int size) {
    samples = new short[size];
    for (int i = 0; i < size; i++) {
      samples[i] = 1000;
    }
    writeIndex = 0;
  }

  /** Adds a sample and returns the window minimum. */
  public short push(short sample) {
    samples[writeIndex] = sample;
    // Ties take the newer slot, so that minimum survives longer before a rescan is needed.
    if (sample <= minValue) {
      minIndex = writeIndex;
      minValue = sample;
    } else if (minIndex == writeIndex) {
      recomputeMin();
    }
    // Indices are bytes, so the window can hold at most 128 samples.
    writeIndex = (byte) (++writeIndex % samples.length);
    return minValue;
  }

  private void recomputeMin() {
    minIndex = 0;
    minValue = samples[minIndex];
    for (int i = 1; i < samples.length; i++) {
      if (samples[i] < minValue) {
        minValue = samples[i];
        minIndex = (byte) i;
      }
    }
  }
}
