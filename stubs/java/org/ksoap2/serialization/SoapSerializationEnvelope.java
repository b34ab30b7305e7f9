// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope. It only carries the
// members this app calls (the version constructor, implicitTypes, dotNet, setOutputSoapObject,
// getResponse) plus the SoapObject writing and reading behind them.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes a SoapObject request as XML and reads the answer into a tree of SoapObjects and
 * SoapPrimitives.
 *
 * Request: the body element is named after the SoapObject and carries its namespace as the
 * default namespace; each property is a child element in that namespace with String.valueOf(value)
 * as text (a SoapObject value nests, a null value is written as xsi:nil="true"). No xsi:type
 * attributes are written, whatever implicitTypes says.
 *
 * Answer: an element with child elements becomes a SoapObject (properties in document order, named
 * by local name), an element with text becomes a SoapPrimitive of that text, and an element with
 * neither (or with xsi:nil="true") becomes an empty SoapObject, which prints "anyType{}".
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Accepted for compatibility; types are never written. */
    public boolean implicitTypes;

    /** Accepted for compatibility; properties are always written in the request's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first child of the answer's body element: a SoapObject, or a SoapPrimitive for a leaf.
     * Null when there was no answer or the body element is empty. Throws the Fault of the answer.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (bodyIn instanceof SoapObject) {
            SoapObject body = (SoapObject) bodyIn;
            return body.getPropertyCount() == 0 ? null : body.getProperty(0);
        }
        return bodyIn;
    }

    @Override
    protected void writeBody(StringBuilder out) {
        if (bodyOut instanceof SoapObject) {
            SoapObject request = (SoapObject) bodyOut;
            writeObject(out, request.getName(), nonNull(request.getNamespace()), request, "");
        } else {
            super.writeBody(out);
        }
    }

    private void writeObject(StringBuilder out, String elementName, String elementNs, SoapObject object,
            String scopeNs) {
        out.append('<').append(elementName);
        if (!elementNs.equals(scopeNs)) {
            out.append(" xmlns=\"").append(escape(elementNs)).append('"');
        }
        out.append('>');
        String childNs = object.getNamespace() == null ? elementNs : object.getNamespace();
        for (int i = 0; i < object.getPropertyCount(); i++) {
            writeProperty(out, object.getPropertyName(i), childNs, object.getProperty(i), elementNs);
        }
        out.append("</").append(elementName).append('>');
    }

    private void writeProperty(StringBuilder out, String name, String ns, Object value, String scopeNs) {
        if (value instanceof SoapObject) {
            writeObject(out, name, ns, (SoapObject) value, scopeNs);
            return;
        }
        out.append('<').append(name);
        if (!ns.equals(scopeNs)) {
            out.append(" xmlns=\"").append(escape(ns)).append('"');
        }
        if (value == null) {
            out.append(" xsi:nil=\"true\"/>");
            return;
        }
        out.append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
    }

    /** The body element as a SoapObject (a body element with only text reads as an empty one). */
    @Override
    protected Object readBodyElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String ns = parser.getNamespace();
        String name = parser.getName();
        Object element = readElement(parser);
        if (element instanceof SoapObject) {
            return element;
        }
        return new SoapObject(ns, name);
    }

    /** Reads the element at the current start tag, through its end tag. */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String ns = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(ns, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in <" + name + ">", parser, null);
            }
        }
        if (object != null) {
            return object;
        }
        if (nil || text.length() == 0) {
            return new SoapObject(ns, name);
        }
        return new SoapPrimitive(ns, name, text.toString());
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
