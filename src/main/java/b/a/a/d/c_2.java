package b.a.a.d;

import java.util.ArrayList;
import java.util.List;

import b.a.a.a_2;
import b.a.a.c.d_2;
import b.a.a.c.k.n;

/**
 * Plays a MIDI file in real time on its own thread: hands each event, at its time, to the listeners registered for
 * its class, following the file's tempo changes (120 bpm until the first).
 */
public class c_2 {
    private static final int DEFAULT_MPQN = 500000;

    private final a_2 midi;
    private final List<d_2> events = new ArrayList<>();
    private final List<b_2> listeners = new ArrayList<>();
    private final List<Class<? extends d_2>> types = new ArrayList<>();
    private volatile boolean running;
    private Thread thread;
    private volatile double tickPosition;
    private volatile long msPosition;
    private volatile int nextIndex = -1;

    public c_2(a_2 midi) {
        this.midi = midi;
        for (b.a.a.b_2 track : midi.c())
            events.addAll(track.a());
        // stable sort keeps each track's order within a tick
        java.util.Collections.sort(events);
    }

    /** Registers a listener for events of the given class (and its subclasses). */
    public synchronized void a(b_2 listener, Class<? extends d_2> type) {
        listeners.add(listener);
        types.add(type);
    }

    /** Moves to a position: a tick and the milliseconds it stands for. */
    public void a(double tick, long ms) {
        if (running)
            return;
        if (tick != tickPosition)
            nextIndex = -1;
        tickPosition = tick;
        msPosition = ms;
    }

    /** Whether it is playing. */
    public boolean a() {
        return running;
    }

    /** Position in milliseconds. */
    public long b() {
        return msPosition;
    }

    /** Back to the start. */
    public void c() {
        nextIndex = -1;
        a(0, 0);
    }

    /** Starts playing from the position. */
    public synchronized void d() {
        if (running)
            return;
        running = true;
        final boolean fromBeginning = tickPosition == 0;
        for (b_2 l : snapshot())
            l.a(fromBeginning);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, "MidiProcessor");
        thread.start();
    }

    /** Stops playing; the position stays where it got to. */
    public void e() {
        Thread t;
        synchronized (this) {
            if (!running)
                return;
            running = false;
            t = thread;
        }
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (b_2 l : snapshot())
            l.b(false);
    }

    /** Position in ticks. */
    public double f() {
        return tickPosition;
    }

    /** Stops and drops every listener. */
    public void g() {
        synchronized (this) {
            listeners.clear();
            types.clear();
        }
        e();
    }

    private synchronized List<b_2> snapshot() {
        return new ArrayList<>(listeners);
    }

    private double msPerTick(int mpqn) {
        return mpqn / 1000.0 / midi.b();
    }

    private void play() {
        double startTick = tickPosition;
        long startMs = msPosition;
        int mpqn = DEFAULT_MPQN;
        int index = 0;
        int resume = nextIndex;
        // tempo changes before the start position still hold
        while (index < events.size() && (resume >= 0 ? index < resume : events.get(index).h() < startTick)) {
            d_2 e = events.get(index++);
            if (e instanceof n)
                mpqn = ((n) e).getMpqn();
        }
        long wallStart = System.nanoTime();
        double lastTick = startTick;
        double ms = startMs;
        while (running && index < events.size()) {
            d_2 event = events.get(index);
            ms += (event.h() - lastTick) * msPerTick(mpqn);
            lastTick = event.h();
            long waitMs = (long) (ms - startMs) - (System.nanoTime() - wallStart) / 1000000L;
            if (waitMs > 0) {
                try {
                    Thread.sleep(waitMs);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (!running)
                break;
            tickPosition = lastTick;
            msPosition = (long) ms;
            if (event instanceof n)
                mpqn = ((n) event).getMpqn();
            dispatch(event, (long) ms);
            index++;
            nextIndex = index;
        }
        boolean finished = index >= events.size();
        synchronized (this) {
            if (!finished || !running)
                return; // stopped by e(), which tells the listeners
            running = false;
        }
        for (b_2 l : snapshot())
            l.b(true);
    }

    private void dispatch(d_2 event, long ms) {
        List<b_2> ls;
        List<Class<? extends d_2>> ts;
        synchronized (this) {
            ls = new ArrayList<>(listeners);
            ts = new ArrayList<>(types);
        }
        for (int i = 0; i < ls.size(); i++) {
            if (ts.get(i).isInstance(event))
                ls.get(i).a(event, ms);
        }
    }
}
