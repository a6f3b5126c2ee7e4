package ca.galdanex.camera;

import android.opengl.Matrix;

/**
 * rotation matrix
 */
class RotationMatrix{
	/** rotation in the yaw axis */
	public float yaw;
	/** rotation in the pitch axis */
	public float pitch;
	/** initial rotation in the yaw axis */
	public float initialYaw;
	/** initial rotation in the pitch axis */
	public float initialPitch;
	/** the rotation matrix */
	public volatile float[] matrix;
	/**
	 * construct a rotation matrix
	 * @param yaw - rotation in the yaw axis
	 * @param pitch - rotation in the pitch axis
	 */
	RotationMatrix(float yaw,float pitch){
		this.yaw=yaw;
		this.pitch=pitch;
		this.initialYaw=this.yaw;
		this.initialPitch=this.pitch;
		updateMatrix();
	}
	/**
	 * update the matrix
	 */
	public void updateMatrix(){
		// A new array is made each time instead of changing the old one in place.
		this.matrix=new float[16];
		Matrix.setIdentityM(this.matrix,0);
		// rotateM post-multiplies, so the matrix is Rx(pitch)·Ry(yaw) and vectors turn by yaw
		// first. Angles are in degrees.
		Matrix.rotateM(this.matrix,0,this.pitch,1,0,0);
		Matrix.rotateM(this.matrix,0,this.yaw,0,1,0);
	}
}
