/*
 * Converts between RTSP method names and integer codes, and parses Session, Public and
 * WWW-Authenticate header values and a URI's user info into small value objects. The patterns are
 * compiled once as constants. Text the header parsers cannot read raises
 * MalformedMessageException, while an unknown method name raises IllegalArgumentException.
 */
package rtsp;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parsing.MalformedMessageException;

/** RTSP lines, methods and header values. Method codes 1 to 12 follow the names' order. */
public final class RtspMessageUtil {

    /**
     * Group 1 is the status code and group 2 the reason phrase: "RTSP/1.0 401 Unauthorized" gives
     * "401" and "Unauthorized".
     */
    public static final Pattern statusLinePattern = Pattern.compile("RTSP/1\\.0 (\\d+) (.+)");

    /**
     * Group 1 is the method, made only of uppercase letters and underscores, and group 2 the URI;
     * in "PLAY uri RTSP/1.0" they are PLAY and uri.
     */
    public static final Pattern requestLinePattern = Pattern.compile("([A-Z_]+) (.*) RTSP/1\\.0");

    public static final String lineSeparator = "\r\n";

    /**
     * A code is the index plus one, so OPTIONS is 4 and TEARDOWN is 12; inserting or reordering a
     * name shifts every later code.
     */
    private static final String[] METHODS = {"ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE",
            "PLAY", "PLAY_NOTIFY", "RECORD", "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN"};

    private static final Pattern SESSION = Pattern.compile("([\\w$\\-_.+]+)(?:;\\s?timeout=(\\d+))?");

    private static final Pattern AUTH_PARAMETER = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    public static String methodName(int method) {
        return METHODS[method - 1];
    }

    public static int parseMethod(String name) {
        for (int i = 0; i < METHODS.length; i++) {
            if (METHODS[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("Unknown RTSP method: " + name);
    }

    /** The method codes of a Public header; none for null. */
    public static List<Integer> parsePublicHeader(String header) {
        ArrayList<Integer> methods = new ArrayList<>();
        if (header != null) {
            // Splits on a comma plus at most one whitespace character, and trim removes any more:
            // "OPTIONS, DESCRIBE,SETUP" gives 4, 2, 10. A single unknown name makes the whole call
            // throw.
            for (String name : header.split(",\\s?")) {
                methods.add(parseMethod(name.trim()));
            }
        }
        return methods;
    }

    /** "id;timeout=s"; without a timeout the session lasts 60 s. */
    public static SessionHeader parseSessionHeader(String header) throws MalformedMessageException {
        Matcher matcher = SESSION.matcher(header);
        // matches() needs the whole value to fit, so an id followed by any parameter other than
        // timeout is rejected.
        if (!matcher.matches()) {
            throw MalformedMessageException.create(header, null);
        }
        String timeout = matcher.group(2);
        // The timeout is given in seconds and kept in milliseconds: "A1B2;timeout=30" gives id
        // "A1B2" and 30000.
        return new SessionHeader(matcher.group(1), timeout == null ? 60000 : Long.parseLong(timeout) * 1000);
    }

    /** A Basic (scheme 1) or Digest (scheme 2) challenge. */
    public static AuthInfo parseAuthHeader(String header) throws MalformedMessageException {
        // The scheme is the text before the first space, or the whole header when there is none;
        // parameters are searched only in what follows it.
        int space = header.indexOf(' ');
        String scheme = space < 0 ? header : header.substring(0, space);
        HashMap<String, String> parameters = new HashMap<>();
        Matcher matcher = AUTH_PARAMETER.matcher(header.substring(scheme.length()));
        while (matcher.find()) {
            // Names are lowercased so "Realm" and "realm" agree; a quoted value fills group 2 and
            // a bare one group 3, and a repeated name keeps its last value. For Digest
            // realm="cam", nonce="n1", stale=FALSE the map gets realm cam, nonce n1 and stale
            // FALSE.
            parameters.put(matcher.group(1).toLowerCase(), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        String realm = parameters.get("realm");
        String nonce = parameters.get("nonce");
        // Schemes compare case-insensitively; Basic needs only a realm, Digest a realm and a
        // nonce, and opaque stays null when absent.
        if (scheme.equalsIgnoreCase("Basic") && realm != null) {
            return new AuthInfo(1, realm, "", null);
        }
        if (scheme.equalsIgnoreCase("Digest") && realm != null && nonce != null) {
            return new AuthInfo(2, realm, nonce, parameters.get("opaque"));
        }
        throw MalformedMessageException.create("Invalid WWW-Authenticate header " + header, null);
    }

    /** The user and password of the uri; null without user info. */
    public static UserInfo parseUserInfo(Uri uri) {
        String info = uri.getUserInfo();
        if (info == null) {
            return null;
        }
        // Splitting at the first colon only lets the password contain colons: "me:a:b" gives "me"
        // and "a:b", and "me" alone gives an empty password.
        String[] parts = info.split(":", 2);
        return new UserInfo(parts[0], parts.length > 1 ? parts[1] : "");
    }
}
