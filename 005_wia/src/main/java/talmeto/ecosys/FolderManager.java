/*
 * Maps a package and a directory name to a relative path under packages.var/<package> or
 * logs/packages/<package>, resolved against the server's working directory like any relative
 * java.io.File path. The symbolic names ($home, $logs, $config, $temp, $replicateOutbound) map to
 * fixed subfolders, and any other name is appended as a subpath. Canonical-path checks reject
 * results that leave the package folder. getDir works on Integration Server pipelines: it defaults
 * the package to the calling service's package, can create the folder, and writes the results
 * back. getDirPhysicalName applies the same mapping to plain arguments.
 */
package talmeto.ecosys;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSService;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class FolderManager {

	public static final String DIR_ECOSYS_ROOT = "packages.var";
	public static final String DIR_LOGS_ROOT = "logs";
	public static final String NAME_DIR_SYS_PACKAGE_HOME = "$home";
	public static final String NAME_DIR_SYS_LOGS = "$logs";
	public static final String NAME_DIR_SYS_CONFIG = "$config";
	public static final String NAME_DIR_SYS_TEMP = "$temp";
	public static final String NAME_DIR_SYS_REPLICATE_OUTBOUND = "$replicateOutbound";

	// sorted array of all the systems names
	private static String[] mSystemDirNames = {
			FolderManager.NAME_DIR_SYS_PACKAGE_HOME,
			FolderManager.NAME_DIR_SYS_LOGS,
			FolderManager.NAME_DIR_SYS_CONFIG,
			FolderManager.NAME_DIR_SYS_TEMP,
			FolderManager.NAME_DIR_SYS_REPLICATE_OUTBOUND};

	static {
		// need always to sort the array before calling Arrays.binarySearch.
		Arrays.sort(mSystemDirNames);
	}

	public static String[] getSystemDirNames() {
		return mSystemDirNames;
	}
	
	/**
	 * binarySearch returns the index when found and a negative insertion point otherwise, so any
	 * result above -1 means dirname is one of the symbolic names.
	 */
	public static boolean isSystemDirName(String dirname) {
		if (Arrays.binarySearch(mSystemDirNames, dirname) > -1){
			return true;
		}
		return false;
	}

	/**
	 * Returns the name of the package that owns the service which invoked the current one; a
	 * direct invocation has no calling service and is rejected.
	 */
	public static String getClientPackageName() throws ServiceException {
		
		String xResult = null;
		NSService xCallingService = Service.getCallingService();
		if (xCallingService == null) {
            throw new ServiceException("This Service cannot be called directly. It has to be called from another Service.");
        }
		
		xResult = xCallingService.getPackage().getName();
				
		return xResult;
	}

	/**
	 * Canonical paths resolve "." and ".." before comparing. Appending the separator stops sibling
	 * prefixes from matching: with base "packages.var/ab", the path "packages.var/abc" fails
	 * because it does not start with "…/ab/". An IOException counts as outside.
	 */
	private static boolean isWithin(String baseDir, String dir, boolean allowEqual) {
		try {
			String xBase = new File(baseDir).getCanonicalPath();
			String xPath = new File(dir).getCanonicalPath();
			if (xPath.equals(xBase)) {
				return allowEqual;
			}
			String xPrefix = xBase.endsWith(File.separator) ? xBase : xBase + File.separator;
			return xPath.startsWith(xPrefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads the "create" key. The result is true when the key is absent or not a Boolean, and
	 * getDir then creates missing folders.
	 */
	public static boolean mustExist(IDataCursor pipelineCursor) {
		boolean xResult = true;

		if (pipelineCursor.first("create")) {
			Object xValue = pipelineCursor.getValue();
			if (xValue != null && xValue instanceof Boolean) {
				xResult = ((Boolean) xValue);
			}
		}

		return xResult;

	}

	public static void getDir(IDataCursor pipelineCursor) throws ServiceException {
		// The same cursor is used for reading inputs and writing outputs.
		getDir(pipelineCursor, pipelineCursor);
	}		

	public static void getDir(IDataCursor inPipelineCursor, IDataCursor outPipelineCursor) throws ServiceException {

		String xDirName = IDataUtil.getString(inPipelineCursor, "dirname");

		if (xDirName != null) {

			// An explicit package is removed from the output pipeline; without one, the caller's
			// package is used.
			String xPackageName = IDataUtil.getString(inPipelineCursor, "package"); // returns null if no value found
			String xDir = null;
	
			if (xPackageName == null){
				xPackageName = getClientPackageName();
			} else {
				IDataUtil.remove(outPipelineCursor, "package");
			}

			StringBuffer xDirBuffer = new StringBuffer();
			String xRoot = null;
			String xPackageDir = null;

			// Example with package "P": "$logs" gives "logs/packages/P", "$temp" gives
			// "packages.var/P/temp", "$home" gives "packages.var/P", and "a/b" gives
			// "packages.var/P/a/b".
			if (NAME_DIR_SYS_LOGS.equals(xDirName)) {
				xDirBuffer.append(DIR_LOGS_ROOT)
				.append("/packages/").append(xPackageName);
				xRoot = DIR_LOGS_ROOT + "/packages";
				xPackageDir = xDirBuffer.toString();
			} else {

				xDirBuffer.append(DIR_ECOSYS_ROOT)
				.append('/').append(xPackageName);
				xRoot = DIR_ECOSYS_ROOT;
				xPackageDir = xDirBuffer.toString();

				if (!NAME_DIR_SYS_PACKAGE_HOME.equals(xDirName)) {

					if (NAME_DIR_SYS_CONFIG.equals(xDirName)) {
						xDirBuffer.append('/').append("config");
					} else if (NAME_DIR_SYS_TEMP.equals(xDirName)) {
						xDirBuffer.append('/').append("temp");
					} else if (NAME_DIR_SYS_REPLICATE_OUTBOUND.equals(xDirName)) {
						xDirBuffer.append('/').append("replicate/outbound");
					} else {
						xDirBuffer.append('/').append(xDirName);						
					}

				}
			}

			xDir = xDirBuffer.toString();

			// The first check rejects package names that resolve to the root or outside it, such
			// as "" or "..". The second rejects directory names that climb out of the package
			// folder, such as "../Other". The package folder itself is allowed.
			if (!isWithin(xRoot, xPackageDir, false) || !isWithin(xPackageDir, xDir, true)) {
				throw new ServiceException("Invalid directory: '" + xDirName + "' for package '" + xPackageName + "'.");
			}
			
			File xActualFolder = new File(xDir);
			// The result of mkdirs is ignored. isCreated reports whether the folder exists
			// afterwards, so it is also true when the folder was already there.
			if (mustExist(inPipelineCursor) && !xActualFolder.exists()){
				xActualFolder.mkdirs();
			}

			outPipelineCursor.insertAfter("isCreated", new Boolean(xActualFolder.exists()));
			outPipelineCursor.insertAfter("dir", xDir);

		} else {
			// message - Input argument 'dirname' is mandatory.
			IDataUtil.put(outPipelineCursor, "message", "Input argument 'dirname' is mandatory.");
		}
	}
	
	/**
	 * Get the physical directory name, relative to the server home
	 * @param packageName name of the package owning the directory
	 * @param dirName directory name, can contain a relative path
	 */
	public static String getDirPhysicalName(String packageName, String dirName) {
		
		// Uses the same mapping as getDir, but never creates folders and needs packageName from
		// the caller.
		StringBuffer xDirBuffer = new StringBuffer();
		String xRoot = null;
		String xPackageDir = null;

		if (NAME_DIR_SYS_LOGS.equals(dirName)) {
			xDirBuffer.append(DIR_LOGS_ROOT)
			.append("/packages/").append(packageName);
			xRoot = DIR_LOGS_ROOT + "/packages";
			xPackageDir = xDirBuffer.toString();
		} else {

			xDirBuffer.append(DIR_ECOSYS_ROOT)
			.append('/').append(packageName);
			xRoot = DIR_ECOSYS_ROOT;
			xPackageDir = xDirBuffer.toString();

			if (!NAME_DIR_SYS_PACKAGE_HOME.equals(dirName)) {

				if (NAME_DIR_SYS_CONFIG.equals(dirName)) {
					xDirBuffer.append('/').append("config");
				} else if (NAME_DIR_SYS_TEMP.equals(dirName)) {
					xDirBuffer.append('/').append("temp");
				} else if (NAME_DIR_SYS_REPLICATE_OUTBOUND.equals(dirName)) {
					xDirBuffer.append('/').append("replicate/outbound");
				} else {
					xDirBuffer.append('/').append(dirName);						
				}

			}
		}

		String xDir = xDirBuffer.toString();

		// The returned path keeps its relative, non-canonical form; canonicalisation is used only
		// for the containment checks.
		if (!isWithin(xRoot, xPackageDir, false) || !isWithin(xPackageDir, xDir, true)) {
			throw new IllegalArgumentException("Invalid directory: '" + dirName + "' for package '" + packageName + "'.");
		}

		return xDir;
	}
}
