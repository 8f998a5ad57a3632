/*
 * Converts blocks of 32 floats into clamped shorts inside one shared array. Each channel's offset
 * advances by a stride equal to the channel count.
 */
package synth.engine;

// Buffer of interleaved 16-bit samples, one write offset per channel

public class PcmBuffer {

  private short[] samples;
  private int[] offsets;
  private int stride;

  public PcmBuffer(int bitSize, int channels) {
    samples = new short[2304];
    offsets = new int[2];

    stride = channels;
    // Channel i starts at slot i. In stereo, channel 0 fills slots 0, 2, ..., 62 per block and
    // ends at offset 64.
    for (int i = 0; i < channels; i++) {
      offsets[i] = i;
    }
  }

  public void reset() {
    for (int i = 0; i < stride; i++) {
      offsets[i] = i;
    }
  }

  public void writeFloats(int ch, float[] bufp) {
    int cn = offsets[ch];

    for (int fp = 0; fp < 32; fp++) {
      float fs = bufp[fp];

      // Clamps to ±32767, so -32768 never appears. The cast truncates toward zero, turning 1.9
      // into 1.
      if (fs > 32767.0f)
        fs = 32767.0f;
      else if (fs < -0x7fff)
        fs = -0x7fff;

      short intUnit = (short) (int) fs;
      samples[cn] = intUnit;
      cn += stride;
    }

    offsets[ch] = cn;
  }

  /**
   * Returns the internal array itself, so later writes show through.
   */
  public short[] getSamples() {
    return samples;
  }

  public int position() {
    return offsets[0];
  }
}
