/*
 * Keeps one set of login details as a single record store record, written with DataOutputStream as
 * UTF strings plus one type byte. saveLoginDetails adds the record to an empty store and
 * overwrites it when the store holds one. updateLoginDetails overwrites without checking the
 * count, and removeLoginDetails deletes the record. getLoginDetails decodes in the same field
 * order, so the writers and the reader must change together. Errors go to the logger and are never
 * thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;

public final class LoginDetailsStore extends RecordStoreBase
{
	/**
	 * Receives the message of each exception caught in this class.
	 */
	public Logger logger;
    public LoginDetailsStore(String name, Logger form) {
        super(name);
        logger = form;
    }

	/**
	 * Returns null when the store is empty or decoding fails. It reads only the first enumerated
	 * record and only its first eight fields. The msisdn that saveLoginDetails writes after email
	 * is never read, and an empty string is passed in its place.
	 */
	public final LoginDetails getLoginDetails() {
		LoginDetails lds = null;
		try {
			if(getNumRecords() > 0) {
				RecordEnumeration renum = recordStore.enumerateRecords(null, null, false);
				byte[] data = renum.nextRecord();
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				String username = dis.readUTF();
				String password = dis.readUTF();
				String sipAddress = dis.readUTF();
				String deviceId = dis.readUTF();
				byte type = dis.readByte();
				String sipUser = dis.readUTF();
				String sipPassword = dis.readUTF();
				String email = dis.readUTF();
				lds = new LoginDetails(username, password, sipAddress, deviceId, type, sipUser, sipPassword, email, "");
				bais.close();
				dis.close();
			}
		}
		catch(Exception e) {
			logger.showMessage("AccessMgmtRS getLoginDetails "+e.toString());
		}
		return lds;
	}

	/**
	 * Returns the new record id for an empty store and the setRecord result for a store with one
	 * record. It returns -1 for more records or a failed add. writeUTF throws on null or on text
	 * over 65535 encoded bytes; on an empty store that leaves data null, and nothing is added.
	 */
	public final int saveLoginDetails(String username, String password, String sipAddress, String deviceId, byte type, String sipUser, String sipPassword, String email, String msisdn) {
		int record_id = -1;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] data = null;
		if(getNumRecords() == 0) {
			try {
				dos.writeUTF(username);
				dos.writeUTF(password);
				dos.writeUTF(sipAddress);
				dos.writeUTF(deviceId);
				dos.writeByte(type);
				dos.writeUTF(sipUser);
				dos.writeUTF(sipPassword);
				dos.writeUTF(email);
				dos.writeUTF(msisdn);
				dos.flush();
				data = baos.toByteArray();
				baos.close();
				dos.close();
			}
			catch(Exception e) {
				logger.showMessage("AccessMgmtRS saveLoginDetails "+e.toString());
			}
			if(data != null) {
				record_id = addRecord(data, 0, data.length);
			}
		}
		else if(getNumRecords() == 1) {
			try {
				dos.writeUTF(username);
				dos.writeUTF(password);
				dos.writeUTF(sipAddress);
				dos.writeUTF(deviceId);
				dos.writeByte(type);
				dos.writeUTF(sipUser);
				dos.writeUTF(sipPassword);
				dos.writeUTF(email);
				dos.writeUTF(msisdn);
				dos.flush();
				data = baos.toByteArray();
				baos.close();
				dos.close();
			}
			catch(Exception e) {
				logger.showMessage("AccessMgmtRS saveLoginDetails "+e.toString());
			}
			try {
				// The target is the id one below the next id to be issued, that is, the most
				// recently added record.
				record_id = setRecord(getNextRecordId()-1, data, 0);
			}
			catch(Exception e) {
				logger.showMessage("[AccessMgmtRS] saveLoginDetails "+e.toString());
			}
		}
		return record_id;
	}

	/**
	 * Writes eight fields without msisdn, which is exactly the layout getLoginDetails reads.
	 */
	public final void updateLoginDetails(String username, String password, String sipAddress, String deviceId, byte type, String sipUser, String sipPassword, String email) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] data = null;
		try {
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeUTF(sipAddress);
			dos.writeUTF(deviceId);
			dos.writeByte(type);
			dos.writeUTF(sipUser);
			dos.writeUTF(sipPassword);
			dos.writeUTF(email);
			dos.flush();
			data = baos.toByteArray();
			baos.close();
			dos.close();
		}
		catch(Exception e) {
			logger.showMessage("AccessMgmtRS updateLoginDetails "+e.toString());
		}
		try {
			setRecord(getNextRecordId()-1, data, 0);
		}
		catch(Exception e) {
			logger.showMessage("[AccessMgmtRS] updateLoginDetails "+e.toString());
		}
	}

	public final void removeLoginDetails() {
		try {
			// Deletes the same most recently added record that save and update overwrite.
			deleteRecord(getNextRecordId()-1);
		}
		catch(Exception e) {
			logger.showMessage("AccessMgmtRS removeLoginDetails "+e.toString());
		}
	}
}
