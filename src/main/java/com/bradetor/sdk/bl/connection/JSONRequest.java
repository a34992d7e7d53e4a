package com.bradetor.sdk.bl.connection;

import com.bradetor.sdk.bl.Enums.API_Method;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Synchronous HTTP call sending NameValuePairs as form fields and parsing the reply as a JSON object.
 */
public class JSONRequest {

    public JSONRequest() {
    }

    /**
     * GET appends the pairs to the URL as a query, any other method posts them as the body. A null
     * value is sent empty. Returns null when the request fails or the body is not a JSON object.
     */
    public JSONObject makeHttpRequest(String url, int method, List params) {
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (Object item : params) {
                    NameValuePair pair = (NameValuePair) item;
                    if (query.length() > 0)
                        query.append('&');
                    query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            boolean isGet = method == API_Method.GET;
            if (isGet && query.length() > 0)
                url += (url.contains("?") ? "&" : "?") + query;
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setReadTimeout(5000);
            con.setRequestProperty("User-Agent", APILogin.USER_AGENT);
            if (!isGet) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = con.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            in.close();
            con.disconnect();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
