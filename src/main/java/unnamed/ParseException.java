/*
 * IO exception whose message appends the line and column, so a null message at 3:7 reads
 * "ParseException @3:7". printStackTrace also prints the cause.
 */
package unnamed;

import java.io.IOException;

public class ParseException extends IOException {
    public Exception cause;

    public ParseException(String msg, Exception cause, int line, int col) {
        super((msg == null ? "ParseException" : msg) + " @" + line + ":" + col);

        this.cause = cause;
    }

    public void printStackTrace() {
        super.printStackTrace();

        if (cause != null)
            cause.printStackTrace();
    }
}
