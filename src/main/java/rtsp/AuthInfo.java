/*
 * Holds a parsed authentication challenge and builds the Authorization header value for a request:
 * Basic encodes the credentials, while Digest hashes them with the realm, nonce, method and uri.
 * md5 gives the lowercase hex digests that Digest chains together.
 */
package rtsp;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A WWW-Authenticate challenge, and the Authorization that answers it (RFC 2617). */
public final class AuthInfo {

    public final int scheme;
    public final String realm;
    public final String nonce;
    public final String opaque;

    public AuthInfo(int scheme, String realm, String nonce, String opaque) {
        this.scheme = scheme;
        this.realm = realm;
        this.nonce = nonce;
        this.opaque = opaque;
    }

    /** Basic (scheme 1) or Digest with MD5 (scheme 2). */
    public final String authorization(UserInfo user, Uri uri, int method) {
        // Any scheme other than 1 takes the Digest path.
        if (scheme == 1) {
            byte[] credentials = (user.username + ":" + user.password).getBytes(StandardCharsets.UTF_8);
            // NO_WRAP keeps the value on one line, as a header needs; e.g. user a with password b
            // encodes a:b as YTpi.
            return "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
        }
        String ha1 = md5(user.username + ":" + realm + ":" + user.password);
        String ha2 = md5(RtspMessageUtil.methodName(method) + ":" + uri);
        // No qop is used, so the response is the MD5 of HA1, nonce and HA2 joined by colons, the
        // form without cnonce or nonce count.
        String response = md5(ha1 + ":" + nonce + ":" + ha2);
        String value = "Digest username=\"" + user.username + "\", realm=\"" + realm + "\", nonce=\"" + nonce
                + "\", uri=\"" + uri + "\", response=\"" + response + "\"";
        // opaque is echoed back unchanged when the challenge carried one.
        return opaque == null ? value : value + ", opaque=\"" + opaque + "\"";
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a Byte as unsigned with two digits, so the digest becomes 32 hex
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }
}
