/*
 * Static helpers that draw lines and filled quads through a GL10 stored by setGL. setGL must be
 * called before any other helper, since each one uses the stored instance. Each draw copies its
 * vertices into a new buffer.
 */
package jp.lanrania.gnssview.android.ar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

// Static helpers that draw directly with the GL10 set by setGL
public class DrawGL {
	private static GL10 _gl;
	
	public DrawGL() {
		
	}
	
	public static FloatBuffer makeFloatBuffer(float[] arr) {
		// Four bytes per float in a direct, native-order buffer, the form GL reads client vertex
		// arrays from; position(0) makes GL read from the start.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*Float.SIZE/8);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer(); // float type buffer
		fb.put(arr);
		fb.position(0);
		return fb;
	}
	
	public static void setGL(GL10 gl) {
		_gl = gl;
	}

	public static void setColor(float r, float g, float b, float a) {
		_gl.glColor4f(r,g,b,a);
	}

	public static void setWhite() {
		_gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	public static void setLineWidth(float width) {
		_gl.glLineWidth(width);
	}
	
	public static void drawLine(float x1, float y1, float z1, float x2, float y2, float z2) {
		float[] points = {x1,y1,z1, x2,y2,z2};
		_gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		_gl.glVertexPointer(3, GL10.GL_FLOAT, 0, makeFloatBuffer(points));
		// A two-vertex line strip draws a single segment.
		_gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
	}
	
	public static void drawSquare(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4) {
		float[] points = {x1,y1,z1, x2,y2,z2, x3,y3,z3, x4,y4,z4};
		_gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		_gl.glVertexPointer(3, GL10.GL_FLOAT, 0, makeFloatBuffer(points));
		// Four vertices in a triangle strip form triangles 1-2-3 and 2-3-4, so corners must be
		// passed in zigzag order, not around the edge.
		_gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
