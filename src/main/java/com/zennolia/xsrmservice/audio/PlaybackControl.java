/*
 * Playback control for a player: frame count, duration, seeking, pause, speed, volume, channel and
 * repeat settings. The default methods either do nothing or forward to stop or isReady.
 */
package com.zennolia.xsrmservice.audio;

public interface PlaybackControl
{
    int getFrameCount();
    long getDuration();
    boolean trySeek(double progressPercent, boolean triggerSeek);
    boolean isActive();
    void stop();
    void start3();
    void release();
    boolean isPlaying();
    double getProgress();
    void setPaused(boolean paused);
    int getPosition();
    void setChannel(boolean isFileMode, int channel);
    void setMode(int mode);
    default void setMuted(boolean muted)
        {
        }

    /**
     * By default a toggle only stops playback.
     */
    default public void toggle()
        {
        stop();
        }
    void rewind();
    /**
     * The default calls isReady and ignores its result.
     */
    default public void restart()
        {
        isReady();
        }
    double getSpeed();
    default void setSpeed(double speed)
        {
        }

    default void setMuteWithLevel(boolean isMuted, double volumePercentage)
        {
        }

    void setRepeatMode(boolean abMode, int pageRepeatMode);

    boolean isReady();
}
