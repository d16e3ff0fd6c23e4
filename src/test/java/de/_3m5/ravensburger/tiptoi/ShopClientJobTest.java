/*
 * Exercises the three shop client services in one sequence, and each step depends on the state the
 * previous one left. A pen is created, renamed and deactivated. A file instance is created and
 * deleted. A licence is created, bound to the pen, checked in the key file and deleted. The last
 * block checks that each server error reaches the caller as its specific exception type.
 */
package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.landalin.ravensburger.tiptoiservice.client.service.TiptoiAudioContentLicenseClientService;
import de.landalin.ravensburger.tiptoiservice.client.service.TiptoiPenClientService;
import de.landalin.ravensburger.tiptoiservice.client.service.TiptoiPenFileInstanceClientService;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiAudioContentLicenseType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenFileInstanceType;
import de.landalin.ravensburger.tiptoiservice.exceptions.AuthenticationException;
import de.landalin.ravensburger.tiptoiservice.exceptions.DifferentTiptoiPenOwnerException;
import de.landalin.ravensburger.tiptoiservice.exceptions.DuplicatePenException;
import de.landalin.ravensburger.tiptoiservice.exceptions.NotFoundException;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Job 18: every call of the shop client services answers from the shop stand-in; its errors arrive as their exceptions.
 */
class ShopClientJobTest extends JobTestBase {

	@Test
	void clientCallsAndTheirErrors() throws Exception {
		TiptoiPenClientService pens = new TiptoiPenClientService(shop.getUrl());
		TiptoiPenFileInstanceClientService files = new TiptoiPenFileInstanceClientService(shop.getUrl());
		TiptoiAudioContentLicenseClientService licences = new TiptoiAudioContentLicenseClientService(shop.getUrl());

		assertEquals(42L, pens.createTiptoiPen("0001", "Annas Stift", 42L).getCrmUserId());
		assertEquals("Annas Stift", pens.getTiptoiPen("0001").getDisplayName());
		assertEquals("Neu", pens.updateTiptoiPen("0001", "Neu", 42L).getDisplayName());
		// After deactivation the one-argument owner query lists nothing, while the overload called
		// with false still returns the pen.
		pens.setTiptoiPenActive("0001", false);
		assertTrue(pens.getTiptoiPensOwnedByUser(42).getPens().isEmpty());
		assertEquals("0001", pens.getTiptoiPensOwnedByUser(42, false).getPens().get(0).getSerialNumber());

		TiptoiPenFileInstanceType file = files.createPenFileInstance("Die_kleine_Raupe.rav", "0001");
		assertEquals("Die_kleine_Raupe.rav", files.getPenFileInstance(file.getId()).getFilename());
		assertEquals(1, files.getTiptoiPenFileInstances("0001").getElemts().size());
		files.deletePenFileInstance(file.getId());
		assertTrue(files.getTiptoiPenFileInstances("0001").getElemts().isEmpty());

		// Licence for product 1001 and user 42, created with a null serial, so it starts bound to
		// no pen.
		TiptoiAudioContentLicenseType licence = licences.createAudioContentLicense(1001, 42, null);
		assertNull(licences.getAudioContentLicense(licence.getId()).getTiptoiPenSerialNumber());
		assertEquals("0001", licences.updateAudioContentLicense(licence.getId(), 1001, 42, "0001").getTiptoiPenSerialNumber());
		assertEquals(1, licences.getAudioContentLicensesOnPen("0001").getElemts().size());
		assertEquals(1, licences.getAudioContentLicensesOfUser(42).getElemts().size());
		// With the second argument true, the same user's single licence is not listed.
		assertTrue(licences.getAudioContentLicensesOfUser(42, true).getElemts().isEmpty());
		// The key file holds a header line "TIPTOI-KEY " plus the serial, then a line with the
		// licence id and product id, each ended by "\n" in ASCII; e.g. licence id 7 gives
		// "TIPTOI-KEY 0001\n7 1001\n".
		assertArrayEquals(("TIPTOI-KEY 0001\n" + licence.getId() + " 1001\n").getBytes(StandardCharsets.US_ASCII),
				pens.getTiptoiPenKeyFile("0001"));
		licences.deleteAudioContentLicense(licence.getId());
		assertTrue(licences.getAudioContentLicensesOfUser(42).getElemts().isEmpty());

		assertThrows(NotFoundException.class, () -> pens.getTiptoiPen("0002"));
		// The instance was already deleted above, so deleting it again hits a missing object.
		assertThrows(NotFoundException.class, () -> files.deletePenFileInstance(file.getId()));
		// Serial "0001" already exists; the next call then tries to change its owner from 42 to
		// 43.
		assertThrows(DuplicatePenException.class, () -> pens.createTiptoiPen("0001", null, 43L));
		assertThrows(DifferentTiptoiPenOwnerException.class, () -> pens.updateTiptoiPen("0001", null, 43L));
		// Same URL but a client built with credentials the server rejects.
		assertThrows(AuthenticationException.class, () -> new TiptoiPenClientService(shop.getUrl(), "anna", "wrong").getTiptoiPen("0001"));
	}
}
