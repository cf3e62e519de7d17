package coldfusion.log;

/**
 * Stand-in for the host's log registry: the application log.
 */
public final class CFLogs {
    public static final Logger APPLICATION_LOG = new Logger("application");

    private CFLogs() {
    }
}
