package unnamed;

/**
 * The account details kept in the access management record store (AccessMgmtRS).
 */
public final class LoginDetails {

    public String username;
    public String password;
    public String sipAddress;
    public String deviceId;		// device id sent on login
    public byte type;				// 0 auto-login, 1 saved, 2 never save
    public String sipUser;
    public String sipPassword;
    public String email;
    public String msisdn;
    /**
     * Starts at 0; the constructor never sets it.
     */
    public int loginState = 0;

    /**
     * Arguments are stored as given, including nulls. type follows the 0, 1, 2 meanings noted on
     * the field.
     */
    public LoginDetails(String username, String password, String sipAddress, String deviceId, byte type,
            String sipUser, String sipPassword, String email, String msisdn) {
        this.username = username;
        this.password = password;
        this.sipAddress = sipAddress;
        this.deviceId = deviceId;
        this.type = type;
        this.sipUser = sipUser;
        this.sipPassword = sipPassword;
        this.email = email;
        this.msisdn = msisdn;
    }
}
