package org.ksoap2;

/**
 * Stand-in for ksoap2-android (not served): the SOAP envelope versions.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;

    /**
     * The version is ignored here; ksoap2 keeps it and picks the envelope namespaces by it.
     */
    public SoapEnvelope(int version) {
    }
}
