package unnamed;

/**
 * Text for the central server's access codes, used when a reply carries no message of its own.
 */
public final class ErrorCodes {

    public static String getMessage(int code) {
        switch (code) {
            case 2002:
                return "Invalid username";
            case 2003:
                return "Invalid password";
            case 2006:
                return "The mobile no. keyed in / this mobile device ID is already being used";
            case 2011:
                return "Your account has not been activated yet";
            case 6001:
                return "There is a problem with your network connectivity";
            // Any other code, including 0 or a negative one, yields its number; for example, 2004
            // gives "Error code 2004".
            default:
                return "Error code " + code;
        }
    }
}
