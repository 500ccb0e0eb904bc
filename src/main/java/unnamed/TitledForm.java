/*
 * A Form whose only constructor takes its title.
 */
package unnamed;

import javax.microedition.lcdui.Form;

public class TitledForm extends Form {
    public TitledForm(String title){
        super(title);
    }
}
