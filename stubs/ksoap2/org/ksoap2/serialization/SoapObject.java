/*
 * Stand-in for ksoap2's SoapObject (see org.ksoap2.SoapEnvelope): an element with ordered, named
 * properties, used for requests and for answers that hold child elements.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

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

    public void addProperty(PropertyInfo info) {
        properties.add(info);
    }

    /**
     * ksoap2's version sets the type from the value and returns this SoapObject, but this stub
     * leaves the type unset and returns nothing.
     */
    public void addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.setName(name);
        info.setValue(value);
        properties.add(info);
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public Object getProperty(String name) {
        for (PropertyInfo info : properties) {
            if (name.equals(info.name)) {
                return info.getValue();
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    String getPropertyName(int index) {
        return properties.get(index).name;
    }

    public int getPropertyCount() {
        return properties.size();
    }
}
