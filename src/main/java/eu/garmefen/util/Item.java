/*
 * Mutable id/value pair with two flags that both start false. BrandFragment treats an empty id as
 * its "all" row and uses setSection to mark letter headers.
 */
package eu.garmefen.util;

/**
 * One id/value pair of a list: a brand, a model, a picker entry, a gevraagd page. A section item
 * is a header row of the brand list.
 */
public class Item {

	private String id;
	private String value;
	private boolean active = false;
	/**
	 * True only for letter header rows, which BrandFragment ignores on click.
	 */
	private boolean section = false;

	public Item(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isSection() {
		return section;
	}

	public void setSection(boolean section) {
		this.section = section;
	}
}
