/*
 * Checked exception that carries no message or fields of its own; its type alone marks the
 * failure.
 */
package ca.galdanex.camera;

public class ContactMessageException extends Exception {}
