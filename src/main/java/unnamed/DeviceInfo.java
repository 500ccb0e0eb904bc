package unnamed;

import java.util.Vector;

import javax.bluetooth.LocalDevice;

import tv.mbit.j2me.MBitJava;

public final class DeviceInfo {

	/**
	 * Prefers the IMEI, then the Bluetooth address, then the id saved with the login details; an
	 * empty string counts as missing for the first two.
	 */
	public static String getDeviceId(MBitJava app){
		String deviceId = null;
		
		if((deviceId = getImei()) != null && !deviceId.equals("")){
			return deviceId;
		} else if((deviceId = getBluetoothDeviceId()) != null && !deviceId.equals("")){
			return deviceId;
		} else {
			try {
				deviceId = app.getLoginDetails().deviceId;
				return deviceId;
			} catch(Exception e){
				return null;
			}
		}
	}
	
	/** Attempts to retrieve the IMEI of the device */
	public static String getImei() {
		
		String s;
		
		// Vendors expose the IMEI under different property names; the first non-null one wins, and
		// the plain "IMEI" key is the last resort.
		if ( ((s = System.getProperty("com.nokia.mid.imei") ) == null)
				&&((s = System.getProperty("phone.imei") ) == null)
				&&((s = System.getProperty("com.nokia.IMEI") ) == null)
				&&((s = System.getProperty("com.sonyericsson.imei") ) == null)
				&&((s = System.getProperty("com.samsung.imei") ) == null)
				&&((s = System.getProperty("com.siemens.IMEI") ) == null)
				&&((s = System.getProperty("com.motorola.IMEI") ) == null)){
			s = System.getProperty("IMEI");
		}

		return s;
	}

	/**
	 * Parse the name of the device
	 * @param manufacturerAndModel string
	 * </p>e.g. Nokia/N72	Nokia/5800XM	SonyEricsson/W760	SonyEricsson
	 * @return array of strings of manufacturer and model
	 */
	public static String[] parseDeviceName(String manufacturerAndModel) {
				
		String[] parts=null;
		Vector subparts = null;

		// Split string by "/"
		if(manufacturerAndModel == null || manufacturerAndModel.trim().length() == 0){
			return null;
		}
		
		subparts = StringUtils.split(manufacturerAndModel, "/");
		if(subparts==null || subparts.size() == 0){
			return null;
		}
		
		String firstPart;
		
		// Only Nokia and SonyEricsson names are recognised; others return null. The model is what
		// follows the maker's name in the first part, so "Nokia/N72" gives an empty model.
		if((firstPart = (String)subparts.elementAt(0)).toLowerCase().startsWith("nokia")) {
			String modelnum = firstPart.substring( "Nokia".length() );
			parts = new String[2];
			parts[0] = "Nokia";
			parts[1] = modelnum;
		} else if(firstPart.toLowerCase().startsWith("sonyericsson")) {
			String modelnum = firstPart.substring( "SonyEricsson".length() );
			parts = new String[2];
			parts[0] = "SonyEricsson";
			parts[1] = modelnum;
		}
		
		return parts;
	}
	
	/**
	 * @return e.g. "Nokia/N72"
	 */
	public static String getPlatform() {
		return System.getProperty("microedition.platform");
	}
	
	private static String getBluetoothDeviceId(){
		String bluetooth = null;

		try {
			// The prefix keeps this id apart from an IMEI value; any failure, such as no Bluetooth
			// stack, yields null.
			bluetooth = "BLUETOOTH_" + LocalDevice.getLocalDevice().getBluetoothAddress();
		} catch (Exception e) {
			bluetooth = null;
		}

		return bluetooth;
	}
	
	/**
	 * Creates a device ID unique to the device name
	 *  @param name of the device
	 *  @return e.g. MYPHONE_1090799320131
	 **/
	public static String createUniqueId(String name) {
		// Example: " myphone " gives "MYPHONE_" plus the current time in milliseconds.
		return name.trim().toUpperCase() + "_" + String.valueOf(System.currentTimeMillis());
	}
	
	/**
	 * Check if a string is a device ID
	 * @return true if id matches device's imei or bluetooth address
	 */
	public static boolean isDeviceId(String id){
		boolean match;
		
		// 0: IMEI, 1: bluetooth address
		match = matchesDeviceId(id, (byte) 0);
		if(!match){
			match = matchesDeviceId(id, (byte) 1);
		}
		
		return match;
	}
	
	/**
	 * @return true if id matches the type of id given
	 */
	private static boolean matchesDeviceId(String id,byte idType){
		
		switch(idType){
		case 0:
			// id must not be null; an IMEI that is absent never matches.
			return (id.equals(getImei()));
		case 1:
			return (id.equals(getBluetoothDeviceId()));
		default:
			return false;
		}
		
	}
	
	/**
	 * @return manufacturer and model parsed from the platform string
	 */
	public static String[] getPlatformParts(){
		String platform;
		
		if((platform = getPlatform()) == null){
			return null;
		} else {
			return parseDeviceName(platform);
		}
	}
	
}
