package unnamed;

public class ScreenHolder {

	public Logger form;

	public ScreenHolder(Logger form) {
		this.form = form;
	}
}
