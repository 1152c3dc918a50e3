/*
 * Checks how NativeLibLoader builds a platform-specific library name from a base name and the
 * os.name and os.arch properties, and checks that a failed load is recorded rather than thrown.
 */
package com.oblano.common.nativeloader;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class NativeLibLoaderTest
{
    /**
     * These are read when JUnit creates the instance for each test, so restore puts back the
     * values that held before that test.
     */
    private final String m_osName = System.getProperty("os.name");
    private final String m_osArch = System.getProperty("os.arch");

    @After
    public void restore()
    {
        System.setProperty("os.name", m_osName);
        System.setProperty("os.arch", m_osArch);
    }

    /**
     * Sets both properties, then asks for the name of base name foo. The properties stay changed
     * until restore runs.
     */
    private static String nameOn(String i_osName, String i_osArch)
    {
        System.setProperty("os.name", i_osName);
        System.setProperty("os.arch", i_osArch);
        return NativeLibLoader.getLibraryNameFromBaseName("foo");
    }

    @Test
    public void namesTheLibraryOfEachSystem()
    {
        assertEquals("lnx-foo-i386", nameOn("Linux", "amd64"));
        assertEquals("lnx-foo-i386", nameOn("Linux", "x86_64"));
        assertEquals("lnx-foo-i386", nameOn("Linux", "i686"));
        assertEquals("lnx-foo-aarch64", nameOn("Linux", "aarch64"));
        // As Windows and Plan9 show, a system without a mapped name gets the bare base name.
        assertEquals("foo", nameOn("Windows 10", "amd64"));
        assertEquals("foo-hpx-ia64", nameOn("HP-UX", "IA64N"));
        assertEquals("hpx-foo", nameOn("HP-UX", "PA_RISC2.0"));
        assertEquals("sol-foo-i386", nameOn("SunOS", "x86"));
        assertEquals("sol-foo", nameOn("SunOS", "sparcv9"));
        assertEquals("osx-foo-aarch64", nameOn("Mac OS X", "aarch64"));
        assertEquals("aix-foo-ppc64", nameOn("AIX", "ppc64"));
        assertEquals("foo", nameOn("Plan9", "mips"));
    }

    @Test
    public void recordsTheLoadError()
    {
        NativeLibLoader xLoader = new NativeLibLoader("no_such_library");
        assertFalse(xLoader.loadLibSilent());
        assertFalse(xLoader.isLoaded());
        assertTrue(xLoader.getLoadError() instanceof UnsatisfiedLinkError);
        // The real properties apply here, so on an amd64 JVM the expected ending is
        // no_such_library-i386.
        assertTrue(xLoader.getLibraryName().endsWith("no_such_library-" + System.getProperty("os.arch").replace("amd64", "i386")));
    }
}
