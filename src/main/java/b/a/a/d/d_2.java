package b.a.a.d;

import android.graphics.Paint;

import java.util.Locale;

/**
 * Small statics the SDK shares: the file extension a kind of file is stored under, and the doodle stroke paints.
 */
public class d_2 {

    /**
     * The extension files of this kind are stored and looked up under (lower case, a leading dot kept):
     * "mid" gives "mid", ".MID" gives ".mid".
     */
    public static String a(String extension) {
        return extension == null ? null : extension.toLowerCase(Locale.US);
    }

    /**
     * A stroke paint for doodling: 0 the pen's own paint, 1 the paint of the second layer. Round, anti-aliased.
     */
    public static Paint a(int kind) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setDither(kind == 1);
        return paint;
    }
}
