/*
 * Checks that createToolFolder copies a folder tree into a target and skips a file such as
 * ".hidden". A second call leaves an existing target as it is, and a missing source creates
 * nothing.
 */
package com.oblano.wm.is.profiler.install;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompleterTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void copiesTheToolFolderOnceWithoutHiddenFiles() throws Exception
	{
		// The rule deletes the temporary folder after the test.
		File xSource = m_folder.newFolder("config", "serviceprofiler");
		new File(xSource, "sub").mkdir();
		Files.write(new File(xSource, "settings.properties").toPath(), "a=1".getBytes());
		Files.write(new File(xSource, "sub/page.html").toPath(), "<p/>".getBytes());
		Files.write(new File(xSource, ".hidden").toPath(), "x".getBytes());
		File xTarget = new File(m_folder.getRoot(), "work/serviceprofiler");

		Completer.createToolFolder(xSource, xTarget);
		assertEquals("a=1", new String(Files.readAllBytes(new File(xTarget, "settings.properties").toPath())));
		assertEquals("<p/>", new String(Files.readAllBytes(new File(xTarget, "sub/page.html").toPath())));
		assertFalse(new File(xTarget, ".hidden").exists());

		Files.write(new File(xSource, "settings.properties").toPath(), "a=2".getBytes());
		Completer.createToolFolder(xSource, xTarget);
		// The second call does not bring the changed source into the existing target, which still
		// holds "a=1".
		assertEquals("a=1", new String(Files.readAllBytes(new File(xTarget, "settings.properties").toPath())));

		File xOther = new File(m_folder.getRoot(), "other");
		Completer.createToolFolder(new File(m_folder.getRoot(), "missing"), xOther);
		// A missing source does not create the target folder.
		assertFalse(xOther.exists());
	}
}
