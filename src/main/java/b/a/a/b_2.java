package b.a.a;

import java.util.ArrayList;
import java.util.List;

import b.a.a.c.d_2;

/**
 * A MIDI track: its events in tick order (events of the same tick and rank keep the order they came in).
 */
public class b_2 {
    private final List<d_2> events = new ArrayList<>();

    public b_2() {
    }

    /** The events, in tick order. */
    public List<d_2> a() {
        return events;
    }

    /** Inserts an event at its tick. */
    public void a(d_2 event) {
        int at = events.size();
        while (at > 0 && events.get(at - 1).compareTo(event) > 0)
            at--;
        events.add(at, event);
    }

    /** Tick of the last event. */
    public long b() {
        return events.isEmpty() ? 0 : events.get(events.size() - 1).h();
    }
}
