/*
 * Stand-in for ksoap2's PropertyInfo (see org.ksoap2.SoapEnvelope): the name, declared type and
 * value of one property.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class INTEGER_CLASS = Integer.class;
    public static final Class STRING_CLASS = String.class;

    public String name;
    public Object type;
    private Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
