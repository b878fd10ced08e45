/*
 * Sends a POST request over HttpURLConnection and returns the response body as UTF-8 text. Headers
 * are applied first, then the body is written, then the success stream or error stream is read in
 * full. The connection is always disconnected, even when an IOException propagates.
 */
package kd.ssc.task.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP工具类
 */
public class HttpClientUtil {

    /**
     * 发送POST请求
     *
     * @return 响应内容
     */
    public static String executePost(String url, String body, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // headers must not be null; iterating a null map throws NullPointerException.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                // The body is sent as UTF-8 bytes, and a null body throws NullPointerException.
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Statuses of 400 and above read the error stream, so an error page comes back as text
            // instead of getInputStream throwing.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            // The error stream can be null, for example when there is no body, and the method then
            // returns an empty string.
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    // Reads in 4 KB chunks until read returns -1, meaning the end of the stream.
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        response.write(buffer, 0, n);
                    }
                }
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return new String(response.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
