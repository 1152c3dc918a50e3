package com.oblano.profiler.tracer;

/**
 * Exception thrown where the license did not validate as expected
 */
public class InvalidLicenseKeyException
    extends LicenseException {
    /**
     * Base type for license key validation failures.
     */
    private final static long serialVersionUID = 1L;


    public InvalidLicenseKeyException(final String message){
        super(message);
    }
}
