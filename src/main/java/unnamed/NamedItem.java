/*
 * Base for list items that carry a display name and a selection flag.
 */
package unnamed;

public abstract class NamedItem {
	
	protected String name;
	protected boolean selected = false;
	
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
}
