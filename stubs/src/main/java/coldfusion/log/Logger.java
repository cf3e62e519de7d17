package coldfusion.log;

import java.util.logging.Level;

/**
 * Stand-in for the host's logger, writing through java.util.logging (to standard error).
 */
public class Logger {
    private final java.util.logging.Logger log;

    public Logger(String name) {
        this.log = java.util.logging.Logger.getLogger(name);
    }

    public void error(String message) {
        log.log(Level.SEVERE, message);
    }

    public void info(String message) {
        log.log(Level.INFO, message);
    }

    public void debug(String message) {
        log.log(Level.FINE, message);
    }
}
