package unnamed;

/**
 * The account details kept in the access management record store (AccessMgmtRS).
 */
public final class LoginDetails {

    public String username;
    public String password;
    public String sipAddress;
    public String credentialKey;	// device id sent on login
    public byte type;				// 0 auto-login, 1 saved, 2 never save
    public String email;
    public String serverAddress;	// SIP password
    public String token;
    public String region;
    public int loginState = 0;

    public LoginDetails(String username, String password, String sipAddress, String credentialKey, byte type,
            String email, String serverAddress, String token, String region) {
        this.username = username;
        this.password = password;
        this.sipAddress = sipAddress;
        this.credentialKey = credentialKey;
        this.type = type;
        this.email = email;
        this.serverAddress = serverAddress;
        this.token = token;
        this.region = region;
    }
}
