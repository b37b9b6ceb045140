/*
 * Checks attribute and property values by name. Names containing date must parse as a date, names
 * containing duration as hh:mm:ss, and restricted and searchable must be 0 or 1.
 * isValidContentProperty also rejects empty and storage-medium properties and removes failing
 * attributes from the property in place.
 */
package com.samsung.mlupnp.upnp.media.server.object;

import com.samsung.mlupnp.xml.Attribute;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ValueValidator {
	
	/**
	 * Only the exact strings 0 and 1 pass; true and false are rejected.
	 */
	public static boolean isBooleanValue(String value) {
		if ( value == null ) {
			return false;
		}
		if ( value.equals("0") || value.equals("1")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Tries the default-locale date style first, then the ISO year-month-day pattern; null or
	 * text neither parses gives false.
	 */
	public static boolean isDateValue(String value) {
		DateFormat dateTimeFormat = SimpleDateFormat.getDateInstance();
		try {
			dateTimeFormat.parse(value);
		} catch (Exception e) {
			try {
				new SimpleDateFormat("yyyy-MM-dd").parse(value);
			} catch (Exception e2) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A null value throws NullPointerException, and anything longer than 9 characters fails.
	 * DateFormat.parse reads only a leading match, so 01:30:00 passes, and so does trailing text
	 * within the limit.
	 */
	public static boolean isDurationValue(String value) {
		if ( value.length() > 9 ) {
			return false;
		}
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("hh:mm:ss");
		try {
			dateTimeFormat.parse(value);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * A null or unnamed attribute fails. Names that match no rule pass without any check.
	 */
	public static boolean isValidAttribute( Attribute attribute ) {
		if ( attribute == null || attribute.getName() == null || attribute.getName().equals("") ) {
			return false;
		}
		// Uses contains rather than equals, so any name with date inside it is checked.
		if ( attribute.getName().contains("date")) {
			if ( isDateValue(attribute.getValue()) == false ) {
				return false;
			}
		}
		if ( attribute.getName().contains("duration")) {
			if ( isDurationValue(attribute.getValue()) == false ) {
				return false;
			}
		}
		if ( attribute.getName().equals("restricted")) {
			if ( isBooleanValue(attribute.getValue()) == false ) {
				return false;
			}
		}
		if ( attribute.getName().equals("searchable")) {
			if ( isBooleanValue(attribute.getValue()) == false ) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isValidContentProperty( ContentProperty property ) {
		if ( property == null || property.getName().equals("") ) {
			return false;
		}
		int nAttr = property.getNAttributes();
		// A property with neither attributes nor text is rejected.
		if ( nAttr == 0 && property.getValue().equals(""))
			return false;
		if ( property.getName().contains("date")) {
			if ( isDateValue(property.getValue()) == false ) {
				return false;
			}
		}
		if ( property.getName().contains("duration")) {
			if ( isDurationValue(property.getValue()) == false ) {
				return false;
			}
		}
		// upnp:storageMedium is rejected whatever its value.
		if ( property.getName().contains("upnp:storageMedium")) {
			return false;
		}
		// Removing an attribute shifts the next one into slot i, so --i rechecks that slot and
		// nAttr is re-read. With [bad, good], bad is removed at i=0, i drops to -1 and then
		// returns to 0, and good is checked.
		for ( int i = 0; i < nAttr; ++i ) {
			Attribute attribute = property.getAttribute(i);
			if ( isValidAttribute( attribute) == false ) {
				property.removeAttribute( attribute );
				--i;
			}
			nAttr = property.getNAttributes();
		}
		
		return true;
	}
}
