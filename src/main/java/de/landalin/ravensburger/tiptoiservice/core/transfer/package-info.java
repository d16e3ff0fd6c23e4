/**
 * Sets the default XML namespace for JAXB mappings in this package; QUALIFIED makes local elements
 * carry it too.
 */
@XmlSchema(namespace = "http://www.toyvendor.example/tiptoiservice/tiptoiservice.xsd", elementFormDefault = XmlNsForm.QUALIFIED)
package de.landalin.ravensburger.tiptoiservice.core.transfer;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
