/*
 * Parses dotted version text into a Version with up to three numeric parts, and writes it back
 * through Version.toString.
 */
package de._3m5.ravensburger.tiptoi.model.db.adapter;

import de._3m5.ravensburger.tiptoi.model.db.Version;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.StringUtils;

public class VersionAdapter extends XmlAdapter<String, Version> {

	@Override
	public Version unmarshal(String v) throws Exception {
		if (StringUtils.isEmpty(v))
			return null;
		String[] versionParts = v.split("\\.", 3);
		Version version = new Version();
		version.setMajor(parseNumber(versionParts[0]));
		if (versionParts.length > 1) {
			version.setMinor(parseNumber(versionParts[1]));
			if (versionParts.length > 2) {
				version.setRelease(parseNumber(versionParts[2]));
			}
		}
		return version;
	}

	private int parseNumber(String s) {
		// Empty segments, as in "1..5", read as 0. Text that is not digits throws
		// NumberFormatException.
		if (StringUtils.isEmpty(s))
			return 0;
		return Integer.parseInt(s, 10);
	}

	@Override
	public String marshal(Version v) throws Exception {
		if (v == null)
			return null;
		return v.toString();
	}
}
