/*
 * Carries Graph errors as a ColdFusion ApplicationException by setting the inherited msg and
 * detail fields. Without a cause both hold the message; with a cause, detail holds the cause's
 * localized message.
 */
package coldfusion.microsoft.graph;

import coldfusion.runtime.ApplicationException;

public class GraphServiceException extends ApplicationException {
    private static final long serialVersionUID = 3822048525858692981L;

    public GraphServiceException(String message) {
        msg = message;
        detail = message;
    }

    public GraphServiceException(String message, Throwable throwable) {
        super(throwable);
        msg = message;
        detail = throwable.getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        return msg;
    }

    public String getDetail() {
        return detail;
    }
}
