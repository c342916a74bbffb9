package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Stand-in for ksoap2-android (not served): an envelope whose body is a SoapObject.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * dotNet is never read in this stub; in ksoap2 it changes how the request is written.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }
}
