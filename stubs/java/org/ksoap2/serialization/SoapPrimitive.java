// Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive. It only carries what this app
// needs: a leaf value of a response whose toString() is the element's text.
package org.ksoap2.serialization;

/**
 * A leaf element of a SOAP response: its namespace, name and text.
 */
public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /** The element's text. */
    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SoapPrimitive)) {
            return false;
        }
        SoapPrimitive p = (SoapPrimitive) other;
        return same(name, p.name) && same(namespace, p.namespace) && same(value, p.value);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
