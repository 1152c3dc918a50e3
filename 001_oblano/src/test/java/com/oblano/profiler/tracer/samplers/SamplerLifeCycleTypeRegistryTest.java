/*
 * Checks the shared SamplerLifeCycleTypeRegistry: a registered type is found again by key as the
 * same object, an unknown key gives null, a second type under a taken key is rejected and leaves
 * the first in place, and a null key or null type is refused, each with its own exception.
 */
package com.oblano.profiler.tracer.samplers;

import static org.junit.Assert.*;

import com.oblano.profiler.data.ISamplerLifeCycleType;

import org.apache.commons.lang.NullArgumentException;
import org.junit.Test;

public class SamplerLifeCycleTypeRegistryTest
{
    private static ISamplerLifeCycleType type(final String i_key)
    {
        return new ISamplerLifeCycleType() {
            public String getLifeCyleKey()
            {
                return i_key;
            }
        };
    }

    @Test
    public void registersEachKeyOnceAndLooksItUp()
    {
        // INSTANCE keeps its entries for the life of the JVM, so this first register succeeds only
        // if nothing else registered HOURLY before.
        SamplerLifeCycleTypeRegistry xRegistry = SamplerLifeCycleTypeRegistry.INSTANCE;
        ISamplerLifeCycleType xHourly = type("HOURLY");
        xRegistry.register(xHourly);
        assertSame(xHourly, xRegistry.getLifeCycleTypeByKey("HOURLY"));
        assertNull(xRegistry.getLifeCycleTypeByKey("DAILY"));
        try {
            xRegistry.register(type("HOURLY"));
            fail();
        } catch (IllegalArgumentException xE) {
            assertEquals("A lifeCycleType with that key was already registered (key=\"HOURLY\")", xE.getMessage());
        }
        assertSame(xHourly, xRegistry.getLifeCycleTypeByKey("HOURLY"));
        try {
            xRegistry.register(type(null));
            fail();
        } catch (IllegalArgumentException xE) {
            assertEquals("lifeCycleType's key can NOT be null", xE.getMessage());
        }
        try {
            xRegistry.register(null);
            fail();
        } catch (NullArgumentException xE) {
            assertTrue(xE.getMessage().startsWith("lifeCycleType"));
        }
    }
}
