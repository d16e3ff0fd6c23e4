/*
 * Runs one subscription cycle through the newsletter client and checks each answer. User id 42
 * starts unsubscribed, is subscribed after the email is registered, and is unsubscribed again
 * afterwards; id 43 never is. Querying by "42" after subscribing by email relies on the server
 * linking that email to id 42.
 */
package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de._3m5.ravensburger.crm.CRMException;
import de._3m5.ravensburger.crm.CRMService;
import de._3m5.ravensburger.crm.model.CRMNewsletterService;

import java.util.Date;

import flex.messaging.io.amf.ASObject;

import org.junit.jupiter.api.Test;

/**
 * Job 19: subscribe, isSubscribed and unsubscribe of the newsletter against the CRM stand-in.
 */
class NewsletterJobTest extends JobTestBase {

	@Test
	void subscribeAndUnsubscribe() throws Exception {
		CRMNewsletterService newsletter = new CRMNewsletterService(crm.getUrl());

		assertFalse(newsletter.isNewsletterSubscribed("tiptoi", "42"));
		assertTrue(newsletter.subscribeNewsletter("tiptoi", "anna@example.org", "Anna", "Beispiel", CRMService.Gender.FEMALE,
				"Hauptstr.", "1", "Ravensburg", "88212", "DE", new Date(0), true, new ASObject[0], "tiptoi Manager", false));
		// The async variant returns a future whose get() blocks for the answer; it must agree with
		// the synchronous call.
		assertTrue(newsletter.isNewsletterSubscribedAsync("tiptoi", "42").get());
		assertFalse(newsletter.isNewsletterSubscribed("tiptoi", "43"));
		assertTrue(newsletter.unsubscribeNewsletter("tiptoi", "anna@example.org"));
		assertFalse(newsletter.isNewsletterSubscribed("tiptoi", "42"));
		// A repeated unsubscribe answers false instead of throwing, whereas an empty email throws
		// with ERROR_GENERAL.
		assertFalse(newsletter.unsubscribeNewsletter("tiptoi", "anna@example.org"));
		assertEquals(CRMService.ResponseCode.ERROR_GENERAL, assertThrows(CRMException.class,
				() -> newsletter.unsubscribeNewsletter("tiptoi", "")).getResponseCode());
	}
}
