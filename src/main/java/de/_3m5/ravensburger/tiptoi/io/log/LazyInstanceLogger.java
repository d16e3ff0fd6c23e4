/*
 * Defers creating a log4j Logger until the wrapper is first used, then forwards each Logger call
 * to that one underlying instance. The only shared state is the instance field, which getInstance
 * fills once under this object's monitor and which every delegating method reads through it. No
 * call order is needed. Whichever method runs first creates the logger, including level checks
 * such as isDebugEnabled or getName, so constructing a wrapper never touches LogManager. Arguments
 * and return values pass through unchanged, so callers use the wrapper exactly as the Logger it
 * stands for.
 */
package de._3m5.ravensburger.tiptoi.io.log;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.MessageFactory;

/**
 * Logger wrapper that delays the initialization of log4j.<br>
 * This wrapper obtains an instance of a logger only when the first log event occurs.<br>
 * Usage:<br>
 * Logger xyz = ...;<br>
 * must be defined as <br>
 * Logger xyz = new LazyInstanceLogger(Classname.class);<br>
 * The xyz.<log-method> calls argument(s)  will be unchanged.<br>
 *
 */
public class LazyInstanceLogger implements Logger {
    /**
     * Category handed to LogManager on first use. It is not checked here, so a null value only
     * reaches LogManager when the first delegated call runs getInstance.
     */
    private final Class<?> logCategoryClass;
    /**
     * Stays null until getInstance succeeds and is never reset afterwards, so once it is set every
     * later call reuses the same logger.
     */
    private Logger instance = null;

    /**
     * Create the logger instance.<br>
     * @param logCategoryClass The {@link Class} for which to get the logger
     */
    public LazyInstanceLogger(Class<?> logCategoryClass) {
        // Only the class is stored and no log4j lookup happens here, so log4j stays untouched
        // until one of the Logger methods is called.
        this.logCategoryClass = logCategoryClass;
    }

    /**
     * Returns the underlying logger, creating it on the first call. Every call enters the
     * synchronized block, so two threads arriving together cannot both store a logger; the second
     * one finds the field already set. If LogManager.getLogger throws, the field stays null and
     * the exception propagates out of the logging call, so the next call tries again.
     */
    private Logger getInstance() {
        // Locks on the wrapper object itself, so every delegated call, not just the first, takes
        // this monitor, as does any other code that synchronizes on the same wrapper.
        synchronized (this) {
            if (this.instance == null) {
                this.instance = LogManager.getLogger(logCategoryClass);
            }
        }
        // Read after leaving the lock. Because the field only ever changes from null to a logger,
        // the value this thread saw or wrote inside the block is the one returned.
        return this.instance;
    }

    /*
     * Delegate pattern methods below
     */
    @Override
    public void catching(Level level, Throwable t) {
        // Like every method below, this first calls getInstance, so the first call of any kind
        // creates the log4j logger; the level and throwable are handed on as given.
        getInstance().catching(level, t);
    }

    @Override
    public void catching(Throwable t) {
        getInstance().catching(t);
    }

    @Override
    public void debug(Marker marker, Message msg) {
        // The marker is forwarded unchanged, so any marker-based filtering in the log4j
        // configuration sees the same marker it would with a directly obtained logger.
        getInstance().debug(marker, msg);
    }

    @Override
    public void debug(Marker marker, Message msg, Throwable t) {
        getInstance().debug(marker, msg, t);
    }

    @Override
    public void debug(Marker marker, Object message) {
        getInstance().debug(marker, message);
    }

    @Override
    public void debug(Marker marker, Object message, Throwable t) {
        getInstance().debug(marker, message, t);
    }

    @Override
    public void debug(Marker marker, String message) {
        getInstance().debug(marker, message);
    }

    @Override
    public void debug(Marker marker, String message, Object... params) {
        // The params array is passed on as the array itself rather than wrapped again, so a call
        // like debug(marker, "a={} b={}", 1, 2) reaches the underlying logger with params [1, 2]
        // and its placeholders are filled there.
        getInstance().debug(marker, message, params);
    }

    @Override
    public void debug(Marker marker, String message, Throwable t) {
        getInstance().debug(marker, message, t);
    }

    @Override
    public void debug(Message msg) {
        getInstance().debug(msg);
    }

    @Override
    public void debug(Message msg, Throwable t) {
        getInstance().debug(msg, t);
    }

    @Override
    public void debug(Object message) {
        getInstance().debug(message);
    }

    @Override
    public void debug(Object message, Throwable t) {
        getInstance().debug(message, t);
    }

    @Override
    public void debug(String message) {
        getInstance().debug(message);
    }

    @Override
    public void debug(String message, Object... params) {
        // Same varargs forwarding without a marker. The caller still evaluates the arguments
        // before this method runs, and no formatting happens in this class.
        getInstance().debug(message, params);
    }

    @Override
    public void debug(String message, Throwable t) {
        getInstance().debug(message, t);
    }

    @Override
    public void entry() {
        getInstance().entry();
    }

    @Override
    public void entry(Object... params) {
        // params is forwarded as the same array, so entry(a, b) arrives at the underlying logger
        // as the two values a and b.
        getInstance().entry(params);
    }

    @Override
    public void error(Marker marker, Message msg) {
        getInstance().error(marker, msg);
    }

    @Override
    public void error(Marker marker, Message msg, Throwable t) {
        // Marker, message and throwable all go through in their original order; the wrapper adds
        // nothing to the event.
        getInstance().error(marker, msg, t);
    }

    @Override
    public void error(Marker marker, Object message) {
        getInstance().error(marker, message);
    }

    @Override
    public void error(Marker marker, Object message, Throwable t) {
        getInstance().error(marker, message, t);
    }

    @Override
    public void error(Marker marker, String message) {
        getInstance().error(marker, message);
    }

    @Override
    public void error(Marker marker, String message, Object... params) {
        getInstance().error(marker, message, params);
    }

    @Override
    public void error(Marker marker, String message, Throwable t) {
        getInstance().error(marker, message, t);
    }

    @Override
    public void error(Message msg) {
        getInstance().error(msg);
    }

    @Override
    public void error(Message msg, Throwable t) {
        getInstance().error(msg, t);
    }

    @Override
    public void error(Object message) {
        getInstance().error(message);
    }

    @Override
    public void error(Object message, Throwable t) {
        getInstance().error(message, t);
    }

    @Override
    public void error(String message) {
        getInstance().error(message);
    }

    @Override
    public void error(String message, Object... params) {
        getInstance().error(message, params);
    }

    @Override
    public void error(String message, Throwable t) {
        getInstance().error(message, t);
    }

    @Override
    public void exit() {
        // Creates the logger on first use like any other method, even though it carries no message
        // of its own.
        getInstance().exit();
    }

    @Override
    public <R> R exit(R result) {
        // Returns whatever the underlying logger returns, which lets callers write return
        // log.exit(value) and keep the value flowing out of their method.
        return getInstance().exit(result);
    }

    @Override
    public void fatal(Marker marker, Message msg) {
        getInstance().fatal(marker, msg);
    }

    @Override
    public void fatal(Marker marker, Message msg, Throwable t) {
        getInstance().fatal(marker, msg, t);
    }

    @Override
    public void fatal(Marker marker, Object message) {
        getInstance().fatal(marker, message);
    }

    @Override
    public void fatal(Marker marker, Object message, Throwable t) {
        getInstance().fatal(marker, message, t);
    }

    @Override
    public void fatal(Marker marker, String message) {
        getInstance().fatal(marker, message);
    }

    @Override
    public void fatal(Marker marker, String message, Object... params) {
        getInstance().fatal(marker, message, params);
    }

    @Override
    public void fatal(Marker marker, String message, Throwable t) {
        getInstance().fatal(marker, message, t);
    }

    @Override
    public void fatal(Message msg) {
        getInstance().fatal(msg);
    }

    @Override
    public void fatal(Message msg, Throwable t) {
        getInstance().fatal(msg, t);
    }

    @Override
    public void fatal(Object message) {
        getInstance().fatal(message);
    }

    @Override
    public void fatal(Object message, Throwable t) {
        getInstance().fatal(message, t);
    }

    @Override
    public void fatal(String message) {
        getInstance().fatal(message);
    }

    @Override
    public void fatal(String message, Object... params) {
        getInstance().fatal(message, params);
    }

    @Override
    public void fatal(String message, Throwable t) {
        getInstance().fatal(message, t);
    }

    @Override
    public Level getLevel() {
        // Even this query creates the logger on first use, so asking a fresh wrapper for its level
        // triggers the same LogManager lookup as logging would.
        return getInstance().getLevel();
    }

    @Override
    public MessageFactory getMessageFactory() {
        return getInstance().getMessageFactory();
    }

    @Override
    public String getName() {
        // The name comes from the created logger, not from logCategoryClass directly, so it is
        // whatever name LogManager gives the logger for that class.
        return getInstance().getName();
    }

    @Override
    public void info(Marker marker, Message msg) {
        getInstance().info(marker, msg);
    }

    @Override
    public void info(Marker marker, Message msg, Throwable t) {
        getInstance().info(marker, msg, t);
    }

    @Override
    public void info(Marker marker, Object message) {
        getInstance().info(marker, message);
    }

    @Override
    public void info(Marker marker, Object message, Throwable t) {
        getInstance().info(marker, message, t);
    }

    @Override
    public void info(Marker marker, String message) {
        getInstance().info(marker, message);
    }

    @Override
    public void info(Marker marker, String message, Object... params) {
        getInstance().info(marker, message, params);
    }

    @Override
    public void info(Marker marker, String message, Throwable t) {
        getInstance().info(marker, message, t);
    }

    @Override
    public void info(Message msg) {
        getInstance().info(msg);
    }

    @Override
    public void info(Message msg, Throwable t) {
        getInstance().info(msg, t);
    }

    @Override
    public void info(Object message) {
        getInstance().info(message);
    }

    @Override
    public void info(Object message, Throwable t) {
        getInstance().info(message, t);
    }

    @Override
    public void info(String message) {
        getInstance().info(message);
    }

    @Override
    public void info(String message, Object... params) {
        getInstance().info(message, params);
    }

    @Override
    public void info(String message, Throwable t) {
        getInstance().info(message, t);
    }

    @Override
    public boolean isDebugEnabled() {
        // Guard checks such as this one also go through getInstance. Code that only calls
        // isDebugEnabled before skipping a message therefore still initializes the logger and
        // takes the lock on each call.
        return getInstance().isDebugEnabled();
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return getInstance().isDebugEnabled(marker);
    }

    @Override
    public boolean isEnabled(Level level) {
        // The level is passed on as given, and the answer comes entirely from the underlying
        // logger's configuration.
        return getInstance().isEnabled(level);
    }

    @Override
    public boolean isEnabled(Level level, Marker marker) {
        return getInstance().isEnabled(level, marker);
    }

    @Override
    public boolean isErrorEnabled() {
        return getInstance().isErrorEnabled();
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return getInstance().isErrorEnabled(marker);
    }

    @Override
    public boolean isFatalEnabled() {
        return getInstance().isFatalEnabled();
    }

    @Override
    public boolean isFatalEnabled(Marker marker) {
        return getInstance().isFatalEnabled(marker);
    }

    @Override
    public boolean isInfoEnabled() {
        return getInstance().isInfoEnabled();
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return getInstance().isInfoEnabled(marker);
    }

    @Override
    public boolean isTraceEnabled() {
        return getInstance().isTraceEnabled();
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        return getInstance().isTraceEnabled(marker);
    }

    @Override
    public boolean isWarnEnabled() {
        return getInstance().isWarnEnabled();
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return getInstance().isWarnEnabled(marker);
    }

    @Override
    public void log(Level level, Marker marker, Message msg) {
        // The generic log methods take the level as an argument, so one call site can choose the
        // level at run time; here the level, marker and message all go through untouched.
        getInstance().log(level, marker, msg);
    }

    @Override
    public void log(Level level, Marker marker, Message msg, Throwable t) {
        getInstance().log(level, marker, msg, t);
    }

    @Override
    public void log(Level level, Marker marker, Object message) {
        getInstance().log(level, marker, message);
    }

    @Override
    public void log(Level level, Marker marker, Object message, Throwable t) {
        getInstance().log(level, marker, message, t);
    }

    @Override
    public void log(Level level, Marker marker, String message) {
        getInstance().log(level, marker, message);
    }

    @Override
    public void log(Level level, Marker marker, String message, Object... params) {
        getInstance().log(level, marker, message, params);
    }

    @Override
    public void log(Level level, Marker marker, String message, Throwable t) {
        getInstance().log(level, marker, message, t);
    }

    @Override
    public void log(Level level, Message msg) {
        getInstance().log(level, msg);
    }

    @Override
    public void log(Level level, Message msg, Throwable t) {
        getInstance().log(level, msg, t);
    }

    @Override
    public void log(Level level, Object message) {
        getInstance().log(level, message);
    }

    @Override
    public void log(Level level, Object message, Throwable t) {
        getInstance().log(level, message, t);
    }

    @Override
    public void log(Level level, String message) {
        getInstance().log(level, message);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        // For example, log(Level.WARN, "x={}", 5) forwards level WARN, the pattern and params [5]
        // in one step, with no formatting done in this class.
        getInstance().log(level, message, params);
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        getInstance().log(level, message, t);
    }

    @Override
    public void printf(Level level, Marker marker, String format, Object... params) {
        // Takes a printf-style format string with its params instead of {} placeholders; both are
        // forwarded unchanged, and any formatting is done by the underlying logger.
        getInstance().printf(level, marker, format, params);
    }

    @Override
    public void printf(Level level, String format, Object... params) {
        getInstance().printf(level, format, params);
    }

    @Override
    public <T extends Throwable> T throwing(Level level, T t) {
        // Returns the throwable that the underlying logger returns, so callers can write throw
        // log.throwing(Level.ERROR, e) to log and rethrow in one statement.
        return getInstance().throwing(level, t);
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        return getInstance().throwing(t);
    }

    @Override
    public void trace(Marker marker, Message msg) {
        getInstance().trace(marker, msg);
    }

    @Override
    public void trace(Marker marker, Message msg, Throwable t) {
        getInstance().trace(marker, msg, t);
    }

    @Override
    public void trace(Marker marker, Object message) {
        getInstance().trace(marker, message);
    }

    @Override
    public void trace(Marker marker, Object message, Throwable t) {
        getInstance().trace(marker, message, t);
    }

    @Override
    public void trace(Marker marker, String message) {
        getInstance().trace(marker, message);
    }

    @Override
    public void trace(Marker marker, String message, Object... params) {
        // Trace calls with a marker and params follow the same pass-through as debug: the marker,
        // pattern and params array all reach the underlying logger as given.
        getInstance().trace(marker, message, params);
    }

    @Override
    public void trace(Marker marker, String message, Throwable t) {
        getInstance().trace(marker, message, t);
    }

    @Override
    public void trace(Message msg) {
        getInstance().trace(msg);
    }

    @Override
    public void trace(Message msg, Throwable t) {
        getInstance().trace(msg, t);
    }

    @Override
    public void trace(Object message) {
        getInstance().trace(message);
    }

    @Override
    public void trace(Object message, Throwable t) {
        getInstance().trace(message, t);
    }

    @Override
    public void trace(String message) {
        getInstance().trace(message);
    }

    @Override
    public void trace(String message, Object... params) {
        getInstance().trace(message, params);
    }

    @Override
    public void trace(String message, Throwable t) {
        getInstance().trace(message, t);
    }

    @Override
    public void warn(Marker marker, Message msg) {
        getInstance().warn(marker, msg);
    }

    @Override
    public void warn(Marker marker, Message msg, Throwable t) {
        getInstance().warn(marker, msg, t);
    }

    @Override
    public void warn(Marker marker, Object message) {
        getInstance().warn(marker, message);
    }

    @Override
    public void warn(Marker marker, Object message, Throwable t) {
        getInstance().warn(marker, message, t);
    }

    @Override
    public void warn(Marker marker, String message) {
        getInstance().warn(marker, message);
    }

    @Override
    public void warn(Marker marker, String message, Object... params) {
        getInstance().warn(marker, message, params);
    }

    @Override
    public void warn(Marker marker, String message, Throwable t) {
        getInstance().warn(marker, message, t);
    }

    @Override
    public void warn(Message msg) {
        getInstance().warn(msg);
    }

    @Override
    public void warn(Message msg, Throwable t) {
        getInstance().warn(msg, t);
    }

    @Override
    public void warn(Object message) {
        getInstance().warn(message);
    }

    @Override
    public void warn(Object message, Throwable t) {
        getInstance().warn(message, t);
    }

    @Override
    public void warn(String message) {
        getInstance().warn(message);
    }

    @Override
    public void warn(String message, Object... params) {
        // As with the other levels, placeholder substitution is left to the underlying logger, so
        // warn("n={}", n) passes n through untouched.
        getInstance().warn(message, params);
    }

    @Override
    public void warn(String message, Throwable t) {
        // As with every delegate, a failure while creating the logger in getInstance surfaces here
        // as the exception from LogManager, and nothing is logged.
        getInstance().warn(message, t);
    }
}
