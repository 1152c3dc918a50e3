package com.oblano.profiler.tracer;

/**
 * Exception thrown where the license key signature does not correspond to the expected license key signature
 */
public class CorruptLicenseKeyException
        extends InvalidLicenseKeyException {
    /**
     * Thrown when the key's signature does not match the expected signature.
     */
    private final static long serialVersionUID = 1L;


    public CorruptLicenseKeyException(final String message){
        super(message);
    }
}
