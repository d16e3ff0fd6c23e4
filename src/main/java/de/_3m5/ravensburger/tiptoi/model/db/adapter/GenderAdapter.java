/*
 * Maps gender text to the Gender enum and back: reading trims and upper-cases the text, and
 * writing emits the constant's toString in lower case.
 */
package de._3m5.ravensburger.tiptoi.model.db.adapter;

import de._3m5.ravensburger.crm.CRMService.Gender;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.StringUtils;

public class GenderAdapter extends XmlAdapter<String, Gender>{

	@Override
	public Gender unmarshal(String v) throws Exception {
		v = StringUtils.trimToNull(v);
		if (StringUtils.isEmpty(v))
			return null;
		v = v.toUpperCase();
		// Text that names no constant makes valueOf throw IllegalArgumentException.
		return Gender.valueOf(v);
	}

	@Override
	public String marshal(Gender v) throws Exception {
		if (v == null)
			return null;
		return v.toString().toLowerCase();
	}

}
