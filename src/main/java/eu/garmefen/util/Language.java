/*
 * Holds a language's display name, id and default marker, all set once in the constructor. Only
 * name and languageId can be read back.
 */
package eu.garmefen.util;

/**
 * A language the service offers; defaultId is "1" for the service's default language.
 */
public class Language {

	private String name;
	private String languageId;
	private String defaultId;

	public Language(String name, String languageId, String defaultId) {
		this.name = name;
		this.languageId = languageId;
		this.defaultId = defaultId;
	}

	public String getName() {
		return name;
	}

	public String getLanguageId() {
		return languageId;
	}
}
