/*
 * Plain data holder that CRMUserService.loginUser fills field by field from the login answer map.
 * String fields stay null where the answer has no value, while userId and gender fall back to 0
 * because toInt maps null and blank values to 0. Gender is kept as the raw server code and turned
 * into CRMService.Gender only when getGenderAsEnum is called.
 */
package de._3m5.ravensburger.crm.model;

import de._3m5.ravensburger.crm.CRMService;

/**
 * The user data the CRM answers on login.
 */
public class UserInfo {

	/**
	 * 0 when the login answer has no userId.
	 */
	private int userId;
	private String login;
	private String email;
	private String firstName;
	private String lastName;
	/**
	 * Raw server code: 1 is MALE and 2 is FEMALE; 0 means the answer had none.
	 */
	private int gender;
	private String street;
	private String number;
	private String zip;
	private String city;
	private String country;

	public int getUserId() {
		return userId;
	}

	public void setUserId(final int userId) {
		this.userId = userId;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(final String login) {
		this.login = login;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Sets the gender as the CRM sends it ({@link CRMService.Gender#getServerCode()}).
	 */
	public void setGender(final int gender) {
		this.gender = gender;
	}

	/**
	 * Returns the gender, or null if the CRM sent none or an unknown code.
	 */
	public CRMService.Gender getGenderAsEnum() {
		// Linear scan over the enum constants: a stored 2 matches FEMALE, while 0 or an unknown
		// code such as 3 matches none and falls through to null.
		for (CRMService.Gender value : CRMService.Gender.values()) {
			if (value.getServerCode() == gender) {
				return value;
			}
		}
		return null;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(final String street) {
		this.street = street;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(final String number) {
		this.number = number;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(final String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(final String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(final String country) {
		this.country = country;
	}

}
