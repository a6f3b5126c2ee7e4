/*
 * Plain holder of a peer's name and address in package-visible fields.
 */
package ca.galdanex.camera;

public class Peer {
	String name;
	String address;
}
