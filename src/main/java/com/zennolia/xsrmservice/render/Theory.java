/*
 * Shared static tables for note layout. tones holds the symbol Bindings, keyOffset shifts
 * pitch-table indexes, and letterToIndex and weights map a note letter to its symbol index and
 * weight. tones must be filled before computeRatios or any layout runs.
 */
package com.zennolia.xsrmservice.render;

import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.notes.PitchNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Theory {


    /**
     * The shown code reads indexes 0 to 7 by letter, plus 8 and 9 for marks.
     */
    public static List<Binding> tones;
    public static int keyOffset;

    public static String [] noteNames = PitchNames.names;







    /**
     * Maps each letter to its index in tones and weights.
     */
    public static Map<String, Integer> letterToIndex = new HashMap<String, Integer>(){
        {
            put("C", 1);
            put("D", 2);
            put("E", 3);
            put("F", 4);
            put("G", 5);
            put("A", 6);
            put("B", 7);
            put("U", 0);
        }
    };

    /**
     * Indexed by letter index; only the values 0 and 1 are used, and they scale how far Measure
     * shifts octave marks left.
     */
    public static List<Double> weights = new ArrayList<Double>(){
        {
            add(0.0);
            add(0.0);
            add(1.0);
            add(1.0);
            add(0.0);
            add(1.0);
            add(1.0);
            add(1.0);
        }
    };

    public static List<Double> ratios = new ArrayList<Double>();

    public static double meanLength = 0;

    /**
     * Returns the base note's table index, plus 3 when quality is "minor", minus 39; an unknown
     * base counts as 39. Example: index 42 with "minor" gives 6, and an unknown major base gives
     * 0.
     */
    public static int degreeOf(String base, String quality) {
        final PitchTable pitchTable = XSRMService.getAssetLoader();
        int F1 = pitchTable.indexOfNote(base);
        if (-1 == F1) {
            F1 = 39;
        }
        int degree;
        if (quality.equals("minor")) {
            degree = 3 + F1;
        } else {
            degree = F1;
        }

        degree = degree - 39;

        return degree;
    }

    /**
     * Looks up the name in octave 4, shifts it down by keyOffset and returns the shifted full name
     * without its last character.
     */
    public static String shiftName(String name) {
        PitchTable pitchTable = XSRMService.getAssetLoader();
        int index = pitchTable.indexOfNote(name + "4") - keyOffset;
        String fullName = pitchTable.getFullName(index);
        return fullName.substring(0, fullName.length() - 1);
    }

    /**
     * Appends to ratios, so each call adds eight more entries. Example: with mean width 10, a tone
     * of width 8 gets 1.25 and wider tones get 1.0.
     */
    public static void computeRatios() {
        double total = 0;
        for (int i = 0; i <= 7; i++) {
            total = total + tones.get(i).source.bounds.width();
        }
        meanLength = total/8;
        for (int i = 0; i <= 7; i++) {
            double w = tones.get(i).source.bounds.width();
            if (w < meanLength) {
                ratios.add(meanLength/w);
            } else {
                ratios.add(1.0);
            }
        }
    }
}
