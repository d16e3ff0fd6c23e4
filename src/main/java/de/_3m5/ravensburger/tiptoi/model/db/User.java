/*
 * Holds a CRM user's identity and postal address as a JAXB-bound object. With field access, each
 * annotated field maps to one child element of the user root element. The setters fill the object
 * before it is marshalled, and the getters read it after unmarshalling. Gender and birthday go
 * through their own adapters instead of JAXB's default conversion.
 */
package de._3m5.ravensburger.tiptoi.model.db;

import de._3m5.ravensburger.crm.CRMService;
import de._3m5.ravensburger.tiptoi.model.db.adapter.BirthdayAdapter;
import de._3m5.ravensburger.tiptoi.model.db.adapter.GenderAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The logged in CRM user, stored in user.dat.
 */
@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
public class User {

  /**
   * A primitive, so an unmarshalled document with no id element leaves it at 0 rather than null.
   */
  @XmlElement(name = "id")
  private int id;

  @XmlElement(name = "login")
  private String login;

  @XmlElement(name = "email")
  private String email;

  @XmlElement(name = "firstName")
  private String firstName;

  @XmlElement(name = "lastName")
  private String lastName;

  /**
   * Written and read as whatever text GenderAdapter produces for the CRM service's gender enum,
   * not in JAXB's default enum form.
   */
  @XmlElement(name = "gender")
  @XmlJavaTypeAdapter(GenderAdapter.class)
  private CRMService.Gender gender;

  /**
   * BirthdayAdapter sets the date's XML text form, both when writing and when reading.
   */
  @XmlElement(name = "birthday")
  @XmlJavaTypeAdapter(BirthdayAdapter.class)
  private Date birthday;

  @XmlElement(name = "street")
  private String street;

  @XmlElement(name = "streetNr")
  private String streetNr;

  @XmlElement(name = "zipCode")
  private String zipCode;

  @XmlElement(name = "city")
  private String city;

  @XmlElement(name = "country")
  private String country;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setGender(CRMService.Gender gender) {
    this.gender = gender;
  }

  public void setStreet(String street) {
    this.street = street;
  }

  public void setStreetNr(String streetNr) {
    this.streetNr = streetNr;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setCountry(String country) {
    this.country = country;
  }

}
