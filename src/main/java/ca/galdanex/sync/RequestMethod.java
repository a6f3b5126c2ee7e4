/*
 * Transfer modes that ServerTask.execute switches on to choose how a request is sent.
 */
package ca.galdanex.sync;

public enum RequestMethod {
	GET,
	POST,
	DOWNLOAD,
	UPLOAD
}
