/*
 * Builds a resource bundle for one language by unmarshalling two classpath XML files with JAXB.
 * Text entries become plain values, and nation entries are gathered into a key-sorted map stored
 * under one extra key. Lookups read straight from the combined Properties, and key enumeration
 * returns every stored key in sorted order.
 */
package de._3m5.ravensburger.tiptoi.io;

import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.text.NationElement;
import de._3m5.ravensburger.tiptoi.model.text.NationsDatabase;
import de._3m5.ravensburger.tiptoi.model.text.TextElement;
import de._3m5.ravensburger.tiptoi.model.text.TextsDatabase;

import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.IOUtils;

public class TiptoiResourceBundle extends ResourceBundle {
	public static final String NATIONS_KEY = "nations.map";
	
	private final Properties properties;
	
	public TiptoiResourceBundle(Language lang) throws TiptoiResourceBundleException {
		// Resource names come from the lower-cased ISO code, so a code of "DE" reads texts_de.xml
		// and nations_de.xml.
		String textsResourceFile = "/de/_3m5/ravensburger/tiptoi/view/texts/texts_" + lang.getIsoCode().toLowerCase() + ".xml";
		String nationsResourceFile = "/de/_3m5/ravensburger/tiptoi/view/texts/nations_" + lang.getIsoCode().toLowerCase() + 
				".xml";

		InputStream textsIs = null;
		InputStream nationsIs = null;
		try {
			textsIs = getClass().getResourceAsStream(textsResourceFile);
			nationsIs = getClass().getResourceAsStream(nationsResourceFile);
			JAXBContext ctx = JAXBContext.newInstance(TextsDatabase.class);
			
			Unmarshaller unmarshaller = ctx.createUnmarshaller();
			
			// Only JAXBException is wrapped in TiptoiResourceBundleException; the finally block
			// closes both streams whether parsing succeeds or fails.
			TextsDatabase textsDb = (TextsDatabase) unmarshaller.unmarshal(textsIs);
			
			properties = new Properties();
			for (TextElement el : textsDb.getTexts()) {
				properties.put(el.getKey(), el.getValue());
			}
			
			ctx = JAXBContext.newInstance(NationsDatabase.class);
			unmarshaller = ctx.createUnmarshaller();
			
			NationsDatabase nationsDb = (NationsDatabase) unmarshaller.unmarshal(nationsIs);
			
			SortedMap<String, String> nations = new TreeMap<>();
			for (NationElement nation : nationsDb.getNations()) {
				nations.put(nation.getKey(), nation.getLabel());
			}
			// This value is a map, not a String, so callers must fetch it with
			// getObject(NATIONS_KEY) and cast it.
			properties.put(NATIONS_KEY, nations);
		} catch (JAXBException e) {
			throw new TiptoiResourceBundleException("Could not parse resource bundle", e);
		} finally {
			IOUtils.closeQuietly(textsIs);
			IOUtils.closeQuietly(nationsIs);
		}
	}

	@Override
	protected Object handleGetObject(String key) {
		return properties.get(key);
	}

	@Override
	public Enumeration<String> getKeys() {
		// all keys, the nations map's too, which stringPropertyNames() leaves out
		Set<String> keys = new TreeSet<>();
		// The TreeSet puts the keys in sorted order and loses none, since Properties keys are
		// already distinct.
		for (Object key : properties.keySet()) {
			keys.add((String) key);
		}
		return Collections.enumeration(keys);
	}
}
