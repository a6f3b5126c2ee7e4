/*
 * Holds a title and a body string, used as templates by the quick pages.
 */
package ca.galdanex.camera;

public class LabelPair {
	public String title;
	public String body;
	LabelPair(String title,String body)
	{
		this.title=title;
		this.body=body;
	}
};
