/*
 * Builds a failing response XML whose error has a chosen xsi:type, unmarshals it with JAXB from
 * the transfer package and passes the error to the mapper. The test checks the exact exception
 * class returned for each type. Types without a mapping, such as the invalid serial error, come
 * back as the generic TiptoiServiceException carrying the message.
 */
package de.landalin.ravensburger.tiptoiservice.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.landalin.ravensburger.tiptoiservice.core.transfer.Response;
import de.landalin.ravensburger.tiptoiservice.exceptions.AuthenticationException;
import de.landalin.ravensburger.tiptoiservice.exceptions.DifferentTiptoiPenOwnerException;
import de.landalin.ravensburger.tiptoiservice.exceptions.DuplicatePenException;
import de.landalin.ravensburger.tiptoiservice.exceptions.NotFoundException;
import de.landalin.ravensburger.tiptoiservice.exceptions.TiptoiServiceException;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

/**
 * Each error of a shop response becomes its own exception; any other error the generic one.
 */
class ExceptionMapperTest {

	/**
	 * type selects the JAXB error subclass through xsi:type, and fields supplies that subclass's
	 * child elements; the namespace must be the one the transfer classes are bound to.
	 */
	private static TiptoiServiceException map(String type, String fields) throws Exception {
		String xml = "<response xmlns=\"http://www.toyvendor.example/tiptoiservice/tiptoiservice.xsd\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><success>false</success>"
				+ "<error xsi:type=\"" + type + "\"><message>failed</message>" + fields + "</error></response>";
		Response response = (Response) JAXBContext.newInstance("de.landalin.ravensburger.tiptoiservice.core.transfer")
				.createUnmarshaller().unmarshal(new StringReader(xml));
		// Confirms that the fixture parsed as a failed response before mapping it.
		assertFalse(response.isSuccess());
		return new ExceptionMapper().errorToException(response.getError());
	}

	@Test
	void mapsEachErrorTypeToItsException() throws Exception {
		assertEquals(NotFoundException.class, map("NotFoundErrorType", "<objectType>TiptoiPen</objectType><id>1</id>").getClass());
		assertEquals(DuplicatePenException.class, map("DuplicatePenErrorType", "<serialNumber>1</serialNumber>").getClass());
		assertEquals(DifferentTiptoiPenOwnerException.class,
				map("DifferentTiptoiPenOwnerErrorType", "<serialNumber>1</serialNumber><crmUserId>43</crmUserId>").getClass());
		assertEquals(AuthenticationException.class, map("AuthenticationErrorType", "").getClass());
		// Compares exact classes rather than instanceof, so a mapped subclass here would fail the
		// test.
		assertEquals(TiptoiServiceException.class, map("InvalidSerialNumberErrorType", "<serialNumber>x</serialNumber>").getClass());
		TiptoiServiceException generic = map("ErrorType", "");
		assertEquals(TiptoiServiceException.class, generic.getClass());
		// The message is taken from the <message> element of the error.
		assertEquals("failed", generic.getMessage());
	}
}
