package com.zennolia.xsrmservice.notes;

/**
 * The seven note names of a key's scale (e.g. D major: D E F# G A B C#), and where a note name stands against
 * them: in the scale, raised or lowered.
 */
public class PitchNames {
    private static final String LETTERS = "CDEFGAB";
    private static final int[] NATURAL = {0, 2, 4, 5, 7, 9, 11};
    private static final int[] MAJOR = {2, 2, 1, 2, 2, 2, 1};
    private static final int[] MINOR = {2, 1, 2, 2, 1, 2, 2};

    /** The names of C major, until a piece sets its key. */
    public static String[] names = create("C", "major");

    /**
     * The scale of a key: key is a note name with or without its octave ("Bb", "F#4"), mode "minor" or else major.
     * An unreadable key gives C.
     */
    public static String[] create(String key, String mode) {
        int letter = key == null || key.isEmpty() ? -1 : LETTERS.indexOf(Character.toUpperCase(key.charAt(0)));
        if (letter < 0)
            return create("C", mode);
        int pitch = NATURAL[letter] + accidentals(key.replaceAll("[0-9-]", ""));
        int[] steps = "minor".equals(mode) ? MINOR : MAJOR;
        String[] scale = new String[7];
        for (int i = 0; i < 7; i++) {
            int l = (letter + i) % 7;
            int diff = Math.floorMod(pitch - NATURAL[l] + 6, 12) - 6;
            StringBuilder name = new StringBuilder().append(LETTERS.charAt(l));
            for (int k = 0; k < Math.abs(diff); k++)
                name.append(diff > 0 ? '#' : 'b');
            scale[i] = name.toString();
            pitch += steps[i];
        }
        return scale;
    }

    /**
     * 0 when the name (no octave) is one of the scale's names or has an unknown letter; 1 when it stands above the
     * scale's note of its letter (G# in C major), -1 when below (Bb in C major, C in D major).
     */
    public static int find(String name, String[] scale) {
        if (name == null || name.isEmpty() || scale == null)
            return 0;
        char letter = Character.toUpperCase(name.charAt(0));
        for (String s : scale) {
            if (s.charAt(0) != letter)
                continue;
            int diff = accidentals(name) - accidentals(s);
            return diff > 0 ? 1 : diff < 0 ? -1 : 0;
        }
        return 0;
    }

    private static int accidentals(String name) {
        int n = 0;
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '#')
                n++;
            else if (c == 'b')
                n--;
        }
        return n;
    }
}
