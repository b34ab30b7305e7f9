// Stand-in for ksoap2's org.ksoap2.SoapFault. It only carries the members this app uses
// (it is caught and printed) plus faultcode/faultstring/faultactor as read from the answer.
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP Fault read from a response Body. envelope.getResponse() throws it.
 */
public class SoapFault extends IOException {

    private static final long serialVersionUID = 1L;

    /** SOAP 1.1 faultcode, or the SOAP 1.2 Code/Value text (e.g. "soap:Sender"). */
    public String faultcode;

    /** SOAP 1.1 faultstring, or the SOAP 1.2 Reason/Text text. */
    public String faultstring;

    /** SOAP 1.1 faultactor, or the SOAP 1.2 Role (or Node) text. */
    public String faultactor;

    public SoapFault() {
    }

    public SoapFault(String faultcode, String faultstring) {
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "'";
    }
}
