package lib.app.common.util;

/**
 * Arithmetic helper of the keyboard view.
 */
public class FileExtensionUtil {

    /** a / b in floating point (3 / 2 gives 1.5). */
    public static double divide(double a, double b) {
        return a / b;
    }
}
