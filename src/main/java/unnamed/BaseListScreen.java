/*
 * Base for list screens: subclasses fill the list in populate and handle commands, and reload
 * clears every entry and then repopulates so the list matches current data.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

public abstract class BaseListScreen extends List implements CommandListener {

	public Logger logger;

	public MBitJava app;

	public BaseListScreen(MBitJava initApp, String title, int listType) {
		super(title, listType);
		this.app = initApp;
		this.logger = app.getLogger();
	}

	public abstract void populate();

	public abstract void commandAction(Command c, Displayable d);

	public final void reload() {
		// Clearing first means populate must append the whole list from scratch.
		deleteAll();
		populate(); //add all elements
	}

}
