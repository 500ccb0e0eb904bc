/*
 * Keeps the application object and the logger it supplies, for shared use.
 */
package unnamed;

import tv.mbit.j2me.MBitJava;

public class AppComponent {
	
	public MBitJava app;
	public Logger logger;
	
	public AppComponent(MBitJava app){
		this.app = app;
		logger = this.app.getLogger();
	}
}
