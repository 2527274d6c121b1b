/*
 * Stand-in for the ksoap2 library (org.ksoap2), which neither Maven Central nor Debian serves.
 * Written from this app's calls only: it builds a SOAP 1.1 request from a SoapObject, posts it
 * with HttpTransportSE and parses the answer into SoapObject/SoapPrimitive trees.
 */
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in writes. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
