package app.discovery;

/**
 * Result of one HttpManager call: the status code (-999 when the call failed), the body text and
 * the exception of a failed call.
 */
public class HttpRsp {

    private int statusCode;
    private String content;
    private Exception exception;

    /**
     * Content and exception stay null until set. Callers check for status 200 and non-null content
     * before reading the body.
     */
    public HttpRsp(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
