/*
 * Plays one local media file inside a form. The constructor reads the whole file into memory,
 * builds an MMAPI Player from the bytes with the given MIME type, starts it, and shows either a
 * video item or an audio notice. Stop, Resume and Back commands drive the player. The static
 * playable flag is reset to true on every construction and cleared when setup fails, so callers
 * can check it right after creating the form.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import tv.mbit.j2me.MBitJava;

public final class MediaPlayerForm
        extends Form
        implements CommandListener {

    private MBitJava app;
    private Player player;
    private Command stopCommand;
    private Command resumeCommand;
    private Command backCommand;
    private String mediaUrl;
    private String mimeType;
    /**
     * Static, so it is shared by all instances and reflects only the most recently built player.
     */
    public static boolean playable = true;

    public MediaPlayerForm(
            String title,
            MBitJava context, // Midlet class
            String url,
            String mimeType) {
        super(title);

        this.app = context;
        this.mediaUrl = url;
        this.mimeType = mimeType;

        stopCommand = new Command("Stop playing", Command.OK, 0);
        resumeCommand = new Command("Resume playing", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 1);

        this.enablePlayback();

        // Generate the player
        playMedia();
    }

    private void playMedia() {

        FileConnection fconn = null;

        InputStream inputStream = null;

        try {
            fconn = (FileConnection) Connector.open(this.mediaUrl);

            inputStream = fconn.openInputStream();
            // The file size is cast to int to size a buffer that holds the whole file. readFully
            // either fills the buffer or throws, which lands in the catch below.
            int size = (int) fconn.fileSize();
            byte[] mediaBytes = new byte[size];

            new DataInputStream(inputStream).readFully(mediaBytes);

            fconn.close();

            player = Manager.createPlayer(
                    new ByteArrayInputStream(mediaBytes),
                    this.mimeType);

            // The player is realized before getControl, because MMAPI controls are available only
            // from the realized state onward.
            player.realize();

            VideoControl vc = (VideoControl) player.getControl("VideoControl");

            player.prefetch();
            player.start();

            // A player without a volume control plays at its own level.
            VolumeControl vol = (VolumeControl) player.getControl("VolumeControl");

            if (vol != null) {
                vol.setMute(false);
                // 100 is the top of VolumeControl's 0 to 100 level range.
                vol.setLevel(100);
            }

            Item item;
            if (vc != null) {
                // With USE_GUI_PRIMITIVE and null, LCDUI returns an Item that can be appended to
                // this Form.
                item = (Item) vc.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
                append(item);
            } else {
                append(new StringItem("", "Playing audio file..."));
            }

            addCommand(stopCommand);
            addCommand(resumeCommand);

        } catch (Exception e) {
            // On failure, stop and resume are never added. The finally block still adds Back, so
            // the user can always leave.
            app.getLogger().showMessage("Err MediaPlayer: " + e.getMessage());
            playable = false;
            return;
        } finally {
            addCommand(backCommand);
            setCommandListener(this);
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fconn != null) {
                    fconn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private static void enablePlayback() {
        playable = true;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            try {
                // If setup failed, player is null and this throws. The exception is swallowed and
                // goBack still runs.
                player.stop();
                player.close();
                player = null;
                java.lang.System.gc();
            } catch (Exception e) {
            }
            app.getDisplayManager().goBack();
            return;
        } else if (command == stopCommand) {
            try {
                // MMAPI's stop pauses at the current media time, so Resume's start continues from
                // there.
                player.stop();
            } catch (Exception ignored) {
            }
        } else if (command == resumeCommand) {
            try {
                player.start();
            } catch (Exception ignored) {
            }
        }
    }
}
