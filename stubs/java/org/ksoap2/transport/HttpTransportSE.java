// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE. It only carries the members this app
// uses: the (url) constructor, debug, requestDump/responseDump and call(soapAction, envelope).
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Posts a SOAP envelope with HttpURLConnection (HTTP or HTTPS, with the JVM's default trust
 * settings) and reads the answer into the envelope. Each call opens its own connection, so one
 * transport per background task is safe.
 */
public class HttpTransportSE {

    private static final int DEFAULT_TIMEOUT = 20000;

    /** When true, requestDump and responseDump keep the documents sent and received. */
    public boolean debug;

    public String requestDump;

    public String responseDump;

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, DEFAULT_TIMEOUT);
    }

    /** timeout: connect and read timeout in milliseconds. */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends the envelope and reads the answer into envelope.bodyIn. An answer with an HTTP error
     * status is still read when it is a SOAP envelope (a Fault comes back with status 500); without
     * one, HttpResponseException is thrown. A Fault is not thrown here but by getResponse().
     */
    public void call(String soapAction, SoapEnvelope envelope)
            throws HttpResponseException, IOException, XmlPullParserException {
        envelope.bodyIn = null;
        responseDump = null;
        byte[] request = envelope.createRequestData();
        requestDump = debug ? new String(request, StandardCharsets.UTF_8) : null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "ksoap2-stand-in");
            if (envelope.version == SoapEnvelope.VER12) {
                String contentType = "application/soap+xml;charset=utf-8";
                if (soapAction != null) {
                    contentType += ";action=\"" + soapAction + "\"";
                }
                connection.setRequestProperty("Content-Type", contentType);
            } else {
                connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
                connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            }
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }

            int status = connection.getResponseCode();
            InputStream in;
            if (status >= 400) {
                in = connection.getErrorStream();
            } else {
                in = connection.getInputStream();
            }
            byte[] response = in == null ? new byte[0] : readAll(in);
            String charset = charsetOf(connection.getContentType());
            if (debug) {
                responseDump = new String(response, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset));
            }

            if (status >= 200 && status < 300) {
                if (response.length > 0) {
                    envelope.parse(new ByteArrayInputStream(response), charset);
                }
                return;
            }
            if (response.length > 0) {
                try {
                    envelope.parse(new ByteArrayInputStream(response), charset);
                    return;
                } catch (XmlPullParserException | IOException e) {
                    // not a SOAP answer: report the HTTP status instead
                    envelope.bodyIn = null;
                }
            }
            throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The charset parameter of a Content-Type header, or null. */
    private static String charsetOf(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                String value = p.substring("charset=".length()).trim();
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                try {
                    return Charset.isSupported(value) ? value : null;
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
