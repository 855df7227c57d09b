package sv.graph;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A number split into mantissa and exponent: value = mantissa * 10^exponent, 1 <= |mantissa| < 10,
 * the mantissa rounded to the given count of significant digits.
 */
public class SciNot {
    public double mantissa;
    public int exponent;

    public SciNot(double value, int digits) {
        mantissa = value;
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return;
        }
        BigDecimal b = new BigDecimal(value).round(new MathContext(digits));
        exponent = b.precision() - b.scale() - 1;
        mantissa = b.movePointLeft(exponent).doubleValue();
    }
}
