package com.oblano.profiler.tracer;

/**
 * Exception thrown where the license key data is invalid.
 */
public class InvalidLicenseKeyDataException
    extends InvalidLicenseKeyException {
    /**
     * Thrown when the license key data itself is invalid.
     */
    private final static long serialVersionUID = 1L;
    
    public InvalidLicenseKeyDataException(final String message) {
        super(message);
    }
}
