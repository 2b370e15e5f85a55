package se.pelrabex.mt.tools.text;

public final class StringUtil {

    private StringUtil() {
    }

    /** Drops the characters that a file name may not hold. */
    public static String stripFileNameOfInvalidCharacters(String name) {
        // For example a/b:c? becomes abc.
        return name.replaceAll("[\\\\/:*?\"<>|]", "");
    }
}
