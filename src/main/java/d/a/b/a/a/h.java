package d.a.b.a.a;

/**
 * A channel message of up to two data bytes (javax.sound.midi ShortMessage shape).
 */
public class h {
    private int command = 0x90;
    private int channel;
    private int data1 = 64;
    private int data2 = 127;

    public h() {
    }

    /** Sets command (0x80..0xE0), channel (0..15) and data bytes (0..127). */
    public void a(int command, int channel, int data1, int data2) throws b_2 {
        if (command < 0x80 || command > 0xE0 || (command & 0x0F) != 0)
            throw new b_2("invalid command: " + command);
        if (channel < 0 || channel > 15)
            throw new b_2("channel out of range: " + channel);
        if (data1 < 0 || data1 > 127 || data2 < 0 || data2 > 127)
            throw new b_2("data out of range: " + data1 + ", " + data2);
        this.command = command;
        this.channel = channel;
        this.data1 = data1;
        this.data2 = data2;
    }

    public int getCommand() {
        return command;
    }

    public int getChannel() {
        return channel;
    }

    public int getData1() {
        return data1;
    }

    public int getData2() {
        return data2;
    }
}
