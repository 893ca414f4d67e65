package app.remote.tasks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes one value of a request's query, so that spaces, "&", "#", "=" and the like reach the
 * server as part of the value. The server decodes it back.
 */
public final class UrlQuery {

    public static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform has UTF-8.
            throw new IllegalStateException(e);
        }
    }
}
