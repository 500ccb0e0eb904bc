/*
 * Untitled form showing the given text above a non-interactive, indefinite, continuously running
 * gauge.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class ProgressForm extends Form
{
	private String text;
	
	public ProgressForm(String text) 
	{
		super(null);
		this.text = text;
		append(this.text);
		Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		append(gauge);
	}
}
