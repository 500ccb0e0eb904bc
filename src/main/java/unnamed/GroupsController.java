/*
 * Runs the group and member operations (list, add, edit and remove groups; add and remove
 * members), each on its own worker thread off the caller's thread. Every public method builds an
 * anonymous Thread whose run sends one request through FriendListApi and hands the raw reply to
 * handleResponse. handleResponse rejects the "MBITCS_ERROR" prefix, parses the reply with
 * UserGroupsXmlParser and treats code 1000 as success. On success the data manager is updated
 * before any screen is refreshed, so the screens read the new state. startWithProgress shows the
 * one shared progress screen before the thread starts, and the handlers dismiss it later.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

import tv.mbit.j2me.MBitJava;

/**
 * Keeps no per-call state besides the progress screen. app and logger come from AppComponent, and
 * each call starts an independent thread, so two calls can run at once and both touch the data
 * manager.
 */
public final class GroupsController extends AppComponent {

    /**
     * One progress screen, cached at construction and reused by every operation; startWithProgress
     * resets its text before each use.
     */
    private ProgressScreen progressBarUI;

    /**
     * Reads the progress screen once from app, so app must already provide it when this controller
     * is created.
     */
    public GroupsController(MBitJava app) {
      super(app);
      progressBarUI = app.getProgressBarUI();
    }

    /**
     * Fetches the user's groups and stores them in the data manager. When withProgress is true,
     * the progress screen is shown and, on success, groupsForm is refreshed and displayed;
     * groupsForm must then be a FriendGroupsForm. When withProgress is false, groupsForm is never
     * read and may be null, and only error alerts reach the user.
     */
    public final void listGroups(final boolean withProgress, final Displayable groupsForm)
    {
       Thread thread = new Thread() {
         public final void run()
         {
           // The connection selected by byte 2 is cast to FriendListApi. Every method here uses
           // that same selector, and every reply is parsed with XML parser selector 3.
           handleResponse(((FriendListApi) app.getMBitCSConnect((byte) 2)).listFriendLists());
         }

         private void handleResponse(String response)
         {
            // A reply with this prefix means the request failed at the connection level before any
            // XML arrived, so it is not parsed.
            if (response.startsWith("MBITCS_ERROR"))
            {
              UiCommands.showAlert("Error", "There is a problem with your network connectivity. Please try again" +
                  " later.", null, 2 /*ERROR*/);
              logger.showMessage("[GroupsController] response: " + response);
              // Unlike the other operations, this one dismisses progress only when it showed it,
              // and does so after the alert rather than before.
              if (withProgress)
                app.getDisplayManager().dismissProgress();
            }
            else
            {
              try
              {
                ListGroup groupsXml;
                // A null result means the reply could not be read as a group list; this branch
                // only logs and returns.
                if ((groupsXml = ((UserGroupsXmlParser) app.getXMLParser((byte) 3)).parseListGroup(response)) == null)
                {
                  logger.showMessage("[GroupsController] listGroups: Error with parser.");
                  logger.showMessage("[GroupsController] response: " + response);
                  return;
                }

                // A response code that is not numeric throws NumberFormatException, which the
                // catch below handles.
                int responseCode = Integer.parseInt(groupsXml.code);
                // 1000 is the only code handled as success anywhere in this class; any other code
                // puts the server's message text into the alert.
                if (responseCode != 1000)
                {
                  logger.showMessage("Error [" + responseCode + "] retrieving groups: " + groupsXml.message);
                  UiCommands.showAlert("Error", "Groups could not be retrieved: " + groupsXml.message +
                      ". Please try to login again.", null, 2 /*ERROR*/);
                  if (withProgress)
                  {
                    app.getDisplayManager().dismissProgress();
                  }
                }
                else if (groupsXml.items != null)
                {
                  // Replaces the stored groups with the parsed items. When code 1000 arrives with
                  // no items, nothing is stored and nothing is shown.
                  app.getDataManager().setGroups(groupsXml.items);
                  if (withProgress)
                  {
                    // The refreshed form is shown before progress is dismissed. A groupsForm of
                    // another type makes the cast throw, which lands in the catch below.
                    app.getDisplayManager().show(((FriendGroupsForm) groupsForm).refresh());
                    app.getDisplayManager().dismissProgress();
                  }
                }
              }
              catch (Exception e)
              {
                // Any exception from parsing, the code conversion or the display calls resets the
                // stored groups to an empty vector, so later readers get an empty list rather than
                // stale data. If the failure came after setGroups, this also overwrites the groups
                // just stored.
                app.getDataManager().setGroups(new Vector());
                logger.showMessage("[GroupsController] listGroups exception: " + e.toString());
                logger.showMessage("[GroupsController] response: " + response);
              }
            }
         }
       };

        // With progress, the shared screen is shown before the thread starts. Without it, the
        // thread starts directly and no progress screen is involved.
        if (withProgress) {
          startWithProgress(thread, "Retrieving groups ...", false);
        }
        else
        {
          thread.start();
        }
    }

    /**
     * Creates a group on the server and, on success, adds the group the server returned to the
     * data manager. Every error path dismisses progress, pauses, then alerts, whether or not
     * withProgress was true.
     */
    public final void addGroup(final boolean withProgress, final String groupName, final String groupDescription)
    {
      Thread thread = new Thread()
      {
         public final void run()
         {
           // Name and description go to the server unchanged; no check for empty or null values is
           // made here.
           handleResponse(((FriendListApi) app.getMBitCSConnect((byte) 2)).addFriendList(groupName, groupDescription));
         }

         private void handleResponse(String response) {
            if (response.startsWith("MBITCS_ERROR")) {
              logger.showMessage("Error adding group: " + response);
              // Each failure path in this and the later operations follows the same order: dismiss
              // progress, sleep 500 ms, show the alert. Any exception from the sleep, including an
              // interruption, is swallowed, so the alert is still shown.
              app.getDisplayManager().dismissProgress();
              try {
                Thread.sleep(500);
              } catch (Exception ignored) {}
              UiCommands.showAlert("Error", "There is a problem with your network connectivity. Please try again" +
                  " later.", null, 2 /*ERROR*/);
            }
            else
            {
              try
              {
                ListGroup groupsXml;
                // The add reply is parsed with the same group-list parser as listGroups, so the
                // new group arrives as the first element of items.
                if ((groupsXml = ((UserGroupsXmlParser) app.getXMLParser((byte) 3)).parseListGroup(response)) == null)
                {
                  logger.showMessage("[GroupsController] addGroup: Error with parser.");
                  logger.showMessage("[GroupsController] response: " + response);
                  app.getDisplayManager().dismissProgress();
                  try
                  {
                    Thread.sleep(500);
                  } catch (Exception ignored)
                  {
                  }
                  UiCommands.showAlert("Error", "Group was not added successfully. Please try again.", null, 2 /*ERROR*/);
                  return;
                }

                // A missing or non-numeric code makes parseInt throw NumberFormatException, which
                // the outer catch turns into the "not added" alert.
                int code = Integer.parseInt(groupsXml.code);
                if (code != 1000)
                {
                  logger.showMessage("[GroupsController] addGroup->Response Code:" + code);
                  logger.showMessage("[GroupsController] addGroup: " + groupsXml.message);
                  app.getDisplayManager().dismissProgress();
                  try
                  {
                    Thread.sleep(500);
                  } catch (Exception ignored)
                  {
                  }
                  UiCommands.showAlert("Error", "Group was not added successfully: " + groupsXml.message +
                      ". Please try again.", null, 2 /*ERROR*/);
                }
                else
                {
                  // Only the first item is used. A code-1000 reply with null or empty items throws
                  // here and is reported through the catch as a failed add.
                  UserGroup group = (UserGroup) groupsXml.items.elementAt(0);
                  app.getDataManager().addGroup(group);
                  Alert alert = new Alert("Info", "Group is added.", null, AlertType.INFO);
                  // FOREVER keeps the confirmation up until the user dismisses it.
                  alert.setTimeout(Alert.FOREVER);
                  // The main groups form is refreshed after the data manager gained the new group,
                  // so the form already lists it; it becomes the screen shown after the alert.
                  app.getDisplayManager().showAlert(alert, app.getUserGroupsMainFm().refresh());
                  // The number of pops after the alert differs by operation. It is three here, in
                  // updateGroup and in addMember, and two in removeGroup and removeMember.
                  app.getDisplayManager().pop();
                  app.getDisplayManager().pop();
                  app.getDisplayManager().pop();
                }
              }
              catch (Exception e)
              {
                logger.showMessage("[GroupsController] addGroup Exception: " + e.toString());
                logger.showMessage("[GroupsController] response: " + response);
                app.getDisplayManager().dismissProgress();
                try
                {
                  Thread.sleep(500);
                }
                catch (Exception ignored) {}
                UiCommands.showAlert("Error", "Group was not added successfully. Please try again.", null, 2 /*ERROR*/);
              }
            }
         }
      };

      // Same start rule as listGroups: the progress screen is shown first, then the worker thread
      // is started.
      if (withProgress)
        startWithProgress(thread, "Adding group ...", false);
      else
        thread.start();
    }

    /**
     * Deletes a group on the server by id and, on success, removes it locally by the same id.
     * Unlike addGroup, the reply is parsed as a plain status with no items.
     */
    public final void removeGroup(final boolean withProgress, final long groupId)
    {
      Thread thread = new Thread() {
         public final void run()
         {
           handleResponse(((FriendListApi) app.getMBitCSConnect((byte) 2)).removeFriendList(groupId));
         }

         private void handleResponse(String response)
         {
            // Connection-level failures return early here instead of using an else branch; the
            // effect matches addGroup.
            if (response.startsWith("MBITCS_ERROR"))
            {
              logger.showMessage("Error removing group: " + response);
              app.getDisplayManager().dismissProgress();
              try
              {
                Thread.sleep(500);
              } catch (Exception ignored)
              {
              }
              UiCommands.showAlert("Error", "There is a problem with your network connectivity. Please try again" +
                  " later.", null, 2 /*ERROR*/);
              return;
            }

            try
            {
              SimpleResponse removeResponse;
              // parseStatus reads only a code and a message, which is all a removal needs.
              if ((removeResponse = ((UserGroupsXmlParser) app.getXMLParser((byte) 3)).parseStatus(response)) == null)
              {
                logger.showMessage("[GroupsController] removeGroup: Error with parser.");
                app.getDisplayManager().dismissProgress();
                try
                {
                  Thread.sleep(500);
                }
                catch (Exception ignored)
                {
                }
                UiCommands.showAlert("Error", "Group was not removed successfully. Please try again.", null, 2 /*ERROR*/);
                return;
              }

              int code = Integer.parseInt(removeResponse.code);
              if (code != 1000)
              {
                logger.showMessage("[GroupsController] removeGroup: " + removeResponse.message);
                app.getDisplayManager().dismissProgress();
                try
                {
                  Thread.sleep(500);
                }
                catch (Exception ignored)
                {
                }
                UiCommands.showAlert("Error", "Group was not removed successfully. Please try again.", null, 2 /*ERROR*/);
                return;
              }

              // Local removal happens only after the server returned 1000, so the stored groups
              // stay unchanged on every failure path.
              app.getDataManager().removeGroup(groupId);
              Alert alert = new Alert("", "Group is removed.", null, AlertType.INFO);
              alert.setTimeout(Alert.FOREVER);
              // refresh runs after the local removal above, so the main form no longer lists the
              // deleted group.
              app.getDisplayManager().showAlert(alert, app.getUserGroupsMainFm().refresh());
              app.getDisplayManager().pop();
              app.getDisplayManager().pop();
            }
            catch (Exception e)
            {
              logger.showMessage("[GroupsController] removeGroup: " + e.toString());
              app.getDisplayManager().dismissProgress();
              try
              {
                Thread.sleep(500);
              }
              catch (Exception ignored)
              {
              }
              UiCommands.showAlert("Error", "Group was not removed successfully. Please try again.", null, 2 /*ERROR*/);
            }
         }
       };

      // The progress title differs per operation; cancel is disabled at every call site in this
      // class.
      if (withProgress)
        startWithProgress(thread, "Removing group ...", false);
      else
        thread.start();
    }

    /**
     * Edits a group's name and description on the server and, on success, writes the same values
     * into the data manager. The reply carries only a status, so the local copy is built from the
     * arguments.
     */
    public final void updateGroup(final boolean withProgress, final long groupId, final String groupName,
                            final String groupDescription)
    {
      Thread thread = new Thread() {
        public final void run()
        {
          String response = ((FriendListApi) app.getMBitCSConnect((byte) 2)).updateFriendList(groupId, groupName, groupDescription);
          // The raw reply is printed to standard output as well as handled; addMember and
          // removeMember do the same.
          System.out.println("updateGroup: " + response);
          handleResponse(response);
        }

        private void handleResponse(String response)
        {
            if (response.startsWith("MBITCS_ERROR"))
            {
              logger.showMessage("Error updating group: " + response);
              app.getDisplayManager().dismissProgress();
              try
              {
                Thread.sleep(500);
              }
              catch (Exception ignored)
              {

              }
              UiCommands.showAlert("Error", "There is a problem with your network connectivity. Please try again" +
                  " later.", null, 2 /*ERROR*/);

            }
            else
            {
              try
              {
                SimpleResponse updateResponse;
                if ((updateResponse = ((UserGroupsXmlParser) app.getXMLParser((byte) 3)).parseStatus(response)) == null)
                {
                  logger.showMessage("[GroupsController] updateGroup: Error with parser.");
                  app.getDisplayManager().dismissProgress();
                  try
                  {
                    Thread.sleep(500);
                  }
                  catch (Exception ignored)
                  {

                  }
                  UiCommands.showAlert("Error", "Group was not edited successfully. Please try again.", null,
                      2 /*ERROR*/);
                  return;
                }

                // For example, a code of "1000" parses to 1000 and takes the success branch.
                // "7004", or any other number, shows the generic "not edited" alert.
                int code = Integer.parseInt(updateResponse.code);
                if (code != 1000)
                {
                  logger.showMessage("[GroupsController] updateGroup: " + updateResponse.message);
                  app.getDisplayManager().dismissProgress();
                  try
                  {
                    Thread.sleep(500);
                  }
                  catch (Exception ignored)
                  {

                  }
                  UiCommands.showAlert("Error", "Group was not edited successfully. Please try again.", null,
                      2 /*ERROR*/);
                }
                else
                {
                  // Stores the values that were sent, not values read back from the server.
                  app.getDataManager().updateGroup(groupId, groupName, groupDescription);
                  Alert alert = new Alert("", "Group info is edited.", null, AlertType.INFO);
                  alert.setTimeout(Alert.FOREVER);
                  app.getDisplayManager().showAlert(alert, app.getUserGroupsMainFm().refresh());
                  app.getDisplayManager().pop();
                  app.getDisplayManager().pop();
                  app.getDisplayManager().pop();
                }

              }
              catch (Exception e)
              {
                logger.showMessage("[GroupsController] updateGroup: " + e.toString());
                app.getDisplayManager().dismissProgress();
                try
                {
                  Thread.sleep(500);
                }
                catch (Exception ignored)
                {

                }
                UiCommands.showAlert("Error", "Group was not edited successfully. Please try again.", null,
                    2 /*ERROR*/);
              }
            }
          }
      };

      if (withProgress)
        startWithProgress(thread, "Editing group ...", false);
      else
        thread.start();
    }

    /**
     * Adds a member to a group, identified by name or by SIP address depending on mode. On
     * success, the member details the server returns are stored under the group and a fresh friend
     * list for that group is shown.
     */
    public final void addMember(final boolean withProgress, final long groupId, final String memberName,
                          final byte mode)
    {
      Thread thread = new Thread()
      {
         public final void run()
         {
           String response;
           // Only mode 0 selects lookup by name. Every other value, not just 1, sends memberName
           // as a SIP address.
           if (mode == 0)
             response = ((FriendListApi) app.getMBitCSConnect((byte) 2)).addMember(groupId, memberName);
           else
             response = ((FriendListApi) app.getMBitCSConnect((byte) 2)).addMemberBySipAddress(groupId, memberName);
           System.out.println("addMember: " + response);
           handleResponse(response);
         }

         private void handleResponse(String response)
         {
            if (response.startsWith("MBITCS_ERROR"))
            {
              logger.showMessage("Error adding group member: " + response);
              app.getDisplayManager().dismissProgress();
              try
              {
                Thread.sleep(500);
              } catch (Exception ignored)
              {
              }
              UiCommands.showAlert("Error", "There is a problem with your network connectivity. Please try again"
              + " later.", null, 2 /*ERROR*/);
              return;
            }

            try
            {
              AddMemberXmlSchema addResponse;
              // parseAddMember yields both the status and the added member's details, held in
              // memberInfo.
              if ((addResponse = ((UserGroupsXmlParser) app.getXMLParser((byte) 3)).parseAddMember(response)) == null)
              {
                logger.showMessage("[GroupsController] addMember: Error with parser.");
                app.getDisplayManager().dismissProgress();
                try
                {
                  Thread.sleep(500);
                }
                catch (Exception ignored)
                {

                }
                UiCommands.showAlert("Error", "Friend was not added successfully. Please try again.", null,
                    2 /*ERROR*/);
                return;
              }

              int code = Integer.parseInt(addResponse.code);
              if (code != 1000)
              {
                // 7004 is the one failure code with its own message. Its alert omits the server
                // text, while other codes show the generic failure.
                if (code == 7004)
                {
                  logger.showMessage("[GroupsController] addMember: " + addResponse.message);
                  app.getDisplayManager().dismissProgress();
                  try
                  {
                    Thread.sleep(500);
                  }
                  catch (Exception ignored)
                  {

                  }
                  UiCommands.showAlert("Error", "Friend is already in this list.", null, 2 /*ERROR*/);
                  return;
                }
                else
                {
                  logger.showMessage("[GroupsController] addMember: " + addResponse.message);
                  app.getDisplayManager().dismissProgress();
                  try
                  {
                    Thread.sleep(500);
                  }
                  catch (Exception ignored)
                  {

                  }
                  UiCommands.showAlert("Error", "Friend was not added successfully. Please try again.", null,
                      2 /*ERROR*/);
                  return;
                }

              }

              // The member stored locally is the one the server returned, not one built from
              // memberName.
              Friend user = addResponse.memberInfo;
              app.getDataManager().addGroupMember(groupId, user);
              Alert alert = new Alert("", "Friend is added.", null, AlertType.INFO);
              alert.setTimeout(Alert.FOREVER);
              // A new FriendListScreen is built on each success from the group as the data manager
              // now holds it, so it includes the member just added.
              FriendListScreen friendListScreen = new FriendListScreen(app, "Friends", app.getDataManager()
                      .findGroup(groupId));
              app.getDisplayManager().showAlert(alert, friendListScreen.refresh());
              // Three screens are popped after the alert, the same count as addGroup and
              // updateGroup.
              app.getDisplayManager().pop();
              app.getDisplayManager().pop();
              app.getDisplayManager().pop();

            }
            catch (Exception e)
            {
              logger.showMessage("[GroupsController] addMember: " + e.toString());
              app.getDisplayManager().dismissProgress();
              try
              {
                Thread.sleep(500);
              }
              catch (Exception ignored)
              {

              }
              UiCommands.showAlert("Error", "Friend was not added successfully. Please try again.", null, 2 /*ERROR*/);
            }
         }
      };

      if (withProgress)
        startWithProgress(thread, "Adding friend ...", false);
      else
        thread.start();
    }

    /**
     * Removes a member from a group. The server request names the member by memberName, while the
     * local removal uses memberId, so callers must pass both for the same member.
     */
    public final void removeMember(final boolean withProgress, final long groupId, final String memberName, final long memberId)
    {
      Thread thread = new Thread()
      {
         public final void run()
         {
           String response = ((FriendListApi) app.getMBitCSConnect((byte) 2)).removeMember(groupId, memberName);
           System.out.println("removeMember: " + response);
           handleResponse(response);
         }

         private void handleResponse(String response)
         {
            if (response.startsWith("MBITCS_ERROR"))
            {
              logger.showMessage("Error removing group member: " + response);
              app.getDisplayManager().dismissProgress();
              try
              {
                Thread.sleep(500);
              }
              catch (Exception ignored)
              {

              }
              UiCommands.showAlert("Error", "There is a problem with your network connectivity. Please try again" +
              " later.", null, 2 /*ERROR*/);
              return;
            }

            try
            {
              SimpleResponse removeResponse;
              // Same status-only parse as removeGroup; a null result stops before any local
              // change.
              if ((removeResponse = ((UserGroupsXmlParser) app.getXMLParser((byte) 3)).parseStatus(response)) ==
                      null)
              {
                logger.showMessage("[GroupsController] removeMember: Error with parser.");
                app.getDisplayManager().dismissProgress();
                try
                {
                  Thread.sleep(500);
                }
                catch (Exception ignored)
                {

                }
                UiCommands.showAlert("Error", "Friend was not removed successfully. Please try again.", null,
                    2 /*ERROR*/);
                return;
              }

              int code = Integer.parseInt(removeResponse.code);
              if (code != 1000)
              {
                logger.showMessage("[GroupsController] removeMember: " + removeResponse.message);
                app.getDisplayManager().dismissProgress();
                try
                {
                  Thread.sleep(500);
                }
                catch (Exception ignored)
                {

                }
                UiCommands.showAlert("Error", "Friend was not removed successfully. Please try again.", null,
                    2 /*ERROR*/);
                return;
              }

              // Runs only after code 1000, so the local member list is unchanged on every failure
              // path.
              app.getDataManager().removeGroupMember(groupId, memberId);
              Alert alert = new Alert("", "Friend is removed.", null, AlertType.INFO);
              alert.setTimeout(Alert.FOREVER);
              // Built after the local removal, so the list shown no longer contains the member;
              // two screens are then popped.
              FriendListScreen friendListScreen = new FriendListScreen(app, "Friends",
                      app.getDataManager().findGroup(groupId));
              app.getDisplayManager().showAlert(alert, friendListScreen.refresh());
              app.getDisplayManager().pop();
              app.getDisplayManager().pop();
            }
            catch (Exception e)
            {
              logger.showMessage("[GroupsController] removeMember: " + e.toString());
              app.getDisplayManager().dismissProgress();
              try
              {
                Thread.sleep(500);
              } catch (Exception ignored)
              {
              }
              UiCommands.showAlert("Error", "Friend was not removed successfully. Please try again.", null, 2 /*ERROR*/);
            }
         }
       };
       if (withProgress)
        startWithProgress(thread, "Removing friend ...", false);
      else
        thread.start();
    }

    /**
     * Prepares and shows the shared progress screen, then starts the worker. Both steps run on the
     * caller's thread before start, so the screen is already showing when the worker later calls
     * dismissProgress.
     */
    private void startWithProgress(Thread thread, String title, boolean enableCancel)
    {
       // reset reuses the one screen for each operation, replacing its title and cancel setting;
       // the first argument comes from NetworkConfig.siteName.
       progressBarUI.reset(NetworkConfig.siteName, title, enableCancel);
       app.getDisplayManager().show(progressBarUI);
       // Starting the thread last means even a very fast reply cannot dismiss the progress screen
       // before it has been shown.
       thread.start();
    }

}
