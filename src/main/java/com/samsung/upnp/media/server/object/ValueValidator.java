/*
 * Checks attribute and property values by name: names containing "date" must parse as dates and
 * names containing "duration" as times. restricted and searchable must be "0" or "1".
 * isValidContentProperty also removes invalid attributes from the property it checks.
 */
package com.samsung.upnp.media.server.object;

import com.samsung.xml.Attribute;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ValueValidator {
	public static boolean isValidAttribute(Attribute attr) {
		boolean isValidAttr = true;

		// Only the first matching rule applies, and a name that matches none of them, such as
		// "dc:title", is valid.
		if ((attr == null) || (attr.getName() == null)
				|| (attr.getName().equals("")))
			isValidAttr = false;
		else if ((attr.getName().contains("date"))
				&& (!isValidDate(attr.getValue())))
			isValidAttr = false;
		else if ((attr.getName().contains("duration"))
				&& (!isValidTime(attr.getValue())))
			isValidAttr = false;
		else if ((attr.getName().equals("restricted"))
				&& (!isValidBoolean(attr.getValue())))
			isValidAttr = false;
		else if ((attr.getName().equals("searchable"))
				&& (!isValidBoolean(attr.getValue()))) {
			isValidAttr = false;
		}

		return isValidAttr;
	}

	private static boolean isValidBoolean(String bool) {
		if (bool == null)
			return false;
		// "true" and "false" are rejected.
		if ((!bool.equals("0")) && (!bool.equals("1"))) {
			return false;
		}
		return true;
	}

	public static boolean isValidContentProperty(ContentProperty property) {
		// A property is also rejected if it has no attributes and an empty value, or if its name
		// contains upnp:storageMedium.
		if ((property == null) || (property.getName().equals(""))) {
			return false;
		}

		int nattr = property.getNAttributes();
		if ((nattr == 0) && (property.getValue().equals("")))
			return false;
		if ((property.getName().contains("date"))
				&& (!isValidDate(property.getValue()))) {
			return false;
		}
		if ((property.getName().contains("duration"))
				&& (!isValidTime(property.getValue()))) {
			return false;
		}
		if (property.getName().contains("upnp:storageMedium")) {
			return false;
		}

		nattr = property.getNAttributes();
		// the attribute count is re-read because invalid attributes are removed while iterating
		for (int i = 0; i < nattr; nattr = property.getNAttributes(), i++) {
			Attribute attr = property.getAttribute(i);
			if (!isValidAttribute(attr)) {
				property.removeAttribute(attr);
				// Stepping back keeps the index on the attribute that moved into the removed slot.
				i--;
			}
		}
		return true;
	}

	private static boolean isValidDate(String date) {
		// The default locale's medium date style is tried first, then the year-month-day form.
		DateFormat sdf = DateFormat.getDateInstance();

		try {
			// Both parsers are lenient and ignore trailing text, so "2020-13-40 extra" still
			// passes. A null date fails both parses and gives false.
			sdf.parse(date);
		} catch (Exception e) {
			try {
				new SimpleDateFormat("yyyy-MM-dd").parse(date);
			} catch (Exception e2) {
				return false;
			}
		}
		return true;
	}

	private static boolean isValidTime(String time) {
		// "01:02:03" (8 characters) goes on to parsing, but "01:02:03.500" (12 characters) fails
		// here.
		if (time.length() > 9)
			return false;

		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
		try {
			sdf.parse(time);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
