package com.oblano.wm.is.profiler.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Completes install process by creating the toolfolder if the source is available.
 * 
 */
public class Completer {

	/**
	 * Relative paths resolve against the JVM working directory, so the copy lands in the right
	 * place only when the server starts from its install root.
	 */
	private static final String SOURCE_PATH = "packages/WiaServiceProfiler/config";  
	private static final String TARGET_PATH = ".";
	private static final String FOLDER_NAME = "serviceprofiler";

	/**
	 * Creates the toolfolder by copying source files over.
	 */
	public static void createToolFolder() {
		final File source = new File(SOURCE_PATH + "/" + FOLDER_NAME);
		final File target = new File(TARGET_PATH + "/" + FOLDER_NAME);
		Completer.createToolFolder(source, target);		
	}	 
	
	/**
	 * Creates the toolfolder by copying source files over, unless it already exists.
	 * @param i_sourceFile The source folder which should contain files belonging to a profiling toolfolder.
	 * @param i_targetFile The profiling toolfolder to create.
	 */
	protected static void createToolFolder(File i_sourceFile, File i_targetFile) {
		// Nothing to install if the package ships no tool folder.
		if (!i_sourceFile.exists()) {
			return;
		}
		
		// configuration folder...
		if (i_sourceFile.isDirectory()) {
			// An existing tool folder is never overwritten, so local edits survive a reinstall.
			if (!i_targetFile.exists()) {
				copyDir(i_sourceFile, i_targetFile);
			}
		}
	}
	
	private static void copyDir(File i_sourceRoot, File i_targetRoot) {
		if (!i_targetRoot.exists()) {
			i_targetRoot.mkdirs();
		}
		
		// listFiles returns null if the directory cannot be read, which would throw at the loop
		// below.
		final File xSourceFiles[] = i_sourceRoot.listFiles();
		
		for (int xIdx = 0; xIdx < xSourceFiles.length; xIdx++) {
			// Hidden entries are skipped and are not copied to the target.
			if (xSourceFiles[xIdx].isHidden()) {
				continue;
			}
			
			File xTarget = new File(i_targetRoot, xSourceFiles[xIdx].getName());
			if (xSourceFiles[xIdx].isDirectory()) {
				copyDir(xSourceFiles[xIdx], xTarget);
			} else {
				// A file that cannot be opened is skipped silently, leaving the copy incomplete
				// without any error.
				try {
					copyFile(xSourceFiles[xIdx], xTarget);
				} catch (FileNotFoundException e) {
				}
			}
		}
	}
	
	private static void copyFile(File i_sourceFile, File i_targetFile) throws FileNotFoundException {
		// The output stream is opened inside the try, so the input stream is closed even if the
		// output stream cannot be opened.
		FileInputStream xINS = new FileInputStream(i_sourceFile); 
		FileOutputStream xOUS = null;
		
		try {
			xOUS = new FileOutputStream(i_targetFile);
			int xReadCount = 0;
			// Read errors end the copy quietly, so the target file may be truncated.
			byte[] xReadBuffer = new byte[8096];
			
			// read returns -1 at end of stream; a read of 0 bytes would also stop the copy here.
			while ((xReadCount = xINS.read(xReadBuffer)) > 0) {
				xOUS.write(xReadBuffer, 0, xReadCount);
			}
			
		} catch (IOException e_ioEx) {
		} finally {
			if (xINS != null) {
				try {
					xINS.close();
				} catch (IOException e_ioEx) {
				}
			}
			if (xOUS != null) {
				try {
					xOUS.close();
				} catch (IOException e_ioEx) {
				}
			}
		}
	}
}
