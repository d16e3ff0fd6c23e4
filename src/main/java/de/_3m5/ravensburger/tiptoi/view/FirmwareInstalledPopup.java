/*
 * Popup with no behaviour beyond what BasePopup and BaseView provide.
 */
package de._3m5.ravensburger.tiptoi.view;

public class FirmwareInstalledPopup extends BasePopup {
}
