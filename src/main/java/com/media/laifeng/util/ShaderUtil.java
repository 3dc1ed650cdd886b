/*
 * Compiles GLSL vertex and fragment sources kept in the app's assets into a linked GL program. It
 * also packs vertex data into direct buffers that GL calls can read. loadProgram reads each asset,
 * compiles it through loadShader and then links; a missing asset, a compile error or a link error
 * all end as 0. Every GL call here needs a current GL context on the calling thread.
 */
package com.media.laifeng.util;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

/** GL program and buffer helpers of the preview renderer. */
public final class ShaderUtil {
	private ShaderUtil() {
	}

	/** Builds a program from two shader files in the assets; 0 when one does not compile or link. */
	public static int loadProgram(Context context, String vertexAsset, String fragmentAsset) {
		int vertex = loadShader(GLES20.GL_VERTEX_SHADER, readAsset(context, vertexAsset));
		int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, readAsset(context, fragmentAsset));
		// A shader is 0 when its asset could not be read or it failed to compile; no program
		// object is created in that case.
		if (vertex == 0 || fragment == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertex);
		GLES20.glAttachShader(program, fragment);
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}

	private static int loadShader(int type, String source) {
		if (source == null) {
			return 0;
		}
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	private static String readAsset(Context context, String name) {
		try (InputStream in = context.getAssets().open(name)) {
			byte[] data = new byte[in.available()];
			int read = in.read(data);
			// read gives -1 at end of stream; the clamp keeps the length non-negative, so an empty
			// asset becomes an empty string instead of an exception.
			return new String(data, 0, Math.max(read, 0), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static FloatBuffer createFloatBuffer(float[] coords) {
		// Each float takes 4 bytes, so 8 coordinates need 32 bytes. Native byte order is used
		// because GL reads the raw bytes.
		FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(coords);
		// put leaves the position after the last float; rewinding lets GL read from the first one.
		buffer.position(0);
		return buffer;
	}
}
