/*
 * Invokes the date services through the pipeline helpers and checks each result against a value
 * computed here with java.util.Date or SimpleDateFormat. It covers an offset in every unit from a
 * fixed instant, a refused fractional amount, and parsing with a pattern, with a locale or with
 * neither.
 */
package wia.util;

import static org.junit.Assert.*;
import static wia.util.Pipelines.*;

import com.wm.app.b2b.server.ServiceException;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DateTest {

	/**
	 * A fixed instant in milliseconds since the epoch, so each expected result is plain arithmetic
	 * on its value.
	 */
	private static final Date START = new Date(1000000000000L);

	@Test
	public void addsEachUnitFromIntegersOrStrings() throws Exception {
		// Amounts may be given as an Integer or as a String, and may be signed. For example, 2
		// days adds 2 × 86,400,000 = 172,800,000 ms to START, and the string "-3" hours takes
		// 10,800,000 ms off.
		assertEquals(new Date(START.getTime() + 2 * 86400000L), get(invoke("wia.util.date:addDaysToDate", "date", START, "days", new Integer(2)), "result"));
		assertEquals(new Date(START.getTime() - 3 * 3600000L), get(invoke("wia.util.date:addHoursToDate", "date", START, "hours", "-3"), "result"));
		assertEquals(new Date(START.getTime() + 5 * 60000L), get(invoke("wia.util.date:addMinutesToDate", "date", START, "minutes", "5"), "result"));
		assertEquals(new Date(START.getTime() + 7000L), get(invoke("wia.util.date:addSecondsToDate", "date", START, "seconds", new Integer(7)), "result"));
		assertEquals(new Date(START.getTime() + 9L), get(invoke("wia.util.date:addMillisecondsToDate", "date", START, "milliseconds", "9"), "result"));
		// With no days argument the result equals START, so a missing amount counts as no change.
		assertEquals(START, get(invoke("wia.util.date:addDaysToDate", "date", START), "result"));
	}

	@Test(expected = ServiceException.class)
	public void refusesANumberThatIsNone() throws Exception {
		// A fraction such as "2.5" given for a whole-number amount must end in a ServiceException.
		invoke("wia.util.date:addDaysToDate", "date", START, "days", "2.5");
	}

	@Test
	public void parsesWithAndWithoutPatternAndLocale() throws Exception {
		Date xParsed = (Date) get(invoke("wia.util.date:stringToDate", "value", "2020-03-04", "pattern", "yyyy-MM-dd"), "result");
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2020-03-04"), xParsed);
		// The French month name is parsed under Locale.FRANCE and must give the same instant as
		// the ISO form, since both texts name the same day.
		Date xFrench = (Date) get(invoke("wia.util.date:stringToDate", "value", "4 mars 2020", "pattern", "d MMMM yyyy", "locale", Locale.FRANCE), "result");
		assertEquals(xParsed, xFrench);
		String xDefaultForm = new java.text.SimpleDateFormat().format(xParsed);
		// With neither value nor pattern, the "default" text in the default SimpleDateFormat form
		// must parse back to the same instant, and the blanks around it are accepted.
		assertEquals(xParsed, get(invoke("wia.util.date:stringToDate", "default", " " + xDefaultForm + " "), "result"));
		// Text the pattern cannot match gives a null result rather than an exception.
		assertNull(get(invoke("wia.util.date:stringToDate", "value", "not a date", "pattern", "yyyy-MM-dd"), "result"));
	}
}
