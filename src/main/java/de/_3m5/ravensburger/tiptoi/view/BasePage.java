/*
 * Abstract page view whose subclasses report whether they are product or management pages.
 */
package de._3m5.ravensburger.tiptoi.view;

abstract public class BasePage extends BaseView {
    abstract public boolean isProductPage();
    abstract public boolean isManagementPage();
}
