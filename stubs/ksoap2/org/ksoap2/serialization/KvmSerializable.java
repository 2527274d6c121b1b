/*
 * Stand-in for ksoap2's KvmSerializable (see org.ksoap2.SoapEnvelope): an object written as a
 * nested element, one child per property.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

    String getInnerText();

    void setInnerText(String s);
}
