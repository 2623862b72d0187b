/*
 * Builds a multipart/form-data body by hand for Volley: text fields come from getParams() and file
 * parts from getByteData(), which a subclass overrides since it returns null here. Each part is
 * written by writePart between boundary lines, and the body ends with the closing boundary. The
 * server's answer is passed on unparsed to the listener.
 */
package com.talrilio.miPeopleEmploye.apiCalls;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST: every getParams() field and every getByteData() file, answered with
 * the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Fixed per request object at construction time, so getBodyContentType() and every boundary
     * line in getBody() agree; for example "apiclient-1700" gives the delimiter
     * "--apiclient-1700".
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A field a=b becomes: --boundary CRLF, Content-Disposition: form-data;
                    // name="a" CRLF, a blank CRLF, then b and CRLF.
                    writePart(dos, "name=\"" + entry.getKey() + "\"\r\n", entry.getValue().getBytes(StandardCharsets.UTF_8));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    writePart(dos, "name=\"" + entry.getKey() + "\"; filename=\"" + part.fileName + "\"\r\n"
                            + "Content-Type: " + part.type + "\r\n", part.content);
                }
            }
            // The closing delimiter has two trailing dashes; without it the receiver cannot tell
            // that the last part has ended.
            dos.writeBytes("--" + boundary + "--\r\n");
        } catch (IOException e) {
            VolleyLog.e("multipart body not written: " + e.getMessage());
        }
        return bos.toByteArray();
    }

    private void writePart(DataOutputStream dos, String header, byte[] content) throws IOException {
        dos.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; ");
        // The header goes through UTF-8 because writeBytes keeps only the low byte of each char,
        // which would mangle non-ASCII field or file names; the boundary lines are ASCII, so
        // writeBytes is enough for them.
        dos.write(header.getBytes(StandardCharsets.UTF_8));
        dos.writeBytes("\r\n");
        dos.write(content);
        dos.writeBytes("\r\n");
    }

    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
