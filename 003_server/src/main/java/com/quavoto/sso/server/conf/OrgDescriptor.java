package com.quavoto.sso.server.conf;

/**
 * An organization value holder for one language of md:Organization; only classes in this package
 * can fill it, through its protected setters.
 */
public class OrgDescriptor {
	/**
	 * The xml:lang shared by the name, display name and URL. All four stay null until set.
	 */
	private String lang;
	private String name;
	private String displayName;
	private String url;

	/**
	 * Anyone may create one, but outside this package and subclasses it stays empty.
	 */
	public OrgDescriptor() {
	}

	protected void setLang(String lang) {
		this.lang = lang;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	public String getLang() {
		return lang;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getUrl() {
		return url;
	}
}
