// Stand-in for ksoap2's org.ksoap2.transport.HttpResponseException. It only carries the members
// this app calls (getMessage, inherited) plus getStatusCode.
package org.ksoap2.transport;

import java.io.IOException;

/**
 * Thrown by HttpTransportSE.call when the server answers with an HTTP error status and no SOAP
 * envelope.
 */
public class HttpResponseException extends IOException {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public HttpResponseException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
