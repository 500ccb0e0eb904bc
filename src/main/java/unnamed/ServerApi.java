/*
 * Builds account, device and sharing requests as query URLs on the inherited base url and sends
 * each through fetch, returning the raw response text. Text parameters other than deviceClass pass
 * through StringUtils.encodeParam. Numbers and the boolean flag are appended as their decimal or
 * true/false text.
 */
package unnamed;

import tv.mbit.j2me.MBitJava;

public final class ServerApi extends RemoteConnection {

    private MBitJava mbitJava;

    /**
     * mbitJava is kept to read the https setting in createUser.
     */
    public ServerApi(MBitJava mbitJava, String url, Logger log) {
        super(url, -1L, log);
        this.mbitJava = mbitJava;
    }

    /**
     * The two branches build the same URL except that sipAddress is added only when supportSIP is
     * true. msisdn is sent twice, as msisdn and as pnum. This is the only call whose fetch flag
     * comes from the https setting; the others pass false.
     */
    public final String createUser(String user, String pass, String firstName, String lastName, String eMail, boolean supportSIP, String sipAddress, String deviceManufact, String deviceModel, String deviceUID, String deviceClass, String msisdn) {
        String serv = null;
        String request = null;
        if (supportSIP) {
            request = new StringBuffer().append(url).append("access.do?method=createUser").append("&username=").append(StringUtils.encodeParam(user)).append("&password=").append(StringUtils.encodeParam(pass)).append("&firstName=").append(StringUtils.encodeParam(firstName)).append("&lastName=").append(StringUtils.encodeParam(lastName)).append("&emailAddress=").append(StringUtils.encodeParam(eMail)).append("&supportSip=").append(supportSIP).append("&sipAddress=").append(StringUtils.encodeParam(sipAddress)).append("&deviceManufacturer=").append(StringUtils.encodeParam(deviceManufact)).append("&deviceModel=").append(StringUtils.encodeParam(deviceModel)).append("&deviceUid=").append(StringUtils.encodeParam(deviceUID)).append("&deviceClass=").append(deviceClass).append("&msisdn=").append(StringUtils.encodeParam(msisdn)).append("&pnum=").append(StringUtils.encodeParam(msisdn)).toString();
        } else {
            request = new StringBuffer().append(url).append("access.do?method=createUser").append("&username=").append(StringUtils.encodeParam(user)).append("&password=").append(StringUtils.encodeParam(pass)).append("&firstName=").append(StringUtils.encodeParam(firstName)).append("&lastName=").append(StringUtils.encodeParam(lastName)).append("&emailAddress=").append(StringUtils.encodeParam(eMail)).append("&supportSip=").append(supportSIP).append("&deviceManufacturer=").append(StringUtils.encodeParam(deviceManufact)).append("&deviceModel=").append(StringUtils.encodeParam(deviceModel)).append("&deviceUid=").append(StringUtils.encodeParam(deviceUID)).append("&deviceClass=").append(deviceClass).append("&msisdn=").append(StringUtils.encodeParam(msisdn)).append("&pnum=").append(StringUtils.encodeParam(msisdn)).toString();
        }
        serv = this.fetch(request, mbitJava.getSettings().https);
        return serv;
    }

    public final String logout(long sess) {
        // Session 42, for example, gives access.do?method=logout&sessionId=42 after the base url.
        String result = fetch(new StringBuffer().append(url).append("access.do?method=logout&sessionId=").append(sess).toString(), false);
        return result;
    }

    /**
     * Unlike createUser, this sends sipAddress even when supportSIP is false.
     */
    public final String addDevice(String user, String pass, boolean supportSIP, String sipAddress, String deviceManufact, String deviceModel, String deviceUID, String deviceClass) {
        String ret = fetch(new StringBuffer().append(url).append("access.do?method=addDevice").append("&username=").append(StringUtils.encodeParam(user)).append("&password=").append(StringUtils.encodeParam(pass)).append("&supportSip=").append(supportSIP).append("&sipAddress=").append(StringUtils.encodeParam(sipAddress)).append("&deviceManufacturer=").append(StringUtils.encodeParam(deviceManufact)).append("&deviceModel=").append(StringUtils.encodeParam(deviceModel)).append("&deviceUid=").append(StringUtils.encodeParam(deviceUID)).append("&deviceClass=").append(deviceClass).toString(), false);
        return ret;
    }

    public final String resetDevice(String user, String pass, String deviceUID) {
        String ret = fetch(new StringBuffer().append(url).append("access.do?method=reset").append("&username=").append(StringUtils.encodeParam(user)).append("&password=").append(StringUtils.encodeParam(pass)).append("&deviceUid=").append(StringUtils.encodeParam(deviceUID)).toString(), false);
        return ret;
    }

    public final String doConnect(String username) {
        // The path starts with ../ relative to the base url, and paymentType is fixed at MTH.
        String ret = fetch(new StringBuffer().append(url).append("../updateProfile.do?method=updatePaymentMethod&username=").append(StringUtils.encodeParam(username)).append("&paymentType=MTH").toString(), false);
        return ret;
    }

    public final String notifyDownload(long sessid, long shareid) {
        // Sends both ids as decimal numbers, for example sessionId=5&shareId=9.
        String ret = fetch(new StringBuffer().append(url).append("share.do?method=notifyDownload").append("&sessionId=").append(sessid).append("&shareId=").append(shareid).toString(), false);
        return ret;
    }
}
