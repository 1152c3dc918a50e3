/*
 * LicenseException that also carries the past expiration date that triggered it, which callers
 * read back through getExpirationDate.
 */
package com.oblano.profiler.tracer;

import java.util.Date;

/**
 * Exception thrown where the license is no longer valid
 */
public class ExpiredLicenseKeyException
        extends LicenseException {
    private final static long serialVersionUID = 1;
    
    public ExpiredLicenseKeyException(final String message, final Date expirationDate) {
        super(message);
        // Stores the given Date reference as is, without copying it.
        mphExpirationDate = expirationDate;
    }
    
    private Date mphExpirationDate = null;
    
    public Date getExpirationDate() {
        return mphExpirationDate;
    }
}
