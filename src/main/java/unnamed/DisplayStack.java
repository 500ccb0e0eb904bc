package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * <ul><li>Implements a manageable stack of {@link Displayable}s.
 * A home screen must be specified.
 */
public final class DisplayStack extends Stack {

	private Display display;
	private Displayable homeScreen;
	
	private Alert stackErrorAlert;
	// The screen last handed to the display here, and how many hand-overs the display has yet to
	// carry out: setCurrent is deferred, so until then getCurrent() still names the screen before.
	private Displayable requested;
	private int pending;
	
	/**
	 * The home screen is the fallback for goBack and the base kept by returnHome and resetToHome.
	 */
	public DisplayStack(Display display,Displayable homeScreen) {
		this.display = display;
		this.homeScreen = homeScreen;
		
		
		this.stackErrorAlert = new Alert("Displayable Stack Error");
		this.stackErrorAlert.setTimeout(Alert.FOREVER);
		
	}

	/**
	 * <li> Jumps to the specified displayable </li>
	 * </ul>
	 * */
	public final void show(Displayable dispToShow) {
		// The current screen is pushed unless it is an alert, so going back never returns to a
		// dismissed alert.
		if(current() != null && !current().getClass().getName().equals("javax.microedition.lcdui.Alert")){
			pushCurrent();
		}
		request(dispToShow);
	}

	// While a command picked from the host's soft-key Menu (a plain List titled "Menu") runs, that
	// list is still on display and the screen under it comes back through a queued setCurrent: the
	// list holds its place on the stack until then.
	private void pushCurrent() {
		final Displayable shown = current();
		this.push(shown);
		if (shown != null && shown.getClass() == List.class && "Menu".equals(shown.getTitle())) {
			display.callSerially(new Runnable() {
				public void run() {
					int i = indexOf(shown);
					if (i >= 0) setElementAt(display.getCurrent(), i);
				}
			});
		}
	}

	// The screen on display, or the one last requested while the display has yet to show it.
	private synchronized Displayable current() {
		return pending > 0 ? requested : display.getCurrent();
	}

	private void request(Displayable d) {
		synchronized (this) {
			requested = d;
			pending++;
		}
		display.setCurrent(d);
		display.callSerially(new Runnable() {
			public void run() {
				synchronized (DisplayStack.this) {
					pending--;
				}
			}
		});
	}

	public final void showAlert(Alert alertToShow,Displayable nextDisp) {
		//should be called only when no other alert is opened, therefore dont have to check
		//before adding to the stack
		pushCurrent();
		// Both go through the display's queue, so the alert comes after any screen set before it.
		request(nextDisp);
		display.setCurrent(alertToShow);
	}
	/**
	 * <ul><li>returns to the home screen </li>
	 * </ul>
	 * */
	public final void returnHome() {
		// Leaves one entry on the stack, yet shows homeScreen regardless of what that entry is.
		while(size()>1){
			this.pop();
		}
		request(homeScreen);
	}

	/**
	 * <ul>
	 * <li>it should return to the previous screen
	 * </ul>
	 */
	public final void goBack() {
		if( ! empty() ){
			Displayable disp = ((Displayable) this.pop());
			request(disp);
		}else{ //if there is no form to get back to
			request(homeScreen);
		}
	}

	/**
	 * go back to a particular level of the stack
	 * 
	 * @param level
	 */
	public final void popToDepth(int level) {
		// Each step goes through goBack, so every popped screen is briefly made current.
		while (!this.empty() && this.size() > level) {
			goBack();
		}
	}
	
	/**
	 * Drops the progress screen: it leaves the stack wherever it is, and if it is showing, the
	 * screen before it comes back.
	 */
	public final void dismissProgress() {
		for (int i = size() - 1; i >= 0; i--) {
			if (elementAt(i) instanceof ProgressScreen) removeElementAt(i);
		}
		if (current() instanceof ProgressScreen) {
			goBack();
			// The host queues setCurrent(Displayable) but shows setCurrent(Alert, next) at once: the
			// task's thread waits until the screen is back, so an alert it shows next stays.
			final Object back = new Object();
			synchronized (back) {
				display.callSerially(new Runnable() {
					public void run() {
						synchronized (back) {
							back.notify();
						}
					}
				});
				try {
					back.wait(2000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	public final void clearStack(){
		while( ! empty() ){
			this.pop();
		}
	}
	
	/**
	 * Clears the Stack while keeping the Homescreen
	 *
	 */
	public final void resetToHome(){
		while( ! empty() ){
			this.pop();
		}
		this.push(homeScreen);
	}
}
