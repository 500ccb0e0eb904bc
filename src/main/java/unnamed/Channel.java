/*
 * Holds one RSS channel's metadata and its item list, and turns the channel's image into a small
 * thumbnail for display. getImage compares imagePath with the bundled icon path. That exact path
 * loads the icon from the application resources. Any other path is opened as a file connection,
 * decoded, and scaled by scaleToThumbnail so that its longer side is 45 pixels. Any exception
 * while opening, decoding or scaling falls back to the bundled icon.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * RSS channel wrapper class holding the channel items and the related
 * service id.
 */
public final class Channel {
    public long id;

    public int rsid;

    public String title;

    public String link;

    public String description;

    public String language;

    public String copyright;

    public Vector items;

    /**
     * The bundled icon path also marks a channel with no custom image: getImage checks for this
     * exact string before trying a file connection.
     */
    public String imagePath = "/mbiticon/ico_app_24x24.png";

    public String imageUrl = "";

    public String author = "";

    public String category = "";

    /**
     * Starts with ids of -1, empty strings and an empty item list, so toString and getImage work
     * without further setup.
     */
    public Channel() {
        id = -1;
        rsid = -1;
        title = "";
        link = "";
        description = "";
        language = "";
        copyright = "";
        items = new Vector();
        imagePath = "/mbiticon/ico_app_24x24.png";
        imageUrl = "";
    }

    /**
     * rsid keeps its field default of 0 and imagePath keeps the bundled icon path, so getImage on
     * a channel built here returns the icon.
     */
    public Channel(long id, String title, String link, String description,
            String language, String copyright, Vector items) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.description = description;
        this.language = language;
        this.copyright = copyright;
        this.items = items;
    }

    public Channel(long id, int rsid, String title, String link,
            String description, String language, String copyright,
            String imagePath, String imageUrl, Vector items) {
        this.id = id;
        this.rsid = rsid;
        this.title = title;
        this.link = link;
        this.description = description;
        this.language = language;
        this.copyright = copyright;
        this.imagePath = imagePath;
        this.imageUrl = imageUrl;
        this.items = items;
    }

    public final String toString() {
        String chn = "Channel{Id=" + this.id + ", Title=" + this.title + ", "
                + "Link=" + this.link + ", Descript=" + this.description + ", "
                + "Lang=" + this.language + ", Copyrt=" + this.copyright + ", "
                + "Rsid=" + this.rsid + ", ImgPath=" + this.imagePath + ", "
                + "ImgUrl=" + this.imageUrl + ",ChnItem.size=" + this.items.size()
                + "}";
        return chn;
    }

    public final Image getImage() {
        Image thumbImage = null;

        if (imagePath.equals("/mbiticon/ico_app_24x24.png")) {
            thumbImage = loadDefaultImage();
        } else {
            FileConnection file = null;
            InputStream in = null;
            try {
                file = (FileConnection) Connector.open(imagePath);
                in = file.openInputStream();
                thumbImage = Image.createImage(in);
                thumbImage = scaleToThumbnail(thumbImage);
            } catch (Exception e) {
                System.err.println("error creating channel image: " + e);
                thumbImage = loadDefaultImage();
            } finally {
                // Errors while closing are ignored; thumbImage has already been decided by this
                // point.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (file != null) {
                        file.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        return thumbImage;
    }

    private static Image loadDefaultImage() {
        Image defaultImage = null;
        try {
            // Returns null if the resource cannot be loaded, in which case getImage also returns
            // null.
            defaultImage = Image.createImage("/mbiticon/ico_app_24x24.png");
        } catch (Exception e) {
            System.err.println("error loading default image: " + e);
        }
        return defaultImage;
    }

    private static Image scaleToThumbnail(Image sourceImage) {

        int maxDimension = 45;
        int sourceWidth = sourceImage.getWidth();
        int sourceHeight = sourceImage.getHeight();
        int scaledWidth = 0;
        int scaledHeight = 0;

        // Keeps the aspect ratio with the longer side at maxDimension, and a square image takes
        // the else branch. Multiplying before dividing keeps integer precision. Example: a 90x60
        // source is wider, so it becomes 45 wide and 45*60/90 = 30 high; a 60x90 source becomes
        // 30x45.
        if (sourceWidth > sourceHeight) {
            scaledWidth = maxDimension; //wider
            scaledHeight = (maxDimension * sourceHeight / sourceWidth);
        } else {
            scaledHeight = maxDimension; //taller
            scaledWidth = (maxDimension * sourceWidth / sourceHeight);
        }
        Image thumbImage = Image.createImage(scaledWidth, scaledHeight);
        Graphics g = thumbImage.getGraphics();

        // Nearest-neighbour scaling: the clip is narrowed to one target pixel, and the whole
        // source is drawn shifted so that source pixel x*sourceWidth/scaledWidth lands on x.
        // Example for 90 to 45 wide: at x=10 the source column is 20, so dx is -10.
        for (int y = 0; y < scaledHeight; y++) {
            for (int x = 0; x < scaledWidth; x++) {
                g.setClip(x, y, 1, 1);
                int dx = x - (x * sourceWidth / scaledWidth);
                int dy = y - (y * sourceHeight / scaledHeight);
                g.drawImage(sourceImage, dx, dy, Graphics.LEFT | Graphics.TOP);
            }
        }
        // createImage(Image) returns an immutable image made from the mutable drawing buffer.
        Image thumb = Image.createImage(thumbImage);
        return thumb;
    }

}
