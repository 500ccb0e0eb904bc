/*
 * Sends one text message over the wireless messaging API to a phone number on a shared port,
 * reporting success as a boolean. localAddress is built once at class load, so later changes to
 * port do not reach it, while sendSms reads port on every call.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final  class SmsUtil
{
   public static String port = "7500";
   public static String localAddress = "sms://:" + SmsUtil.port;

   public static boolean sendSms(String phoneNumber, String smsMessage, Logger logger) {
       boolean result = false;
       String smsStringAddress = "sms://"+phoneNumber.trim()+":"+SmsUtil.port; 
       MessageConnection smsconn = null;
       TextMessage txtMessage = null;
       try{
           smsconn = (MessageConnection) Connector.open(smsStringAddress);
           txtMessage = (TextMessage)smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
           txtMessage.setAddress(smsStringAddress);
           logger.showMessage("[SMSUtil] smsAddress:["+smsStringAddress+"]");
           logger.showMessage("[SMSUtil] bodyMessage:["+smsMessage+"]");
           txtMessage.setPayloadText(smsMessage.trim());
           smsconn.send(txtMessage);
           // Set only after send returns, so any caught exception leaves false.
           result = true;
       } catch (IOException ioe) { logger.showMessage("[SMSUtil] "+ioe.getMessage());
       } catch (SecurityException se) { logger.showMessage("[SMSUtil] "+se.getMessage());
       } catch (Exception e) { logger.showMessage("[SMSUtil] "+e.getMessage());
       }
       // Runs whether or not sending worked; a close failure is logged without changing the
       // result.
       try {
           if (smsconn != null) {
             smsconn.close();
           }
       } catch (IOException e) { logger.showMessage("[SMSUtil] "+e.getMessage());
       }
       return result;
   }
}
