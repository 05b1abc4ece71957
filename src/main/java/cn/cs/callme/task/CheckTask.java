package cn.cs.callme.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Asks the callme service whether ads may be shown for this app.
 */
public class CheckTask implements Callable<Boolean> {

    private final String key;
    private final String installed;

    /**
     * key is the app id sent as appId; installed ("Y" or "N") is sent as tb.
     */
    public CheckTask(String key, String installed) {
        this.key = key;
        this.installed = installed;
    }

    /**
     * True only for a 2xx answer whose trimmed body is "true" in any case; false otherwise or on
     * any error.
     */
    @Override
    public Boolean call() {
        try {
            // Both values are URL-encoded, so a key with reserved characters stays a single query
            // value.
            String body = get("http://sc.cs.cn/showad.php?appId=" + encode(key)
                    + "&tb=" + encode(installed));
            // A null body means a non-2xx status. Trimming lets an answer such as "True\n" count
            // as true.
            return body != null && "true".equalsIgnoreCase(body.trim());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * URL-encodes a query value as UTF-8; null becomes "null".
     */
    static String encode(String value) throws IOException {
        // String.valueOf keeps null away from URLEncoder.encode, which would throw on it.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * GETs the address with 3 s connect and read timeouts. Returns the body read as UTF-8 for a
     * 2xx answer, or null for any other status. Shared with FetchTask.
     */
    static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            // Statuses outside 200-299 give null without reading the body, so callers can tell
            // them from an empty 2xx body, which gives "".
            if (code < 200 || code > 299) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The whole body is buffered before decoding, so a multi-byte UTF-8 character
                // split across two 4096-byte reads still decodes correctly.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            // Runs even when getResponseCode() or the read throws.
            connection.disconnect();
        }
    }
}
