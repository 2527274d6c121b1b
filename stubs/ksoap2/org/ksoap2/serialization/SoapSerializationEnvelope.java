/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope): writes the
 * request envelope and reads the answer.
 *   dotNet        the request element declares its namespace as the default one, so it and all
 *                 parameters are qualified; otherwise only the request element is (prefix n0).
 *   implicitTypes when false, each parameter carries an xsi:type attribute.
 *   addMapping    the type name and namespace a class is written under in that attribute.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * Only String and Integer get an xsd type here. ksoap2 also types Boolean and Long, which this
     * stub writes without a type.
     */
    private static final Map<Class<?>, String> XSD_TYPES = new HashMap<Class<?>, String>();
    static {
        XSD_TYPES.put(String.class, "string");
        XSD_TYPES.put(Integer.class, "int");
    }

    public boolean dotNet;
    public boolean implicitTypes;

    private SoapObject bodyOut;
    private Object bodyIn;
    /** Mapped class: {namespace, type name}. */
    private final Map<Class<?>, String[]> mappings = new HashMap<Class<?>, String[]>();

    /** Only SoapEnvelope.VER11 is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    public void addMapping(String namespace, String name, Class clazz) {
        mappings.put(clazz, new String[] { namespace, name });
    }

    /** The first child of the answer's response element, or null when it has none. */
    public Object getResponse() {
        return bodyIn;
    }

    public String writeRequest() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(XSD).append("\"><v:Body>");
        String tag = dotNet ? bodyOut.getName() : "n0:" + bodyOut.getName();
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(bodyOut.getNamespace())).append("\">");
        writeProperties(xml, bodyOut);
        xml.append("</").append(tag).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    private void writeProperties(StringBuilder xml, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            writeElement(xml, object.getPropertyName(i), object.getProperty(i));
        }
    }

    private void writeElement(StringBuilder xml, String name, Object value) {
        xml.append('<').append(name);
        if (value == null) {
            xml.append(" i:nil=\"true\" />");
            return;
        }
        if (!implicitTypes) {
            String[] mapping = mappings.get(value.getClass());
            if (mapping != null) {
                xml.append(" i:type=\"n1:").append(mapping[1]).append("\" xmlns:n1=\"")
                        .append(escape(mapping[0])).append('"');
            } else if (XSD_TYPES.containsKey(value.getClass())) {
                xml.append(" i:type=\"d:").append(XSD_TYPES.get(value.getClass())).append('"');
            }
        }
        xml.append('>');
        if (value instanceof SoapObject) {
            writeProperties(xml, (SoapObject) value);
        } else if (value instanceof KvmSerializable) {
            KvmSerializable kvm = (KvmSerializable) value;
            Hashtable properties = new Hashtable();
            for (int i = 0; i < kvm.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                kvm.getPropertyInfo(i, properties, info);
                writeElement(xml, info.name, kvm.getProperty(i));
            }
        } else {
            xml.append(escape(value.toString()));
        }
        xml.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads the answer; a SOAP Fault becomes an IOException with its faultstring. */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, "utf-8");
        bodyIn = null;
        while (parser.next() != XmlPullParser.START_TAG || !"Body".equals(parser.getName())) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("SOAP Body not found");
            }
        }
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            return;
        }
        Object response = readElement(parser);
        if (!(response instanceof SoapObject)) {
            return;
        }
        SoapObject element = (SoapObject) response;
        if ("Fault".equals(element.getName()) && ENV.equals(element.getNamespace())) {
            // ksoap2 stores a fault as the body and throws it as a SoapFault from getResponse,
            // while this stub throws a plain IOException during parsing.
            throw new IOException(String.valueOf(element.getProperty("faultstring")));
        }
        bodyIn = element.getProperty(0);
    }

    /** An element with child elements becomes a SoapObject, one with text only a SoapPrimitive. */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                object.addProperty(name, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            } else {
                text.append(parser.getText());
            }
        }
        return object.getPropertyCount() == 0 ? new SoapPrimitive(text.toString()) : object;
    }
}
