/*
 * Wraps three remote newsletter operations (subscribe, unsubscribe and a subscription check) as
 * pairs of blocking and Future-returning methods. Each method passes a fixed remote method name,
 * the expected result type Boolean.class and its arguments in positional order to the inherited
 * call or callAsync. The blocking forms unbox the Boolean result, while the async forms return the
 * Future as is.
 */
package de._3m5.ravensburger.crm.model;

import de._3m5.ravensburger.crm.CRMException;
import de._3m5.ravensburger.crm.CRMService;

import flex.messaging.io.amf.ASObject;

import java.util.Date;
import java.util.concurrent.Future;

public class CRMNewsletterService extends CRMService {

	/**
	 * Each remote method name is shared by the blocking and the async variant of one operation.
	 */
	private static final String METHOD_SUBSCRIBE_NEWSLETTER = "CrmNewsletterService.subscribe";
	private static final String METHOD_UNSUBSCRIBE_NEWSLETTER = "CrmNewsletterService.unsubscribe";
	private static final String METHOD_IS_SUBSCRIBED_NEWSLETTER = "CrmNewsletterService.isSubscribed";

	/**
	 * The URL goes straight to the superclass, and this class keeps no state of its own.
	 */
	public CRMNewsletterService(final String serviceUrl) {
		super(serviceUrl);
	}

	/**
	 * Subscribes the given user data to the given newsletter.
	 */
	public boolean subscribeNewsletter(final String newsletter, final String email, final String firstName,
			final String lastName, final CRMService.Gender gender, final String street, final String streetNr,
			final String city, final String zipCode, final String country, final Date birthday, final Boolean moreInfos,
			final ASObject[] profileData, final String origin, final Boolean useDoubleOptIn)
			throws CRMException {
		// Argument order is positional and must match the remote subscribe signature. A null
		// gender is sent as null instead of a server code, and the birthday is passed through
		// formatDate first.
		return call(METHOD_SUBSCRIBE_NEWSLETTER, Boolean.class, newsletter, email, firstName, lastName,
				gender != null ? Integer.valueOf(gender.getServerCode()) : null, street, streetNr, city, zipCode, country,
				formatDate(birthday),
				moreInfos, profileData, origin, useDoubleOptIn).booleanValue();
	}

	/**
	 * Subscribes the given user data to the given newsletter.
	 */
	public Future<Boolean> subscribeNewsletterAsync(final String newsletter, final String email,
			final String firstName, final String lastName, final CRMService.Gender gender, final String street,
			final String streetNr, final String city, final String zipCode, final String country, final Date birthday,
			final Boolean moreInfos, final ASObject[] profileData, final String origin,
			final Boolean useDoubleOptIn) {
		// Builds the same argument list as subscribeNewsletter, so any change to order or
		// conversions must be made in both methods.
		return callAsync(METHOD_SUBSCRIBE_NEWSLETTER, Boolean.class, newsletter, email, firstName, lastName,
				gender != null ? Integer.valueOf(gender.getServerCode()) : null, street, streetNr, city, zipCode, country,
				formatDate(birthday), moreInfos, profileData,
				origin, useDoubleOptIn);
	}

	/**
	 * Unsubscribes the given email from the given newsletter.
	 */
	public boolean unsubscribeNewsletter(final String newsletter, final String email) throws CRMException {
		// Identifies the subscriber by email, whereas the subscription check takes a user ID.
		return call(METHOD_UNSUBSCRIBE_NEWSLETTER, Boolean.class, newsletter, email).booleanValue();
	}

	/**
	 * Unsubscribes the given email from the given newsletter.
	 */
	public Future<Boolean> unsubscribeNewsletterAsync(final String newsletter, final String email) {
		// Returns without waiting, and the caller reads the result from the Future.
		return callAsync(METHOD_UNSUBSCRIBE_NEWSLETTER, Boolean.class, newsletter, email);
	}

	/**
	 * Returns true, if the given user ID is subscribed to the given newsletter.
	 */
	public boolean isNewsletterSubscribed(final String newsletter, final String userId) throws CRMException {
		return call(METHOD_IS_SUBSCRIBED_NEWSLETTER, Boolean.class, newsletter, userId).booleanValue();
	}

	/**
	 * Returns true, if the given user ID is subscribed to the given newsletter.
	 */
	public Future<Boolean> isNewsletterSubscribedAsync(final String newsletter, final String userId) {
		return callAsync(METHOD_IS_SUBSCRIBED_NEWSLETTER, Boolean.class, newsletter, userId);
	}

}
