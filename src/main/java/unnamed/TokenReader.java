package unnamed;

import java.io.IOException;

/**
 * Abstract class for reading XML tokens.
 */
public abstract class TokenReader {
    public boolean active;

    public TokenReader(){
        active=true;
    }

    public abstract ParseEvent readNextToken()
            throws IOException;

    public abstract ParseEvent peekToken()
            throws IOException;

    // Names the callers use for the same two reads and for skipIgnorableTokens.
    public final ParseEvent read() throws IOException { return readNextToken(); }
    public final ParseEvent next() throws IOException { return readNextToken(); }
    public final ParseEvent nextToken() throws IOException { return readNextToken(); }
    public final ParseEvent nextEvent() throws IOException { return readNextToken(); }
    public final ParseEvent peek() throws IOException { return peekToken(); }
    public final ParseEvent peekEvent() throws IOException { return peekToken(); }
    public final void skip() throws IOException { skipIgnorableTokens(); }

    /**
     * Skips tokens that are not to be parsed as a data tokens.
     */
    public final void skipIgnorableTokens() throws IOException {
        // Token types 1, 2, 32 and 256 are skipped; peekToken is called without consuming, so the
        // first other token is left to be read.
        int type = -1;
        while (((type=peekToken().type) == 1
                || type == 2
                || type == 32
                || type == 256)) {
            readNextToken();
        }
    }
}
