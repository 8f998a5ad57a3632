/*
 * Parcelable record of one practice session's book, piece, pass counts, high score and play mode.
 * The private Parcel constructor is reached through CREATOR and reads the fields back in exactly
 * the order writeToParcel writes them.
 */
package com.sysavan.stugroup.data.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonPracticeInfo implements Parcelable {
    public String title;
    public int book_id;
    public int piece_id;
    public int count = 1;//练习的遍数，默认为1
    public int countAll = 0;//总共的练习遍数，默认为0
    public int HighScore = 0;//最高得分，默认为0
    public XSServiceEnums.PlayMode play_mode;//练习模式

    public LessonPracticeInfo() {}

    /**
     * Reads title, book_id, piece_id, count, countAll, HighScore and then the mode, matching
     * writeToParcel. Changing either order alone shifts every later value.
     */
    private LessonPracticeInfo(Parcel parcel) {
        title = parcel.readString();
        book_id = parcel.readInt();
        piece_id = parcel.readInt();
        count = parcel.readInt();
        countAll = parcel.readInt();
        HighScore = parcel.readInt();
        // The mode travels as its ordinal, so a written 3 becomes values()[3], which is
        // PHRASE_PRACTICE. An ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        play_mode = XSServiceEnums.PlayMode.values()[parcel.readInt()];
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeInt(book_id);
        parcel.writeInt(piece_id);
        parcel.writeInt(count);
        parcel.writeInt(countAll);
        parcel.writeInt(HighScore);
        // play_mode must be set before parceling, because ordinal() is called on it.
        parcel.writeInt(play_mode.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LessonPracticeInfo> CREATOR = new Creator<LessonPracticeInfo>() {
        @Override
        public LessonPracticeInfo createFromParcel(Parcel in) {
            return new LessonPracticeInfo(in);
        }

        @Override
        public LessonPracticeInfo[] newArray(int size) {
            return new LessonPracticeInfo[size];
        }
    };
}
