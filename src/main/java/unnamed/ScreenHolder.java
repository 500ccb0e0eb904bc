package unnamed;

public class ScreenHolder {

	public ConfigForm form;

	public ScreenHolder(ConfigForm form) {
		this.form = form;
	}
}
