package com.oblano.profiler.tracer;

import com.oblano.tracy.aspects.IMethodCallData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A profiler whose call data are (calling service key, service key). Tests
 * install a valid licence on it themselves; no main code does.
 */
public class LicensedProfiler extends AbstractInvocationProfiler
{
    /** The first profiler built, whose licence the volume rule reads. */
    public static final LicensedProfiler INSTANCE = new LicensedProfiler();

    static {
        // The licence is installed in the static initializer so INSTANCE is licensed before any
        // test uses it; tier 0 means unlimited.
        installLicense(INSTANCE, 0);
    }

    public LicensedProfiler()
    {
        super("TEST");
    }

    protected CallSignature getCallSignature(IMethodCallData i_callData)
    {
        // Argument 0 is the calling service key, which may be null; argument 1 is the service key.
        return new CallSignature((String) i_callData.getArguments()[0], (String) i_callData.getArguments()[1]);
    }

    protected String getSignatureKey(IMethodCallData i_callData)
    {
        return (String) i_callData.getArguments()[1];
    }

    /** Installs on a profiler a valid licence of a service volume tier (0 unlimited). */
    public static void installLicense(AbstractInvocationProfiler i_profiler, int i_serviceVolumeTier)
    {
        try {
            // LicenseInfo is an inner class, so it has to be built on a profiler.
            LicenseInfo xInfo = i_profiler.new LicenseInfo("TEST");
            // The setter and the fields are private and are reached through reflection.
            Method xSetInfo = LicenseInfo.class.getDeclaredMethod("setLicenseInfo", new Class[] { String.class });
            xSetInfo.setAccessible(true);
            xSetInfo.invoke(xInfo, new Object[] { "Test customer" });
            Field xLevel = LicenseInfo.class.getDeclaredField("mphLicenseLevel");
            xLevel.setAccessible(true);
            ((LicenseLevel) xLevel.get(xInfo)).setServiceVolumeTier(i_serviceVolumeTier);
            Field xLicense = AbstractInvocationProfiler.class.getDeclaredField("mLicenseInfo");
            xLicense.setAccessible(true);
            xLicense.set(i_profiler, xInfo);
        } catch (Exception xE) {
            // Any reflection failure is rethrown unchecked, so a failing static initializer stops
            // the tests.
            throw new IllegalStateException(xE);
        }
    }
}
