/*
 * Shows whether the handset can reach the control server and, when the app uses SIP, the SIP
 * server, taking both status strings ready-made from the caller. Back returns to the previous
 * screen. Help fills the shared help lists and opens the app's text display.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tv.mbit.j2me.MBitJava;

public final class ConnectivityForm extends BaseForm {     

   public ConnectivityForm(MBitJava app, String title, String serverStatus, String sipStatus) {
      super(app, title);      
      
      
      this.append(new StringItem("Connectivity to Nexo Control Server: ", serverStatus));
      
      // The SIP row appears only when the app reports SIP in use, and the help text at the end of
      // the file checks the same flag.
      if (this.app.useSIP()) {
         this.append(new StringItem("Connectivity to SIP Server: ", sipStatus));
      }

      this.addCommand(UiCommands.backCommand);
      this.addCommand(UiCommands.helpCommand);
      this.setCommandListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == UiCommands.backCommand) {
         this.app.getDisplayManager().goBack();
      } else if (command == UiCommands.helpCommand) {
         // The help lists are shared static vectors, so they are emptied before refilling. A
         // heading in selectedItems pairs with the text at the same index in tempItems, so entries
         // must be added in matching pairs.
         UiCommands.selectedItems.removeAllElements();
         UiCommands.tempItems.removeAllElements();
         UiCommands.selectedItems.addElement(new String("Connectivity to Nexo Control Server: "));
         UiCommands.tempItems.addElement("This shows information of whether the handset is connected to the Nexo Control Server.");
         if (this.app.useSIP()) {
            UiCommands.selectedItems.addElement(new String("Connectivity to SIP Server: "));
            UiCommands.tempItems.addElement("This shows information of whether the handset is connected to the SIP Server.");
         }
         
         this.app.getTextDisplay().refresh("Connectivity Help", UiCommands.selectedItems, UiCommands.tempItems, 1);
         this.app.getDisplayManager().show(this.app.getTextDisplay());
      }

   }
}
