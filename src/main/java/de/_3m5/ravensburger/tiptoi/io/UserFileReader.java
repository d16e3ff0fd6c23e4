/*
 * Keeps the one logged-in user in a file in the app's private data directory: the User is
 * marshalled to XML with JAXB, encrypted with RC4 under a fixed built-in key and stored as Base64
 * text. Reading runs these steps in reverse order, and writing null deletes the file to mean
 * nobody is logged in. loadUser swallows every failure and returns null, while writeUser reports
 * failures as UserFileReaderException.
 */
package de._3m5.ravensburger.tiptoi.io;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.db.User;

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

public class UserFileReader {
    private static final Logger log = new LazyInstanceLogger(UserFileReader.class);

    private static final String USER_FILE_NAME = "user.dat";

    /**
     * RC4 is a stream cipher, so there is no padding and the ciphertext has the same length as the
     * XML; one key serves both directions.
     */
    private static final String ENCRYPTION_CIPHER = "RC4";

    // key placeholder
    private static final byte[] ENCRYPTION_KEY = new byte[]{
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
    };


    /**
     * Protected, so a subclass can override where the file lives.
     */
    protected File getUserFile() {
        return new File(OSAbstractionLayer.getInstance().getPrivateAppDataPath(), USER_FILE_NAME);
    }

    public User loadUser() {
        File file = getUserFile();
        log.debug("Try to load user from {}", file);

        // A missing file, a directory or an unreadable file all count as no user. Any exception
        // from reading, including runtime ones such as a Base64 decoding error, is logged and also
        // ends in null.
        if (file.exists() && file.isFile() && file.canRead()) {
            try {
                return readUserFile(file);
            } catch (Exception e) {
                log.info("Could not load user file", e);
            }
        }

        log.debug("No user logged in");
        return null;
    }

    private User readUserFile(File file) throws UserFileReaderException {
        String base64String;
        try {
            base64String = FileUtils.readFileToString(file);
        } catch (IOException e) {
            throw new UserFileReaderException("Could not open user file", e);
        }

        // The decoder throws IllegalArgumentException on invalid Base64; this is not wrapped here
        // but is caught by loadUser.
        byte[] bytes = Base64.getDecoder().decode(base64String);

        String xml;
        try {
            Cipher rc4 = Cipher.getInstance(ENCRYPTION_CIPHER);
            rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ENCRYPTION_KEY, ENCRYPTION_CIPHER));
            // The decrypted bytes become text in the platform default charset, matching the
            // getBytes call in writeUser, so both sides must run with the same default.
            xml = new String(rc4.doFinal(bytes));
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e) {
            throw new UserFileReaderException("Could not decrypt user file", e);
        }

        StringReader xmlReader = new StringReader(xml);
        User user;
        try {
            JAXBContext ctx = JAXBContext.newInstance(User.class);
            Unmarshaller unmarshaller = ctx.createUnmarshaller();

            // DTD support and external entities are turned off, so the decrypted XML cannot pull
            // in outside content while it is unmarshalled.
            XMLInputFactory xif = XMLInputFactory.newFactory();
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xsr = xif.createXMLStreamReader(xmlReader);

            user = (User) unmarshaller.unmarshal(xsr);
        } catch (JAXBException | XMLStreamException e) {
            throw new UserFileReaderException("Could not parse user file", e);
        } finally {
            // The reader is closed on success and failure alike; closeQuietly ignores any error
            // from closing.
            IOUtils.closeQuietly(xmlReader);
        }

        return user;
    }

    public void writeUser(User user) throws UserFileReaderException {
        File userFile = getUserFile();
        // A null user deletes an existing file and returns without writing; the result of delete
        // is not checked.
        if (user == null) {
            if (userFile.exists() && userFile.isFile()) {
                userFile.delete();
            }
            return;
        }

        String xml;
        try {
            JAXBContext ctx = JAXBContext.newInstance(User.class);
            Marshaller marshaller = ctx.createMarshaller();
            StringWriter xmlWriter = new StringWriter();
            marshaller.marshal(user, xmlWriter);
            xml = xmlWriter.toString();
        } catch (JAXBException e) {
            throw new UserFileReaderException("Could not create user file", e);
        }

        byte[] bytes;
        try {
            Cipher rc4 = Cipher.getInstance(ENCRYPTION_CIPHER);
            // A new cipher initialised with the same key starts its keystream from the beginning,
            // which is what lets readUserFile decrypt the output with a cipher set up the same
            // way.
            rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ENCRYPTION_KEY, ENCRYPTION_CIPHER));
            bytes = rc4.doFinal(xml.getBytes());
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e) {
            throw new UserFileReaderException("Could not encrypt user file", e);
        }

        String base64String = Base64.getEncoder().encodeToString(bytes);
        try {
            // FileUtils.write replaces any existing content rather than appending, using the
            // default charset; the Base64 text is plain ASCII.
            FileUtils.write(userFile, base64String);
        } catch (IOException e) {
            throw new UserFileReaderException("Could not write user file", e);
        }
    }
}
