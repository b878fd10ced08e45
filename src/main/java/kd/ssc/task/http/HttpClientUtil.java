package kd.ssc.task.http;

import java.io.IOException;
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
        throw new UnsupportedOperationException("pending: Smart approval and intelligent insight (jobs J12, J13)");
    }
}
