package b.a.a.c.k;

import java.io.IOException;
import java.io.OutputStream;

import b.a.a.c.d_2;

/**
 * A meta event (status 0xFF): its type byte and data. Kept as read for types without their own class.
 */
public class i extends d_2 {
    public static final int TEMPO = 0x51;
    public static final int TIME_SIGNATURE = 0x58;
    public static final int END_OF_TRACK = 0x2F;

    protected final int type;
    protected byte[] data;

    public i(long tick, long delta, int type, byte[] data) {
        super(tick, delta);
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    protected byte[] getData() {
        return data;
    }

    @Override
    protected int k() {
        return type == END_OF_TRACK ? 3 : 0;
    }

    @Override
    public void a(OutputStream out, int runningStatus) throws IOException {
        byte[] bytes = getData();
        out.write(0xFF);
        out.write(type);
        b.a.a.a_2.writeVariable(out, bytes.length);
        out.write(bytes);
    }

    /** Makes the meta event a type and its data stand for. */
    public static i create(long tick, long delta, int type, byte[] data) {
        if (type == TEMPO && data.length == 3)
            return new n(tick, delta, ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | (data[2] & 0xFF));
        if (type == TIME_SIGNATURE && data.length == 4) {
            q sig = new q(tick, delta);
            sig.a(data[0] & 0xFF, 1 << (data[1] & 0xFF), data[2] & 0xFF, data[3] & 0xFF);
            return sig;
        }
        return new i(tick, delta, type, data);
    }
}
