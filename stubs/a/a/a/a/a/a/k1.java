package a.a.a.a.a.a;

import d.a.b.a.a.c_2;
import d.a.b.a.a.g;
import d.a.b.a.a.h;

/*
 * Stand-in for the software synthesizer of the library the SDK ships under obfuscated names
 * (used only by MidiPlayer to sound the accompaniment of MIDI clips). A working one, a SoundFont
 * voice renderer with its own audio output, would be many times the size of the four calls
 * MidiPlayer makes, so this is a plain stand-in: it opens and closes, keeps each channel's program
 * and which notes its receiver has on, and makes no sound.
 */
public class k1 {
    private final Channel[] channels = new Channel[16];
    private h0 bank;
    private boolean open;

    public k1() {
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new Channel();
        }
    }

    /** Opens the synthesizer. */
    public void k() {
        open = true;
    }

    /** Closes it; held notes are released. */
    public void a() {
        open = false;
        for (Channel c : channels) {
            c.on = new boolean[128];
        }
    }

    /** Takes the instruments of a bank. */
    public boolean a(h0 soundBank) {
        bank = soundBank;
        return soundBank != null;
    }

    public c_2[] b() {
        return channels;
    }

    /** The receiver that plays messages on the channels. */
    public g h() {
        if (!open) {
            throw new IllegalStateException("synthesizer not open");
        }
        return new g() {
            @Override
            public void a(h message, long timeStamp) {
                Channel c = channels[message.getChannel()];
                int command = message.getCommand();
                if (command == 0x90 && message.getData2() > 0) {
                    c.on[message.getData1()] = true;
                } else if (command == 0x80 || command == 0x90) {
                    c.on[message.getData1()] = false;
                } else if (command == 0xC0) {
                    c.a(message.getData1());
                }
            }
        };
    }

    static class Channel implements c_2 {
        int program;
        boolean[] on = new boolean[128];

        @Override
        public void a(int program) {
            this.program = program;
        }
    }
}
