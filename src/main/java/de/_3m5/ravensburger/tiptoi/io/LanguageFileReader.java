/*
 * Stores the application language in "lang.dat" as Base64 text of RC4-encrypted XML for a
 * LanguageSettings object. Loading tries the per-user data path first, then the shared one, and
 * falls back to German. Writing always targets the per-user file. Reading reverses the chain:
 * decode, decrypt, unmarshal with JAXB through a StAX reader with external entities and DTDs
 * disabled, then map the ISO code to a Language.
 */
package de._3m5.ravensburger.tiptoi.io;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.db.LanguageSettings;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;

public class LanguageFileReader {

    private static final Logger log = new LazyInstanceLogger(LanguageFileReader.class);

    private static final String LANGUAGE_FILE_NAME = "lang.dat";
    private static final String ENCRYPTION_CIPHER = "RC4";
    private static final byte[] ENCRYPTION_KEY = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00};

    private File getUserLanguageFile() {
        return new File(OSAbstractionLayer.getInstance().getPrivateAppDataPath(), LANGUAGE_FILE_NAME);
    }

    private File getGlobalLanguageFile() {
        return new File(OSAbstractionLayer.getInstance().getSharedAppDataPath(), LANGUAGE_FILE_NAME);
    }

    /**
     * Any exception from a candidate file, runtime ones included, is logged and the next candidate
     * is tried.
     */
    public Language loadApplicationLanguage() {
        File file = getUserLanguageFile();
        log.debug("Try to load user language from {}", file);
        if (file.exists() && file.isFile() && file.canRead()) {
            try {
                return readLanguageFile(file);
            } catch (Exception e) {
                log.info("Could not load user language file", e);
            }
        }
        file = getGlobalLanguageFile();
        log.debug("Try to load global language file from {}", file);
        if (file.exists() && file.isFile() && file.canRead()) {
            try {
                return readLanguageFile(file);
            } catch (Exception e) {
                log.info("Could not load global language file", e);
            }
        }
        log.debug("Use default language");
        return Language.GERMAN;
    }

    /**
     * Wraps I/O, cipher and XML failures. A malformed Base64 text instead throws
     * IllegalArgumentException directly, which loadApplicationLanguage also catches.
     */
    private Language readLanguageFile(File file) throws LanguageFileReaderException {
        String base64String;
        try {
            base64String = FileUtils.readFileToString(file);
        } catch (IOException e) {
            throw new LanguageFileReaderException("Could not open language file", e);
        }
        // The basic decoder accepts only Base64 characters, so the file must hold the text without
        // line breaks.
        byte[] bytes = Base64.getDecoder().decode(base64String);
        String xml;
        try {
            // RC4 is a stream cipher, so the same setup serves both directions and the output is
            // as long as the input. The bytes become text in the platform charset, matching the
            // writer's getBytes().
            Cipher rc4 = Cipher.getInstance(ENCRYPTION_CIPHER);
            rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ENCRYPTION_KEY, ENCRYPTION_CIPHER));
            xml = new String(rc4.doFinal(bytes));
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e) {
            throw new LanguageFileReaderException("Could not decrypt language file", e);
        }

        StringReader xmlReader = new StringReader(xml);
        LanguageSettings settings;
        try {
            JAXBContext ctx = JAXBContext.newInstance(LanguageSettings.class);
            Unmarshaller unmarshaller = ctx.createUnmarshaller();
            XMLInputFactory xif = XMLInputFactory.newFactory();
            // Stops the parser from resolving external entities or DTDs found in the decrypted
            // XML.
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader xsr = xif.createXMLStreamReader(xmlReader);
            settings = (LanguageSettings) unmarshaller.unmarshal(xsr);
        } catch (JAXBException | XMLStreamException e) {
            throw new LanguageFileReaderException("Could not parse language file", e);
        } finally {
            IOUtils.closeQuietly(xmlReader);
        }
        return Language.getByIsoCode(settings.getIsoCode());
    }

    public void writeApplicationLanguage(Language language) throws LanguageFileReaderException {
        // Null is stored as German, the same language loading falls back to.
        if (language == null) {
            language = Language.GERMAN;
        }
        String xml;
        try {
            LanguageSettings settings = new LanguageSettings();
            settings.setIsoCode(language.getIsoCode());
            JAXBContext ctx = JAXBContext.newInstance(LanguageSettings.class);
            Marshaller marshaller = ctx.createMarshaller();
            StringWriter xmlWriter = new StringWriter();
            marshaller.marshal(settings, xmlWriter);
            xml = xmlWriter.toString();
        } catch (JAXBException e) {
            throw new LanguageFileReaderException("Could not create language file", e);
        }
        byte[] bytes;
        try {
            Cipher rc4 = Cipher.getInstance(ENCRYPTION_CIPHER);
            rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ENCRYPTION_KEY, ENCRYPTION_CIPHER));
            bytes = rc4.doFinal(xml.getBytes());
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e) {
            throw new LanguageFileReaderException("Could not encrypt language file", e);
        }
        // encodeToString produces one line without breaks, which readLanguageFile's decoder
        // accepts.
        String base64String = Base64.getEncoder().encodeToString(bytes);
        try {
            // Overwrites the per-user file; commons-io creates missing parent directories.
            FileUtils.write(getUserLanguageFile(), base64String);
        } catch (IOException e) {
            throw new LanguageFileReaderException("Could not write language file", e);
        }
    }
}
