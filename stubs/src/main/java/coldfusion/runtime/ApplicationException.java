package coldfusion.runtime;

/**
 * Stand-in for the host's application exception: unchecked, with a message and a detail that
 * subclasses set.
 */
public class ApplicationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    protected String msg;
    protected String detail;

    public ApplicationException() {
    }

    public ApplicationException(Throwable cause) {
        super(cause);
    }
}
