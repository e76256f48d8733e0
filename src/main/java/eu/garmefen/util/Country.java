/*
 * Holds a country's id, name and primary language, all set once in the constructor. Only id and
 * name can be read back.
 */
package eu.garmefen.util;

/**
 * A country of the account form.
 */
public class Country {

	private String id;
	private String name;
	private String primaryLanguage;

	public Country(String id, String name, String primaryLanguage) {
		this.id = id;
		this.name = name;
		this.primaryLanguage = primaryLanguage;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
