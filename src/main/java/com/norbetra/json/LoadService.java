/*
 * Fetches content from a fixed HTTP API and maps the JSON replies onto the model classes through
 * one shared Gson instance. Each GET method builds a URL and passes the request through execute.
 * execute asks for gzip, sets timeouts, marks POST or PUT as JSON and rejects non-OK status codes,
 * then fromJson parses the body. addNew skips execute: it posts a form-encoded body and reads a
 * true/false answer from the plain-text reply. Failures surface as checked exceptions, and the GET
 * methods other than the two count methods can return null when the body is empty.
 */
package com.norbetra.json;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.norbetra.Const;

import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;

public class LoadService implements Const {
    public static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Used for both the connect and the read timeout, in milliseconds, so each is 30 seconds.
     */
    private static final int TIMEOUT = 30 * 1000;

    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd")
            .create();

    /**
     * Configuration has to come before ok(), because ok() reads the response code and so sends the
     * request. Any status other than 200 becomes an IOException that carries the code.
     */
    protected HttpRequest execute(HttpRequest request) throws IOException {
        request.acceptGzipEncoding();
        if (!configure(request).ok())
            throw new IOException("Unexpected response code: "
                    + request.code());
        return request;
    }

    /**
     * Timeouts apply to every method, but only POST and PUT get the JSON content type. GET
     * requests are left without one.
     */
    private HttpRequest configure(HttpRequest request) {
        HttpRequest httpRequest = request.connectTimeout(TIMEOUT).readTimeout(
                TIMEOUT);
        if (isPostOrPut(httpRequest))
            httpRequest.contentType(CONTENT_TYPE_JSON);
        return httpRequest;
    }

    private boolean isPostOrPut(HttpRequest request) {
        return request.getConnection().getRequestMethod().equals("POST")
                || request.getConnection().getRequestMethod().equals("PUT");
    }

    /**
     * Decompression is switched on so that a gzip reply is inflated before Gson reads it. Gson
     * parse errors are rewrapped as JsonException, so callers see only IOException. The reader is
     * closed in every case, and errors from close are ignored. An empty body gives null.
     */
    private <V> V fromJson(HttpRequest request, Class<V> type)
            throws IOException {
        V loaded = null;
        request.uncompress(true);
        Reader reader = request.bufferedReader();
        try {
            loaded = GSON.fromJson(reader, type);
        } catch (JsonParseException e) {
            throw new JsonException(e);
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
        return loaded;
    }

    /**
     * HttpRequest wraps I/O failures in HttpRequestException, so this rethrows the underlying
     * IOException. An empty reply becomes a fresh Count whose getters all return 0.
     */
    public Count apiCount() throws Exception {
        Count response = null;
        try {
            response = fromJson(
                    execute(HttpRequest.get("http://content.example/api/count")),
                    Count.class);
            if (response == null)
                response = new Count();
        } catch (HttpRequest.HttpRequestException e) {
            throw e.getCause();
        }
        return response;
    }

    /**
     * Both timestamps arrive in milliseconds and are sent as whole seconds. For example, 1500999
     * becomes 1500 by integer division. Any failure, including a bad status or a parse error, is
     * rethrown wrapped in a plain Exception.
     */
    public Count apiCountNew(long lastModified, long modified) throws Exception {
        Count response = null;
        try {
            String url = "http://content.example/api/count/new/" + lastModified / 1000
                    + "/" + modified / 1000;
            response = fromJson(execute(HttpRequest.get(url)), Count.class);
            if (response == null)
                response = new Count();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
        return response;
    }

    /**
     * type becomes the last path segment. The ids in the returned Nids stay encoded until getNids
     * is called.
     */
    public Nids apiNids(String type) throws Exception {
        Nids response = null;
        try {
            String url = "http://content.example/api/" + type;
            response = fromJson(execute(HttpRequest.get(url)), Nids.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
        return response;
    }

    public Nids apiPopularNids(String type) throws Exception {
        Nids response = null;
        try {
            String url = "http://content.example/api/popular/" + type;
            response = fromJson(execute(HttpRequest.get(url)), Nids.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
        return response;
    }

    /**
     * Fetches one item by type and integer id, the same kind of id that Nids.getNids produces.
     */
    public Node apiNode(String type, Integer nid) throws Exception {
        Node response = null;
        try {
            String url = "http://content.example/api/node/" + type + "/" + nid;
            response = fromJson(execute(HttpRequest.get(url)), Node.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
        return response;
    }

    public Like apiPlus1(Integer nid) throws Exception {
        Like response = null;
        try {
            String url = "http://content.example/api/plus1/" + nid;
            response = fromJson(execute(HttpRequest.get(url)), Like.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
        return response;
    }

    /**
     * The request is sent directly, without execute, so no timeouts, gzip or content type are set
     * here. The body is URL-encoded with the platform default charset. Success means the reply
     * contains "true" in any letter case. HttpRequestException is not caught and propagates
     * unwrapped.
     */
    public boolean addNew(String type, String body) throws Exception {
        boolean status = false;
        try {
            String url = "http://content.example/api/add/" + type;
            String postBody = "body=" + URLEncoder.encode(body);
            HttpRequest request = HttpRequest.post(url);
            request.send(postBody);
            if (!request.ok())
                throw new IOException("Unexpected response code: "
                        + request.code());
            String response = request.body();
            if (response != null)
                status = response.toLowerCase().contains("true");
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception(e);
        }
        return status;
    }

    /**
     * Keeps Gson's message and sets the JsonParseException as the cause, so the failure can travel
     * through methods that declare only IOException.
     */
    private static class JsonException extends IOException {

        private static final long serialVersionUID = 3774706606129390273L;

        public JsonException(JsonParseException cause) {
            super(cause.getMessage());
            initCause(cause);
        }
    }
}
