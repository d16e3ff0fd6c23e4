/*
 * Holds boolean switches that callers set through setters, and builds the product database address
 * from one of them. Only intServer is read inside this class; the other flags are just stored for
 * callers.
 */
package de._3m5.ravensburger.tiptoi.model;

/**
 * Holds application configuration.
 */
public class ApplicationConfiguration {

    private boolean debugMode;

    private boolean intServer;

    private boolean amfIntServer;

    private boolean shopIntServer;

    /**
     * Returns product database url for given language.
     *
     * @param language Language
     * @return URL string
     */
    public String getProductDatabaseUrl(Language language) {

        StringBuilder sb = new StringBuilder();

        // When the system property is set, it replaces the base address entirely. Otherwise
        // intServer picks between the two built-in hosts.
        sb.append(System.getProperty("tiptoi.catalog.url", intServer ? "http://int.catalog.example" : "http://static.catalog.example"));
        sb.append("/db/tiptoi3_");
        // The language and its ISO code must be non-null. An ISO code of "DE" yields the suffix
        // "/db/tiptoi3_de.xml".
        sb.append(language.getIsoCode().toLowerCase());
        sb.append(".xml");

        return sb.toString();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isIntServer() {
        return intServer;
    }

    public void setIntServer(boolean intServer) {
        this.intServer = intServer;
    }

    public boolean isAmfIntServer() {
        return amfIntServer;
    }

    public void setAmfIntServer(boolean amfIntServer) {
        this.amfIntServer = amfIntServer;
    }

    public boolean isShopIntServer() {
        return shopIntServer;
    }

    public void setShopIntServer(boolean shopIntServer) {
        this.shopIntServer = shopIntServer;
    }
}
