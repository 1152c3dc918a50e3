/*
 * Checks the JavaScript that the tree script helpers emit and the names they return. Icons get
 * i<n> variables, overlays get o<n>, and there is one a<n> array per overlay combination, where
 * bit k of n selects o<k>. Services get an icon by type and threads by state, and overlay flags
 * add up to an array index. ValueHelper's trimmed time text is checked too. Icon and overlay names
 * need renderVariableNameDeclarations to run first.
 */
package com.oblano.wm.is.profiler.ui;

import static org.junit.Assert.*;

import com.oblano.amabr.util.Time;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import org.junit.Test;

public class ScriptHelpersTest
{
	/**
	 * Reads the arguments in key, value pairs, so it expects an even number of them.
	 */
	private static IData threadInfo(Object... i_pairs)
	{
		IData xResult = IDataFactory.create();
		IDataCursor xCursor = xResult.getCursor();
		for (int xIdx = 0; xIdx < i_pairs.length; xIdx += 2) {
			IDataUtil.put(xCursor, (String) i_pairs[xIdx], i_pairs[xIdx + 1]);
		}
		xCursor.destroy();
		return xResult;
	}

	@Test
	public void declaresIconsAndEveryOverlayCombination()
	{
		BSScriptHelper xHelper = new BSScriptHelper();
		xHelper.setImagesFolder("img/");
		StringBuffer xScript = new StringBuffer();
		xHelper.renderVariableNameDeclarations(xScript);
		// Lines end with the helper's EOL, and the declarations end with one empty line.
		String xNl = AbstractTreeScriptHelper.EOL;
		String xText = xScript.toString();
		assertTrue(xText, xText.startsWith("var i0='img/tree_AdapterService.gif';" + xNl + "var i1='img/tree_blaze.gif';" + xNl));
		assertTrue(xText.indexOf("var i5='img/tree_unlicensed.gif';") != -1);
		assertTrue(xText.indexOf("var o0='img/tree_ovl_exception.gif';" + xNl + "var o1='img/tree_ovl_fauxroot.gif';") != -1);
		// Two overlays give 2^2 = 4 arrays: a0 is an empty string, a1 holds o0, a2 holds o1, and
		// a3 holds both.
		assertTrue(xText.endsWith("var a0='';" + xNl + "var a1=new Array(o0);" + xNl + "var a2=new Array(o1);" + xNl + "var a3=new Array(o0,o1);" + xNl + xNl));
		assertEquals("a3", xHelper.getOverlayArrayVariableName(3));

		// An anonymous subclass with one overlay name emits only a0 and a1, because the number of
		// arrays follows the overlay count.
		AbstractTreeScriptHelper xOneOverlay = new AbstractTreeScriptHelper() { };
		xOneOverlay.mNodeIconOverlayBaseNames = new String[] { "exception" };
		StringBuffer xOneScript = new StringBuffer();
		xOneOverlay.renderVariableNameDeclarations(xOneScript);
		assertTrue(xOneScript.toString().endsWith("var a0='';" + xNl + "var a1=new Array(o0);" + xNl + xNl));

		StringBuffer xBrs = new StringBuffer();
		new BRSScriptHelper().renderVariableNameDeclarations(xBrs);
		// 13 is binary 1101, so a13 holds o0, o2 and o3; 15 sets all four bits.
		assertTrue(xBrs.indexOf("var a13=new Array(o0,o2,o3);") != -1);
		assertTrue(xBrs.indexOf("var a15=new Array(o0,o1,o2,o3);") != -1);
	}

	@Test
	public void givesEachServiceTheIconOfItsType()
	{
		BRSScriptHelper xBrs = new BRSScriptHelper();
		// Rendering fills the icon names that getIconVariableName returns.
		xBrs.renderVariableNameDeclarations(new StringBuffer());
		assertEquals("i3", xBrs.getIconVariableName("testsvc.types:flowSvc"));
		assertEquals("i4", xBrs.getIconVariableName("testsvc.work:outer"));
		assertEquals("i0", xBrs.getIconVariableName("testsvc.types:adapterSvc"));
		assertEquals("i11", xBrs.getIconVariableName("testsvc.types:xsltSvc"));
		// An xslt service and a name that resolves to nothing both get i11.
		assertEquals("i11", xBrs.getIconVariableName("testsvc.types:missing"));

		BSScriptHelper xBs = new BSScriptHelper();
		xBs.renderVariableNameDeclarations(new StringBuffer());
		assertEquals("i3", xBs.getIconVariableName("testsvc.types:flowSvc", false));
		// With true the result is i5, the tree_unlicensed image declared in the first test,
		// whatever the service type; a null name gives i6.
		assertEquals("i5", xBs.getIconVariableName("testsvc.types:flowSvc", true));
		assertEquals("i6", xBs.getIconVariableName(null, false));
	}

	@Test
	public void givesEachThreadTheIconOfItsState()
	{
		BRSScriptHelper xHelper = new BRSScriptHelper();
		xHelper.renderVariableNameDeclarations(new StringBuffer());
		// Checks run in order. Deadlocked beats suspended (i8). Suspended, here the string "true",
		// beats BLOCKED (i9). BLOCKED on a lock named after TracerThreadState gives i7, other
		// locks i6. TIMED_WAITING gives i10; RUNNABLE and null give i5.
		assertEquals("i5", xHelper.getThreadIconVarName(null));
		assertEquals("i8", xHelper.getThreadIconVarName(threadInfo("IsDeadlocked", Boolean.TRUE, "IsSuspended", Boolean.TRUE)));
		assertEquals("i9", xHelper.getThreadIconVarName(threadInfo("IsSuspended", "true", "State", "BLOCKED")));
		assertEquals("i7", xHelper.getThreadIconVarName(threadInfo("State", "BLOCKED", "LockName", "com.oblano.profiler.tracer.TracerThreadState@1")));
		assertEquals("i6", xHelper.getThreadIconVarName(threadInfo("State", "BLOCKED", "LockName", "java.lang.Object@2")));
		assertEquals("i10", xHelper.getThreadIconVarName(threadInfo("State", "TIMED_WAITING")));
		assertEquals("i5", xHelper.getThreadIconVarName(threadInfo("State", "RUNNABLE")));
	}

	@Test
	public void addsUpOverlaysOnlyAfterRendering()
	{
		BRSScriptHelper xHelper = new BRSScriptHelper();
		try {
			// Before rendering there is no overlay list, so getOverlayState throws.
			xHelper.getOverlayState();
			fail();
		} catch (IllegalStateException xE) {
			assertTrue(xE.getMessage().startsWith("No overlay exists."));
		}
		xHelper.renderVariableNameDeclarations(new StringBuffer());
		BRSScriptHelper.OverlayState xState = xHelper.getOverlayState();
		xState.setFalseRoot(true);
		xState.setWithExceptions(true);
		// false root (2) + exceptions (1) = 3, and on-stack adds 4 to make 7. 11 = 3 + 8, so
		// at-top-of-stack replaces the 4 of on-stack.
		assertEquals(3, xState.getOverlayState());
		xState.setOnStack(true);
		assertEquals(7, xState.getOverlayState());
		xState.setAtTopOfStack(true);
		assertEquals(11, xState.getOverlayState());
		// Each call returns a new state that starts at 0.
		assertEquals(0, xHelper.getOverlayState().getOverlayState());

		BSScriptHelper xBs = new BSScriptHelper();
		xBs.renderVariableNameDeclarations(new StringBuffer());
		BSScriptHelper.OverlayState xBsState = xBs.getOverlayState();
		xBsState.setFalseRoot(true);
		// In BSScriptHelper a false root alone is 2, matching o1 being the fauxroot image in its
		// declarations.
		assertEquals(2, xBsState.getOverlayState());
	}

	@Test
	public void trimsLeadingZeroFieldsOfATime()
	{
		// Leading zero fields are dropped but seconds are kept: 500 gives "0.500", and 307000 (5
		// min 7 s) gives "5:07.000". Only the first kept field loses its padding, and days stay
		// before a space.
		assertEquals("0.500", ValueHelper.getTrimmedTime(new Time(500)));
		assertEquals("59.123", ValueHelper.getTrimmedTime(new Time(59123)));
		assertEquals("5:07.000", ValueHelper.getTrimmedTime(new Time(307000)));
		assertEquals("1:02:03.004", ValueHelper.getTrimmedTime(new Time(3723004)));
		assertEquals("1 02:03:04.005", ValueHelper.getTrimmedTime(new Time(93784005)));
	}
}
