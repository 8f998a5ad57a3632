/*
 * Builds and looks up an 88-entry table of equal-tempered notes, one semitone being a factor of
 * 1.0594630943592953, the twelfth root of 2. buildNotes fills notes and notesByName from
 * referenceFrequency, placed at index 48 and named A4. It must run before lookups by index, and
 * again after setReferenceFrequency. Index lookups return a fallback out of range; name lookups go
 * through notesByName, which maps plain, sharp and flat spellings to the same Note.
 */
package com.zennolia.xsrmservice.metrics;

import java.util.HashMap;
import java.util.Map;

public class PitchTable
{
    /**
     * One table entry; compareTo orders notes by ascending frequency, with equal frequencies
     * comparing as 0.
     */
    public static class Note implements Comparable {
        public String name;
        public int index;
        public double frequency;
        public String pitchClass;
        public String sharpName;
        public String flatName;


        public int compareTo(Object o) {
            double d1 = frequency;
            double d2 = ((Note)o).frequency;
            if (d1 < d2)
            {
                return -1;
            }else if(d1>d2)
            {
                return 1;
            }else
            {
                return 0;
            }
        }
    }
    /**
     * Frequency that buildNotes places at index 48.
     */
    private double referenceFrequency = 440.0D;
    /**
     * One slot per key index 0 to 87, null until buildNotes runs.
     */
    private Note notes[] = new Note [88];
    /**
     * A later put with the same key replaces the earlier note.
     */
    private Map<String, Note> notesByName = new HashMap<String, Note>();

    public PitchTable() {
    }

    /**
     * Takes the frequency getBaseFrequency would report and stores the matching reference, twice
     * the input less three semitones: 261.626 gives about 440. Returns whether the value changed;
     * notes keep old frequencies until buildNotes runs again.
     */
    public boolean setReferenceFrequency(double d) {
        d = ((2D * d) / 1.0594630943592953D) / 1.0594630943592953D;
        d = d / 1.0594630943592953D;
        if (referenceFrequency != d)
        {
            referenceFrequency = d;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Approximate cents of d against d1, linear within one semitone. A positive difference is
     * divided by the gap up to the next semitone, 0.0594630943592953 times d1; a negative one by
     * the gap down, 0.05612568731830658 times d1. With d1 = 440, 466.16 gives about 100, 415.30
     * about -100, and 440 gives 0.
     */
    public static double centsBetween(double d, double d1)
    {
        double  d2 =  0.05946309435929531D * d1;
        double diviation = 0.05612568731830658D * d1;
        double newd = (d-d1);

        double ret = 0.0;
        if (newd > 0.0d)
        {
            ret =  (newd / d2) * 100D;
        } else
        if (newd < 0.0d)
        {
            ret = (newd / diviation) * 100D;
        }

        return ret;
    }

    /**
     * Indices outside 0 to 87 are ignored, which drops the upward walk's entries past 87.
     */
    private void addNote(Note Note1)
    {
        if (Note1.index >= 0 && Note1.index < notes.length)
        {
            notes[Note1.index] = Note1;
            notesByName.put(Note1.name, Note1);
            notesByName.put(Note1.sharpName, Note1);
            notesByName.put(Note1.flatName, Note1);
        }
    }

    /**
     * Three semitones above the reference, one octave down: 440 gives about 261.63.
     */
    public double getBaseFrequency()
    {
        return ((referenceFrequency * 1.0594630943592953D) * 1.0594630943592953D) * 1.0594630943592953D / 2D;
    }


    /** The 88 notes by key index; buildNotes fills them. */
    public Note[] getNotes()
    {
        return notes;
    }

    /**
     * An in-range slot left empty by a missing buildNotes call throws NullPointerException; out of
     * range gives 0.0.
     */
    public double getFrequency(int i)
    {
        if (i >= 0 && i < notes.length)
        {
            return notes[i].frequency;
        } else
        {
            return 0.0D;
        }
    }

    public double getFrequency(String s)
    {
        Note note = notesByName.get(s);
        if (note != null)
        {
            return note.frequency;
        } else
        {
            return 0.0D;
        }
    }


    /**
     * tag above 0 picks the sharp spelling, below 0 the flat one, and 0 the plain name.
     */
    public String getNoteName(int i, int tag)
    {
        if (i >= 0 && i < notes.length)
        {
            Note note = notes[i];
            if (tag > 0)
                return note.sharpName;
            if (tag < 0)
                return note.flatName;

            return note.name;
        } else
        {
            return "U";
        }
    }

    /**
     * Returns the first spelling of note i that starts with temp. The plain name is tried only
     * when temp contains a slash or the name has none, then the sharp name, then the flat one.
     * Example: index 49, A#/Bb4, with temp Bb skips the plain name and A#4 and returns Bb4.
     */
    public String findNoteName(int i, String temp)
    {
        if (i >= 0 && i < notes.length)
        {
            Note note = notes[i];

            if (temp.contains("/"))
            {
                if(!note.name.startsWith(temp))
                {
                }else
                {
                    return note.name;
                }

            }else if(!note.name.contains("/"))
            {
                if(!note.name.startsWith(temp))
                {

                }else
                {
                    return note.name;
                }
            }

            if(note.sharpName.startsWith(temp))
            {
                return note.sharpName;
            }
            if(note.flatName.startsWith(temp))
            {
                return note.flatName;
            }
        }
        return "U";
    }

    /**
     * Any spelling works: A4, G##4 and Bbb4 all give 48; unknown names give -1.
     */
    public int indexOfNote(String s)
    {
        Note note = notesByName.get(s);
        if (note != null)
        {
            return note.index;
        } else
        {
            return -1;
        }
    }

    public String getFullName(int i)
    {
        if (i >= 0 && i < notes.length)
        {
            return notes[i].name;
        } else
        {
            return "Unknown";
        }
    }

    public void buildNotes()
    {
        // Entry 11 is A and entry 0 the semitone above it; the loops walk the three arrays in this
        // order.
        String noteNames[] = {
                "A#/Bb", "B", "C", "C#/Db", "D", "D#/Eb", "E", "F", "F#/Gb", "G",
                "G#/Ab", "A"
        };
        String sharpNames[] = {
                "A#", "A##", "B#", "C#", "C##", "D#", "D##", "E#", "F#", "F##",
                "G#", "G##"
        };
        String flatNames[] = {
                "Bb", "Cb", "Dbb", "Db", "Ebb", "Eb", "Fb", "Gbb", "Gb", "Abb",
                "Ab", "Bbb"
        };
        notesByName.clear();
        double freq = referenceFrequency;
        int highestNote = 48;
        int highestOctave = 4;
        Note baseNote = new Note();
        baseNote.frequency = freq;
        baseNote.index = highestNote;
        baseNote.name = noteNames[11] + highestOctave;
        baseNote.pitchClass = noteNames[11];
        baseNote.sharpName = sharpNames[11] + highestOctave;
        baseNote.flatName = flatNames[11] + highestOctave;
        addNote(baseNote);
        double hiFreq = freq;
        int hiNote = highestNote;
        int hiOctave = highestOctave;
        // Up four octaves from index 48. Each octave takes eleven semitone multiplications, then
        // sets its closing A to exactly twice the previous A, so rounding does not accumulate. The
        // octave number rises on C (i == 2). Indices 49 to 96 are produced; addNote keeps those up
        // to 87, the last being C8.
        for (int oct = 0; oct < 4; oct++)
        {
            double octEnd = hiFreq;
            int octEndNote = hiNote;
            for (int i = 0; i < 11; i++)
            {
                if (i == 2)
                    hiOctave++;
                hiFreq *= 1.0594630943592953D;

                Note note = new Note();
                note.frequency = hiFreq;
                note.index = ++hiNote;
                note.name = noteNames[i] + hiOctave;
                note.pitchClass = noteNames[i];
                // The sharp spelling of C belongs to the octave below and the flat spelling of B
                // to the octave above: C4 is also B#3, and B3 is also Cb4.
                note.sharpName = (i != 2 ? sharpNames[i] + hiOctave : sharpNames[i] + (hiOctave - 1));
                note.flatName = (i != 1 ? flatNames[i]
                        + hiOctave : flatNames[i] + (hiOctave + 1));

                addNote(note);
            }

            hiFreq = octEnd * 2D;
            hiNote = octEndNote + 12;
            Note end = new Note();
            end.frequency = hiFreq;
            end.index = hiNote;
            end.name = noteNames[11] + hiOctave;
            end.pitchClass = noteNames[11];
            end.sharpName = sharpNames[11] + hiOctave;
            end.flatName = flatNames[11] + hiOctave;
            addNote(end);
        }

        double loFreq = freq;
        int loNote = highestNote;
        int loOctave = highestOctave;
        // Down four octaves mirrors the upward walk: dividing by the semitone factor, closing each
        // octave on an A at exactly half the previous one, and lowering the octave after C.
        // Indices 47 down to 0 are filled, ending on A0 at one sixteenth of the reference, 27.5
        // for 440.
        for (int oct = 0; oct < 4; oct++)
        {
            double octStart = loFreq;
            int octStartNote = loNote;
            for (int i = 10; i >= 0; i--)
            {
                loFreq /= 1.0594630943592953D;
                Note note = new Note();
                note.frequency = loFreq;
                note.index = --loNote;
                note.name = noteNames[i] + loOctave;
                note.pitchClass = noteNames[i];
                note.sharpName = (i != 2 ? (sharpNames[i] + loOctave) : (sharpNames[i] + (loOctave - 1)));
                note.flatName = (i != 1 ? (flatNames[i] + loOctave) : (flatNames[i] + (loOctave + 1)));
                addNote(note);
                if (i == 2)
                {
                    loOctave--;
                }
            }

            loFreq = octStart / 2D;
            loNote = octStartNote - 12;
            Note end2 = new Note();
            end2.frequency = loFreq;
            end2.index = loNote;
            end2.name = noteNames[11] + loOctave;
            end2.pitchClass = noteNames[11];
            end2.sharpName = sharpNames[11] + loOctave;
            end2.flatName = flatNames[11] + loOctave;
            addNote(end2);
        }

    }
    /**
     * Plain name without octave, such as A#/Bb; out of range gives Unknown.
     */
    public String getPitchClass(int i)
    {
        if (i >= 0 && i < notes.length)
        {
            return notes[i].pitchClass;
        }else
        {
            return "Unknown";
        }
    }
}
