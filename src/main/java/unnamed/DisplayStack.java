package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * <ul><li>Implements a manageable stack of {@link Displayable}s.
 * A home screen must be specified.
 */
public final class DisplayStack extends Stack {

	private Display display;
	private Displayable homeScreen;
	
	private Alert stackErrorAlert;
	// The screen last handed to the display here: setCurrent is deferred, so getCurrent() can
	// still name the screen before it.
	private Displayable requested;
	// What the display showed when requested was handed to it.
	private Displayable left;
	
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
			this.push(current());
		}
		display.setCurrent(request(dispToShow));
	}

	// The screen on display, or the one last requested while the display still shows the screen
	// it replaces.
	private Displayable current() {
		return display.getCurrent() == left && requested != null ? requested : display.getCurrent();
	}

	private Displayable request(Displayable d) {
		left = display.getCurrent();
		return requested = d;
	}

	public final void showAlert(Alert alertToShow,Displayable nextDisp) {
		//should be called only when no other alert is opened, therefore dont have to check
		//before adding to the stack
		this.push(current());
		
		display.setCurrent(alertToShow, request(nextDisp));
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
		display.setCurrent(request(homeScreen));
	}

	/**
	 * <ul>
	 * <li>it should return to the previous screen
	 * </ul>
	 */
	public final void goBack() {
		if( ! empty() ){
			Displayable disp = ((Displayable) this.pop());
			display.setCurrent(request(disp));
		}else{ //if there is no form to get back to
			display.setCurrent(request(homeScreen));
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
		if (requested instanceof ProgressScreen) goBack();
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
