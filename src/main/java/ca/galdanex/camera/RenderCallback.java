package ca.galdanex.camera;

/**
 * Requests are recorded for the render loop to act on, not carried out at once.
 */
public interface RenderCallback {	
	/**record a pause request*/
	public void pause();
	/**record a release request*/
	public void release();
	/**record a stop request*/
	public void stop();
	/**record a resume request*/
	public void resume();
}
