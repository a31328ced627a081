/*
 * Converts Dates to and from text in the medium date and time style for Locale.US, through one
 * shared formatter. Parse failures become JSONException, and the default is null.
 */
package org.fenrenex.json.value;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.fenrenex.json.TypeConverter;
import org.json.JSONException;

public class DateConverter implements TypeConverter {

	/**
	 * DateFormat is not thread-safe, so both methods that use this instance are synchronized. The
	 * text carries no time zone, so dates are read and written in the JVM's default zone.
	 */
	private final DateFormat formatter = SimpleDateFormat.getDateTimeInstance(
			SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, Locale.US);

	@Override
	public synchronized String format(Object object) {
		return formatter.format((Date) object);
	}

	@Override
	public synchronized Object parse(String text, Class<?> klass) throws JSONException {
		try {
			return formatter.parse(text);
		} catch (ParseException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public Object defaultValue() {
		return null;
	}

}
