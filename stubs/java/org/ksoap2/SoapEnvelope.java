// Stand-in for ksoap2's org.ksoap2.SoapEnvelope. It only carries the members this app uses
// (VER11, VER12, headerOut, bodyIn, bodyOut, version) plus the writing and reading of the envelope
// that HttpTransportSE needs.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP envelope: the header elements and body object to send, and the body read back.
 * SoapSerializationEnvelope fills in how SoapObjects are written and read.
 */
public class SoapEnvelope {

    /** SOAP 1.1 (envelope namespace http://schemas.xmlsoap.org/soap/envelope/). */
    public static final int VER11 = 110;

    /** SOAP 1.2 (envelope namespace http://www.w3.org/2003/05/soap-envelope). */
    public static final int VER12 = 120;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

    /** Elements written into the Header; null entries are left out. */
    public Element[] headerOut;

    /** The body read from the answer: the first element of the Body, or a SoapFault. */
    public Object bodyIn;

    /** The object written into the Body. */
    public Object bodyOut;

    public int version;

    /** The envelope namespace for this version. */
    public String env;

    public SoapEnvelope(int version) {
        this.version = version;
        this.env = version == VER12 ? ENV2003 : ENV;
    }

    /** The request document as UTF-8 bytes. */
    public byte[] createRequestData() {
        return toXml().getBytes(StandardCharsets.UTF_8);
    }

    /** The request document: Envelope, Header (when headerOut holds elements), Body. */
    public String toXml() {
        StringBuilder out = new StringBuilder();
        out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        out.append("<soap:Envelope xmlns:xsi=\"").append(XSI)
                .append("\" xmlns:xsd=\"").append(XSD)
                .append("\" xmlns:soap=\"").append(env).append("\">");
        boolean header = false;
        if (headerOut != null) {
            for (Element element : headerOut) {
                if (element == null) {
                    continue;
                }
                if (!header) {
                    out.append("<soap:Header>");
                    header = true;
                }
                writeElement(out, element, "");
            }
        }
        if (header) {
            out.append("</soap:Header>");
        }
        out.append("<soap:Body>");
        writeBody(out);
        out.append("</soap:Body></soap:Envelope>");
        return out.toString();
    }

    /** Writes bodyOut into the Body. Here only a kdom Element; see SoapSerializationEnvelope. */
    protected void writeBody(StringBuilder out) {
        if (bodyOut instanceof Element) {
            writeElement(out, (Element) bodyOut, "");
        }
    }

    /**
     * Writes a kdom Element with its attributes and children. scopeNs is the default namespace in
     * force at that point; an xmlns declaration is added where the element's namespace differs.
     */
    protected static void writeElement(StringBuilder out, Element element, String scopeNs) {
        String ns = element.getNamespace() == null ? "" : element.getNamespace();
        String name = element.getName();
        out.append('<').append(name);
        if (!ns.equals(scopeNs)) {
            out.append(" xmlns=\"").append(escape(ns)).append('"');
        }
        int generated = 0;
        for (int i = 0; i < element.getAttributeCount(); i++) {
            String attrNs = element.getAttributeNamespace(i);
            String attrName = element.getAttributeName(i);
            String value = escape(element.getAttributeValue(i));
            if (attrNs == null || attrNs.isEmpty()) {
                out.append(' ').append(attrName).append("=\"").append(value).append('"');
            } else if (XSI.equals(attrNs)) {
                out.append(" xsi:").append(attrName).append("=\"").append(value).append('"');
            } else if (XSD.equals(attrNs)) {
                out.append(" xsd:").append(attrName).append("=\"").append(value).append('"');
            } else if (XML_NS.equals(attrNs)) {
                out.append(" xml:").append(attrName).append("=\"").append(value).append('"');
            } else {
                String prefix = "a" + generated++;
                out.append(" xmlns:").append(prefix).append("=\"").append(escape(attrNs)).append('"');
                out.append(' ').append(prefix).append(':').append(attrName)
                        .append("=\"").append(value).append('"');
            }
        }
        int count = element.getChildCount();
        if (count == 0) {
            out.append("/>");
            return;
        }
        out.append('>');
        for (int i = 0; i < count; i++) {
            int type = element.getType(i);
            if (type == Node.ELEMENT) {
                writeElement(out, element.getElement(i), ns);
            } else if (type == Node.TEXT || type == Node.CDSECT || type == Node.IGNORABLE_WHITESPACE) {
                out.append(escape(element.getText(i)));
            }
        }
        out.append("</").append(name).append('>');
    }

    /** Escapes text for use in element content and attribute values. */
    protected static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reads an answer document into bodyIn; the encoding comes from the document itself. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        parse(in, null);
    }

    /** Reads an answer document into bodyIn; encoding null means detect it from the document. */
    public void parse(InputStream in, String encoding) throws IOException, XmlPullParserException {
        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, encoding);
        parse(parser);
    }

    /**
     * Reads Envelope, skips Header, and sets bodyIn from the first element of the Body: a
     * SoapFault for a Fault, otherwise what readBodyElement makes of it.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        String envNs = parser.getNamespace();
        if (!"Envelope".equals(parser.getName()) || !(ENV.equals(envNs) || ENV2003.equals(envNs))) {
            throw new XmlPullParserException("expected a SOAP Envelope, found <" + parser.getName()
                    + "> in namespace " + envNs, parser, null);
        }
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if ("Body".equals(parser.getName()) && envNs.equals(parser.getNamespace())) {
                parseBody(parser, envNs);
            } else {
                skipElement(parser);
            }
        }
    }

    private void parseBody(XmlPullParser parser, String envNs) throws IOException, XmlPullParserException {
        boolean first = true;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG) {
                return;
            }
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in Body", parser, null);
            }
            if (event == XmlPullParser.START_TAG) {
                if (!first) {
                    skipElement(parser);
                } else if ("Fault".equals(parser.getName()) && envNs.equals(parser.getNamespace())) {
                    bodyIn = readFault(parser);
                } else {
                    bodyIn = readBodyElement(parser);
                }
                first = false;
            }
        }
    }

    /**
     * Reads the Body's first element, from its start tag through its end tag. Here it is skipped;
     * SoapSerializationEnvelope turns it into a SoapObject.
     */
    protected Object readBodyElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        skipElement(parser);
        return null;
    }

    /** Reads a SOAP 1.1 or 1.2 Fault element into a SoapFault. */
    protected SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapFault fault = new SoapFault();
        List<String> path = new ArrayList<>();
        StringBuilder text = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                path.add(parser.getName());
                text = new StringBuilder();
            } else if (event == XmlPullParser.TEXT) {
                if (text != null) {
                    text.append(parser.getText());
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (path.isEmpty()) {
                    break;
                }
                String name = path.get(path.size() - 1);
                String parent = path.size() > 1 ? path.get(path.size() - 2) : null;
                String value = text == null ? "" : text.toString().trim();
                if (!value.isEmpty()) {
                    if (path.size() == 1) {
                        if ("faultcode".equals(name) && fault.faultcode == null) {
                            fault.faultcode = value;
                        } else if ("faultstring".equals(name) && fault.faultstring == null) {
                            fault.faultstring = value;
                        } else if (("faultactor".equals(name) || "Role".equals(name) || "Node".equals(name))
                                && fault.faultactor == null) {
                            fault.faultactor = value;
                        }
                    } else if (path.size() == 2) {
                        if ("Code".equals(parent) && "Value".equals(name) && fault.faultcode == null) {
                            fault.faultcode = value;
                        } else if ("Reason".equals(parent) && "Text".equals(name) && fault.faultstring == null) {
                            fault.faultstring = value;
                        }
                    }
                }
                path.remove(path.size() - 1);
                text = null;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in Fault", parser, null);
            }
        }
        return fault;
    }

    /** Skips the element at the current start tag, through its end tag. */
    protected static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }
}
