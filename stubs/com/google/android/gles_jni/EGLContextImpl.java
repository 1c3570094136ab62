/*
 * Stand-in for the device's renderer: the platform's EGLContextImpl makes a native GLImpl, which
 * Robolectric can't load. EGL10's own constants construct this one, and the stand-in EGL10 of
 * javax.microedition.khronos.egl.EGLContext hands it out. Its GL10 draws nothing and hands out
 * fresh texture ids.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {

	private static final AtomicInteger lastTexture = new AtomicInteger();

	private static final GL GL_INSTANCE = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("glGenTextures")) {
					int[] textures = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++)
						textures[(Integer) args[2] + i] = lastTexture.incrementAndGet();
				}
				return null;
			});

	/** The handle that EGL10's constants pass has no native context behind it here. */
	public EGLContextImpl(long ctx) {
	}

	@Override
	public GL getGL() {
		return GL_INSTANCE;
	}
}
