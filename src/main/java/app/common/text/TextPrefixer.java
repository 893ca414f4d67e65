package app.common.text;

/**
 * Starts a message with the given text; callers append the rest.
 */
public final class TextPrefixer {

    public static StringBuilder prefix(String text) {
        return new StringBuilder(text);
    }
}
