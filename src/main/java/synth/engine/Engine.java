package synth.engine;

/**
 * The decoding context the session has attached; the session attaches null when it is torn down,
 * which lets the last one go.
 */
public final class Engine {
    private static volatile Object attached;

    private Engine() {
    }

    public static void attach(Object context) {
        attached = context;
    }

    public static Object attached() {
        return attached;
    }
}
