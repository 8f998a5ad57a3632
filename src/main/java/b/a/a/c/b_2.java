package b.a.a.c;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A channel voice event: type (high nibble of the status), channel and one or two data bytes.
 */
public class b_2 extends d_2 {
    public static final int NOTE_OFF = 0x8;
    public static final int NOTE_ON = 0x9;
    public static final int NOTE_AFTERTOUCH = 0xA;
    public static final int CONTROLLER = 0xB;
    public static final int PROGRAM_CHANGE = 0xC;
    public static final int CHANNEL_AFTERTOUCH = 0xD;
    public static final int PITCH_BEND = 0xE;

    protected final int type;
    protected int channel;
    protected int value1;
    protected int value2;

    protected b_2(long tick, long delta, int type, int channel, int value1, int value2) {
        super(tick, delta);
        this.type = type & 0x0F;
        this.channel = channel & 0x0F;
        this.value1 = value1 & 0xFF;
        this.value2 = value2 & 0xFF;
    }

    /** Channel 0..15. */
    public int e() {
        return channel;
    }

    public int l() {
        return type;
    }

    /** Events of type program change and channel aftertouch carry one data byte. */
    static boolean oneByte(int type) {
        return type == PROGRAM_CHANGE || type == CHANNEL_AFTERTOUCH;
    }

    @Override
    public int j() {
        return (type << 4) | channel;
    }

    @Override
    protected int k() {
        return type == NOTE_OFF ? 1 : 2;
    }

    @Override
    public void a(OutputStream out, int runningStatus) throws IOException {
        if (runningStatus != j())
            out.write(j());
        out.write(value1);
        if (!oneByte(type))
            out.write(value2);
    }

    /** Makes the event a status byte and its data bytes stand for. */
    public static b_2 create(long tick, long delta, int status, int data1, int data2) {
        int type = (status >> 4) & 0x0F;
        int channel = status & 0x0F;
        switch (type) {
            case NOTE_ON:
                return new g(tick, delta, channel, data1, data2);
            case NOTE_OFF:
                return new f(tick, delta, channel, data1, data2);
            default:
                return new b_2(tick, delta, type, channel, data1, data2);
        }
    }
}
