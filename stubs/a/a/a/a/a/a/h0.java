package a.a.a.a.a.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Stand-in for the SoundFont 2 bank class of the software synthesizer library the SDK ships under
 * obfuscated names (used only by MidiPlayer). It checks that the stream is a RIFF "sfbk" file and
 * keeps its bytes; it does not parse presets or samples, because k1 (see there) does not render.
 */
public class h0 {
    private final byte[] data;

    public h0(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = stream.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        data = out.toByteArray();
        if (data.length < 12 || data[0] != 'R' || data[1] != 'I' || data[2] != 'F' || data[3] != 'F'
                || data[8] != 's' || data[9] != 'f' || data[10] != 'b' || data[11] != 'k') {
            throw new IOException("not a SoundFont 2 file");
        }
    }

    public int size() {
        return data.length;
    }
}
