/*
 * Shared constants and enums for the practice service: practice modes, roles, instrument types,
 * play states, report mark kinds and report generation status. It also holds a converter from mark
 * kinds to short display labels.
 */
package com.zennolia.xsrmservice;

public class XSServiceEnums {
    /**
     * Public, static and non-final, so any code can reassign it for every user.
     */
    public static int NOTE_LEARNING_TASK = 0x20;

    /**
     * Constants are only ever appended in this list; inserting one earlier would shift the ordinal
     * of every later value for any code that uses ordinal() or index into values().
     */
    public enum PracticeMode {
        UNKNOWN_MODE,
        RHYTHM_PRACTICE,
        LEARN_NOTES,
        PHRASE_PRACTICE,
        SOLO_PRACTICE,
        SOLO_CHALLENGE,
        SCORE_PLAY,
        SCORE_PLAY_FOR_SYN,
        SCORE_PLAY_FOR_TEACH,
        SOLO_PRACTICE_GDX,
        SOLO_CHALLENGE_GDX,
        INTELLI_ECHO,
        SCORE_PLAY_SVG,
        PHRASE_PRACTICE_20AUG,
        SOLO_PRACTICE_20AUG,
        SOLO_CHALLENGE_20AUG,
        SCORE_PLAY_SVG_20AUG,
        NOTE_LEARNING_AI,
        PHRASE_PROMOTE_AI,
        MUSIC_PERFORM_AI,
        SCORE_VIEWER,
        SCORE_PLAY_SVG_21JAN,
        SCORE_PLAY_SVG_21JAN_TASK,
        MUSIC_PERFORM_TASK,
        MUSIC_PERFORM_RANGE,
        PRACTICE_SERVICE,
        SERVICE_FOR_HANDMODE,
        NOTE_TEACHING,
        TEACHING_PHRASE_PROMOTE_AI,
        TEACHING_MUSIC_PERFORM_AI,
        TEACHING_SCORE_PLAY_SVG_21JAN,
        NOTE_LEARNING_RANGE_AI,
        NOTE_LEARNING_AI_TASK,
        NOTE_TEACHER_BIG_SCREEN_AI,
        SOLO_PRACTICE_WATERFALL,
        NOTE_LEARNING_WATERFALL,
        FREESTYLE_BUBBLE_RISE,
        SCORE_PLAY_SVG_REAL,
        PHRASE_ADVANCE_AI,
        SCORE_PLAY_SVG_UNISON,//unison student
        SCORE_PLAY_SVG_UNISON_TEACH,//unison teacher
        TEA_ANNOTATE_UNISON,
        STU_ANNOTATE_UNISON,
        NOTE_TEACHING_UNISON,
        NOTE_LEARNING_UNISON,
        MIDI_ADJUSTMENT,
        NOTE_LEARNING_SINGLE,
    }

    public enum Role {
        XS_NoRole,
        XS_Stuent,
        XS_Teacher,
    }

    public enum InstrumentType {
        XS_NO_INSTRUMENT,
        XS_Electronic_Piano_POST,
        XS_Acoustic_Piano_REAL,
        XS_Acoustic_FolkGuitar_REAL,
        XS_Acoustic_Voice_POST, ///< Post processed acoustic voice
        XS_Acoustic_Piano_POST, ///< Post processed acoustic piano
        XS_Electronic_Piano_REAL,

    }

    // Play status
    public enum PlayState {
        XS_PS_UNKNOWN,
        XS_PS_MESSAGE,
        XS_PS_DOWNLOADING,
        XS_PS_DOWNLOADED,
        XS_PS_ERROR,
        XS_PS_DATA_READY,
    };

    /**
     * Only the first thirteen kinds have their own label in ReportMarkTypeToString.
     */
    public enum ReportMarkType {
        MATCHED,
        START_NOTE,
        END_NOTE,
        FASTER_THAN_BEAT,
        SLOWER_THAN_BEAT,
        MISSING_BEAT,
        ERROR_INPUT,
        EXTRA_INPUT,
        PAUSED,
        PITCH_HIGHER,
        PITCH_LOWER,
        PITCH_RISE_TO_CORRECT,  // Rise the pitch to make it correct.
        PITCH_DROP_TO_CORRECT,  // Drop the pitch to make it correct.
        SPEED_UP,
        SLOW_DOWN,
        NEW_SEGMENT,
    }

    /**
     * PhraseTracker.addNote treats every value except NOT_GENERATED as a finished report and
     * resets its segments.
     */
    public enum GenerationStatus {
        NOT_GENERATED,      // The report is not generated.
        LOW_CREDIT,
        GENERATED_CORRECTLY,// The report is generated correctly.
        GENERATED_BADLY,    // The report is bad.
    }

    /**
     * SPEED_UP, SLOW_DOWN and NEW_SEGMENT fall through to "Unknown"; a null argument throws
     * NullPointerException, as switching on a null enum does.
     */
    public static String ReportMarkTypeToString(ReportMarkType type) {
        switch(type) {
            case MATCHED: return "Matched";
            case START_NOTE: return "Start";
            case END_NOTE: return "End";
            case FASTER_THAN_BEAT: return "Faster";
            case SLOWER_THAN_BEAT: return "Slower";
            case MISSING_BEAT: return "Missing";
            case ERROR_INPUT: return "Error";
            case EXTRA_INPUT: return "Extra";
            case PAUSED: return "Pause";
            case PITCH_HIGHER: return "Higher";
            case PITCH_LOWER: return "Lower";
            case PITCH_RISE_TO_CORRECT: return "Rise";
            case PITCH_DROP_TO_CORRECT: return "Drop";
            default:
                return "Unknown";
        }
    }
};
