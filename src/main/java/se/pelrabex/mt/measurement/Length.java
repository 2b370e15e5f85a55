package se.pelrabex.mt.measurement;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * A length with its unit.
 */
public record Length(double value, Unit unit) {

    /** The value with no trailing zeros and the unit's symbol, e.g. {@code 310px}. */
    public String toCanonicalString() {
        // A value of 310.0 gives 310px, not 310.0px; toPlainString avoids 3.1E+2.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() + unit.name().toLowerCase(Locale.ROOT);
    }
}
