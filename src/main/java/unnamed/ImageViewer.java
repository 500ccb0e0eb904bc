/*
 * Opens an image file by its connection URL, scales it to fit the form, and shows it centred, or
 * shows a message saying why it could not be previewed. The static previewOk flag is set true at
 * each construction and false by any failure while loading or scaling. It is shared by all
 * instances, so it describes the viewer built most recently. Back is added whether or not the
 * image loads.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

import tv.mbit.j2me.MBitJava;

public final class ImageViewer extends Form implements CommandListener{
	private MBitJava app;
	private String imagePath;
	private Command backCommand;
	private ImageItem imageItem;
	public static boolean previewOk = true;

	public ImageViewer(String title, MBitJava app, String path) {
		super(title);
		this.app = app;
		imagePath = path;
		
		backCommand = new Command("Back", Command.BACK, 1);
		// Resetting before loading keeps an earlier viewer's failure from carrying over.
		resetPreviewState();
		loadImage();
	}

	private void loadImage() {
		
		FileConnection fc = null;
		Image img;
		InputStream in = null;
		
		try{
			app.getLogger().log("ImageViewer: " + imagePath);
			fc = ((FileConnection)Connector.open(imagePath));
			in = fc.openInputStream();
			img = Image.createImage(in);
			// If scaling fails, scaleImage has already appended a message and returns null, so the
			// item below holds no image.
			img = scaleImage(img);
			
			imageItem = new ImageItem(null, img, Item.LAYOUT_CENTER|
					Item.LAYOUT_VCENTER,"");
			append(imageItem);	
		} catch (OutOfMemoryError e) {
			// Collecting garbage first makes the free-memory figure shown below include what could
			// be reclaimed.
			Runtime runt = Runtime.getRuntime();
			runt.gc();
			app.getLogger().log("Err ImageViewer OutOfMemoryError: "+e.getMessage());
			previewOk = false;
			append("Sorry.\n\nThis image could not be previewed.\n\nNot enough memory.");
			append("Free Memory: " + runt.freeMemory() + " " +
					"Total Memory: " + runt.totalMemory());
			return;
		} catch (Exception ex) {
			app.getLogger().log("Err ImageViewer Exception: "+ex.toString());
			previewOk = false;
			append("Sorry.\n\nThis image could not be previewed.\n\nMaybe wrong format");
			return;
		} finally {
			// The finally block also runs on the early returns, so Back and the listener are set
			// on every path. The stream is closed before its connection.
			addCommand(backCommand);
			setCommandListener(this);
			try {
				if (in != null)
					in.close();
				if (fc != null)
					fc.close();
			} catch (Exception ex) {
				System.out.println(" ImageViewer Exception : " + ex);
			}
		}
	}
	
	private static void resetPreviewState() {
		previewOk = true;
	}
	  private Image scaleImage(Image source) {
		    Image target = null;
		    try{
			    int sourceWidth = source.getWidth();
			    int sourceHeight = source.getHeight();

			    int targetWidth;
			    int targetHeight;
			    // Scaling preserving aspect ratio
			    // Calculate maximum scaling factor according to maximum allowed
			    // screen resolution
			    if (sourceWidth > sourceHeight) { // Landscape
			      // A wider source is fitted to the form width: 400x200 on a 240-wide form becomes
			      // 240x120. A square or taller source is fitted to the height: 200x400 on a
			      // 300-high form becomes 150x300.
			      targetWidth = getWidth();
			      targetHeight = (targetWidth * sourceHeight) / sourceWidth;
			    } else { // Portrait
			      targetHeight = getHeight();
			      targetWidth = (targetHeight * sourceWidth) / sourceHeight;
			    }
			    target = Image.createImage(targetWidth, targetHeight);
			    Graphics graphics = target.getGraphics();
			    // Nearest-neighbour copy: each target pixel is clipped alone and the source is
			    // drawn offset so that source pixel (sourceX, sourceY) lands on it. For example,
			    // x=120 of 240 with a 400-wide source reads sourceX=200.
			    for (int y = 0; y < targetHeight; y++) {
			      for (int x = 0; x < targetWidth; x++) {
			        int sourceX = x * sourceWidth / targetWidth;
			        int sourceY = y * sourceHeight / targetHeight;
			        graphics.setClip(x, y, 1, 1);
			        graphics.drawImage(source, x - sourceX, y - sourceY, Graphics.TOP | Graphics.LEFT);
			      }
			    }
			    // Takes an immutable copy of the drawn buffer for display.
			    target = Image.createImage(target);
		    }catch(Exception ex){
		    	previewOk = false;
		    	append("Sorry.\nImage could not be previewed.");
		    }
		    return target;
	 }

	public final void commandAction(Command c, Displayable bl) {
		if(c == backCommand)
			app.getDisplayManager().goBack();
	}
}
