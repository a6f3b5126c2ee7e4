// Stand-in for the Dropbox Sync API (com.dropbox.sync.android), which is not served on Maven Central.
package com.dropbox.sync.android;

/**
 * A path in the account's Dropbox, relative to its root; "/" separates the parts.
 */
public class DbxPath {
	public static final DbxPath ROOT = new DbxPath("");

	private final String path;

	private DbxPath(String path) {
		this.path = path;
	}

	public DbxPath(DbxPath parent, String name) {
		String child = name.replaceAll("^/+|/+$", "");
		if (child.contains("//") || child.equals(".") || child.equals("..") || child.startsWith("../")
				|| child.contains("/../") || child.endsWith("/.."))
			throw new InvalidPathException("Invalid path: " + name);
		path = parent.path.isEmpty() ? child : (child.isEmpty() ? parent.path : parent.path + "/" + child);
	}

	public String getName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	String relative() {
		return path;
	}

	@Override
	public String toString() {
		return "/" + path;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DbxPath && ((DbxPath) o).path.equalsIgnoreCase(path);
	}

	@Override
	public int hashCode() {
		return path.toLowerCase().hashCode();
	}

	public static class InvalidPathException extends IllegalArgumentException {
		public InvalidPathException(String message) {
			super(message);
		}
	}
}
