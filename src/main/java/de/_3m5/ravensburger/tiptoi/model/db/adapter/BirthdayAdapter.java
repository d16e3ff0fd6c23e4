/*
 * Converts birthdays between day/month/year text, such as "07/03/2012", and Date objects for JAXB,
 * turning blank text and null dates into null in each direction.
 */
package de._3m5.ravensburger.tiptoi.model.db.adapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.StringUtils;

public class BirthdayAdapter extends XmlAdapter<String, Date> {

	private static final DateFormat DF = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	public Date unmarshal(String v) throws Exception {
		// Trimming first makes text that is only whitespace count as absent rather than reach the
		// parser.
		v = StringUtils.trimToNull(v);
		if (StringUtils.isEmpty(v))
			return null;
		return DF.parse(v);
	}

	@Override
	public String marshal(Date v) throws Exception {
		if (v == null)
			return null;
		return DF.format(v);
	}

}
