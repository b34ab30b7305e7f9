// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject. It only carries the members this app
// calls: the (namespace, name) constructor, addProperty, getProperty by index and by name,
// getPropertyCount, hasProperty, getPrimitiveProperty, getPrimitivePropertyAsString, getName,
// getNamespace and toString.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A complex SOAP element: a request object with named properties, or a response element with
 * child elements. Properties keep their order. In a parsed response a child with children is a
 * SoapObject, a child with text is a SoapPrimitive, and an empty child is an empty SoapObject
 * (whose toString() is "anyType{}").
 */
public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /** Appends a property; the value is sent as String.valueOf(value), or nested for a SoapObject. */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    /** The value of the property at index (a SoapObject or a SoapPrimitive in a response). */
    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    /** The value of the first property with that name; RuntimeException when there is none. */
    public Object getProperty(String name) {
        int index = indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return propertyValues.get(index);
    }

    public boolean hasProperty(String name) {
        return indexOf(name) >= 0;
    }

    /**
     * The named property as a primitive: its value when it is a leaf, an empty SoapPrimitive when
     * it is an empty element, the SoapObject itself when it has children.
     */
    public Object getPrimitiveProperty(String name) {
        Object value = getProperty(name);
        if (value instanceof SoapObject && ((SoapObject) value).getPropertyCount() == 0) {
            return new SoapPrimitive(((SoapObject) value).getNamespace(), name, "");
        }
        return value;
    }

    /** The named property's text; "" for an empty or complex element. */
    public String getPrimitivePropertyAsString(String name) {
        Object value = getProperty(name);
        if (value == null || value instanceof SoapObject) {
            return "";
        }
        return value.toString();
    }

    /** The name of the property at index (used when the request is written). */
    String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    private int indexOf(String name) {
        for (int i = 0; i < propertyNames.size(); i++) {
            String n = propertyNames.get(i);
            if (n == null ? name == null : n.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Lists the properties like ksoap2 does: "anyType{a=1; b=2; }", "anyType{}" when empty. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("anyType{");
        for (int i = 0; i < propertyValues.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
