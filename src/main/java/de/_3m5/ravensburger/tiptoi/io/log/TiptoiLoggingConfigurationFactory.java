package de._3m5.ravensburger.tiptoi.io.log;

import java.net.URI;

import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Order;
import org.apache.logging.log4j.core.config.plugins.Plugin;

/**
 * Used to force Log4J2 to not look for an appropriate XML file for configuration.<br><br>
 * All returned configurations are an instance of {@link TiptoiLoggingConfiguration}, which is
 * created with respect to the debugging flag.
 * 
 */
@Plugin(name = "TiptoiLoggingConfigurationFactory", category = ConfigurationFactory.CATEGORY)
@Order(1)
public class TiptoiLoggingConfigurationFactory extends ConfigurationFactory {

    /**
     * Fixed at construction, so all configurations from one factory share the same mode.
     */
    private final boolean debugMode; 

    /**
     * Default constructor, creates a configuration for release/non debug mode.
     */
    public TiptoiLoggingConfigurationFactory() {
        this.debugMode = false;
    }

    /**
     * Constructor to provide the debugging state.<br>
     * Causes all returned configurations to be created according to the mode.
     * 
     * @param isDebugMode
     *            state of debugging<br>
     */
    public TiptoiLoggingConfigurationFactory(boolean isDebugMode) {
    	this.debugMode = isDebugMode;
    }
    
    @Override
    protected String[] getSupportedTypes() {
        // No file types are declared, since every configuration is built in code rather than
        // parsed from a file.
        return null;
    }

    @Override
    public Configuration getConfiguration(ConfigurationSource configurationSource) {
        // The source, name, URI and class loader are ignored, so every call returns a new
        // configuration based only on the debugging flag.
        return new TiptoiLoggingConfiguration(this.debugMode);
    }

    @Override
    public Configuration getConfiguration(String name, URI uri) {
        return new TiptoiLoggingConfiguration(this.debugMode);
    }

    @Override
    public Configuration getConfiguration(String name, URI uri, ClassLoader classLoader) {
        return new TiptoiLoggingConfiguration(this.debugMode);
    }
}
