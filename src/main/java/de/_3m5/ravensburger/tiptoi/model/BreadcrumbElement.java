package de._3m5.ravensburger.tiptoi.model;

/**
 * Breadcrumb element definition for breadcrumb controller.
 */
public class BreadcrumbElement {

    private final String label;
    private final BreadcrumbElementCallback callback;

    public BreadcrumbElement(String label, BreadcrumbElementCallback callback) {
        this.label = label;
        this.callback = callback;
    }

    public String getLabel() {
        return label;
    }

    public BreadcrumbElementCallback getCallback() {
        return callback;
    }

    /**
     * Callback to be notified when user clicks on the breadcrumb element.
     */
    @FunctionalInterface
    public interface BreadcrumbElementCallback {

        /**
         * Is called when user clicks on the breadcrumb element.
         *
         * @param element Breadcrumb element user clicked on.
         */
        public void onBreadcrumbElementClicked(BreadcrumbElement element);
    }
}
