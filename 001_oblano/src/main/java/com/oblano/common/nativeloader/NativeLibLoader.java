/*
 * Turns a library base name into a platform-specific name taken from the os.name and os.arch
 * properties, then loads it with System.loadLibrary. The outcome of the latest load is kept: the
 * loaded flag, and either no error or the Throwable that was raised. loadLibSilent wraps
 * loadLibLoud. printExistingErrors reports whatever error the last failed load left behind.
 */
package com.oblano.common.nativeloader;

public class NativeLibLoader
{
	private final String m_libraryBaseName;
	private Throwable m_libraryLoadError = null;
	private boolean m_isLoaded = false;

	public NativeLibLoader(String libraryBaseName)
	{
		m_libraryBaseName = libraryBaseName;
	}

	public String getLibraryName()
	{
		return getLibraryNameFromBaseName(getLibraryBaseName());
	}

	public static String getLibraryNameFromBaseName(String libBaseName)
	{
		String xResult;

		final String xOS_Name = System.getProperty("os.name").toLowerCase();
		String       xOS_Arch = System.getProperty("os.arch").toLowerCase();

		// Every 32- or 64-bit x86 name collapses to "i386". For example, "amd64" on Linux with
		// base "foo" yields "lnx-foo-i386".
		if (   (xOS_Arch.startsWith("i") && xOS_Arch.endsWith("86"))
				|| (xOS_Arch.startsWith("x86"))
				|| (xOS_Arch.equals("amd64")))
		{
			xOS_Arch = "i386";
		}
		else if (xOS_Arch.startsWith("ia64"))
		{
			xOS_Arch = "ia64";
		}

		// Windows and any unrecognised system use the base name unchanged.
		if(xOS_Name.startsWith("windows"))
		{
			xResult = libBaseName;
		}
		else if (xOS_Name.startsWith("hp-ux"))
		{
			if (xOS_Arch.equals("ia64"))
			{
				// The arguments are in a different order here, so the result starts with the base
				// name. For base "foo" this gives "foo-hpx-ia64", unlike "hpx-foo" from the other
				// HP-UX branch.
				xResult = getLibraryName("hpx", libBaseName, xOS_Arch);
			}
			else
			{
				xResult = getLibraryName(libBaseName,"hpx");
			}
		}
		else if (xOS_Name.startsWith("sunos"))
		{
			// Only i386 gets an architecture suffix on SunOS. Any other architecture gives, for
			// example, "sol-foo".
			if ("i386".equals(xOS_Arch))
			{
				xResult = getLibraryName(libBaseName, "sol", xOS_Arch);
			}
			else
			{
				xResult = getLibraryName(libBaseName, "sol");
			}
		}
		else if (xOS_Name.startsWith("linux"))
		{
			xResult = getLibraryName(libBaseName,"lnx",xOS_Arch);
		}
		else if (xOS_Name.startsWith("mac os x"))
		{
			xResult = getLibraryName(libBaseName,"osx",xOS_Arch);
		}
		else if (xOS_Name.startsWith("aix"))
		{
			xResult = getLibraryName(libBaseName,"aix",xOS_Arch);
		}
		else
		{
			xResult = libBaseName;
		}

		return xResult;
	}

	/**
	 * Builds "<os>-<base>". The three-argument form appends "-<arch>" to that.
	 */
	private static String getLibraryName(String baseName, String osName)
	{
		return new StringBuffer()
			.append(osName)
			.append("-")
			.append(baseName)
			.toString();
	}

	private static String getLibraryName(String baseName, String osName, String cpuArch)
	{
		return new StringBuffer()
			.append(getLibraryName(baseName,osName))
			.append("-")
			.append(cpuArch)
			.toString();
	}

	public Throwable getLoadError()
	{
		return m_libraryLoadError;
	}

	public boolean isLoaded()
	{
		return m_isLoaded;
	}

	/**
	 * A success clears any earlier error. A failure is recorded before it is rethrown, so the
	 * caller still sees it and getLoadError can return it later.
	 */
	public void loadLibLoud() throws Throwable
	{
		try
		{
			System.loadLibrary(getLibraryName());
			m_isLoaded = true;
			m_libraryLoadError = null;
		}
		catch (Throwable xTh)
		{
			m_isLoaded = false;
			m_libraryLoadError = xTh;

			throw xTh;
		}
	}

	/**
	 * Failure is reported only through the return value. The Throwable stays available from
	 * getLoadError.
	 */
	public boolean loadLibSilent()
	{
		try
		{
			loadLibLoud();
			return true;
		}
		catch(Throwable xTh)
		{
			//NOOP
			return false;
		}
	}

	public void printExistingErrors()
	{
		// Prints only when the most recent load attempt failed.
		if(m_libraryLoadError != null)
		{
			System.err.println(new StringBuffer().append("Error loading library: ").append(getLibraryName()).toString());
			getLoadError().printStackTrace();
		}
	}

	private String getLibraryBaseName()
	{
		return m_libraryBaseName;
	}
}
