package sv.graph;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats a number given as text to the precision an axis step allows.
 */
public class NumberString {

    /**
     * Rounds the number in s to one decimal more than the step granularity shows, e.g. "3.14159"
     * with granularity 0.5 gives "3.14". Text that is no finite number, or a step too fine or
     * too coarse to round on, comes back unchanged.
     */
    public static String fix(String s, float granularity) {
        BigDecimal b;
        try {
            b = new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return s;
        }
        if (!(granularity > 0) || Float.isInfinite(granularity)) {
            return s;
        }
        int digits = (int) Math.max(0, 1 - Math.floor(Math.log10(granularity)));
        if (digits > 7 || b.abs().compareTo(BigDecimal.valueOf(1e7)) >= 0) {
            return s;
        }
        return b.setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }
}
