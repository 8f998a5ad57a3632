/*
 * Channel count restricted to 0..3, with equality and hash based on that count. The constructor is
 * private, so NO_CHANNELS is the only instance created here.
 */
package synth.engine;

public class ChannelLayout {
  public static final ChannelLayout NO_CHANNELS = new ChannelLayout(0);

  private int channels;

  private ChannelLayout(int channels) {
    this.channels = channels;

    if (channels < 0 || channels > 3) {
      throw new IllegalArgumentException("channels");
    }
  }

  @Override
  public boolean equals(Object other) {
    return (other instanceof ChannelLayout && ((ChannelLayout) other).channels == channels);
  }

  @Override
  public int hashCode() {
    return channels;
  }
}
