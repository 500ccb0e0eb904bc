package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;

public final class LoginDetailsStore extends RecordStoreBase
{
	public Logger logger;
    public LoginDetailsStore(String name, Logger form) {
        super(name);
        logger = form;
    }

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
				String url1 = dis.readUTF();
				String url2 = dis.readUTF();
				byte servicePattern = dis.readByte();
				String authDomain = dis.readUTF();
				String authUrl = dis.readUTF();
				String proxyAddr = dis.readUTF();
				lds = new LoginDetails(username, password, url1, url2, servicePattern, authDomain, authUrl, proxyAddr, "");
				bais.close();
				dis.close();
			}
		}
		catch(Exception e) {
			logger.showMessage("AccessMgmtRS getLoginDetails "+e.toString());
		}
		return lds;
	}

	public final int saveLoginDetails(String username, String password, String url1, String url2, byte servicePattern, String authDomain, String authUrl, String proxyAddr, String routerAddr) {
		int record_id = -1;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] data = null;
		if(getNumRecords() == 0) {
			try {
				dos.writeUTF(username);
				dos.writeUTF(password);
				dos.writeUTF(url1);
				dos.writeUTF(url2);
				dos.writeByte(servicePattern);
				dos.writeUTF(authDomain);
				dos.writeUTF(authUrl);
				dos.writeUTF(proxyAddr);
				dos.writeUTF(routerAddr);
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
				dos.writeUTF(url1);
				dos.writeUTF(url2);
				dos.writeByte(servicePattern);
				dos.writeUTF(authDomain);
				dos.writeUTF(authUrl);
				dos.writeUTF(proxyAddr);
				dos.writeUTF(routerAddr);
				dos.flush();
				data = baos.toByteArray();
				baos.close();
				dos.close();
			}
			catch(Exception e) {
				logger.showMessage("AccessMgmtRS saveLoginDetails "+e.toString());
			}
			try {
				record_id = setRecord(getNextRecordId()-1, data, 0);
			}
			catch(Exception e) {
				logger.showMessage("[AccessMgmtRS] saveLoginDetails "+e.toString());
			}
		}
		return record_id;
	}

	public final void updateLoginDetails(String username, String password, String url1, String url2, byte servicePattern, String authDomain, String authUrl, String proxyAddr) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] data = null;
		try {
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeUTF(url1);
			dos.writeUTF(url2);
			dos.writeByte(servicePattern);
			dos.writeUTF(authDomain);
			dos.writeUTF(authUrl);
			dos.writeUTF(proxyAddr);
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
			deleteRecord(getNextRecordId()-1);
		}
		catch(Exception e) {
			logger.showMessage("AccessMgmtRS removeLoginDetails "+e.toString());
		}
	}
}
