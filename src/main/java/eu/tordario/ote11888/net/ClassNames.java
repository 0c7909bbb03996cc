/*
 * Gives a class's simple name as its tag, so a tag follows any rename of the class.
 */
package eu.tordario.ote11888.net;

/**
 * Stable tags for classes: used for logging and as the prefix of intent extras, saved state and
 * preference keys, so they must not change between releases.
 */
public class ClassNames {

    public static String getSimpleTag(Class<?> cls) {
        return cls.getSimpleName();
    }
}
