/*
 * Stand-in for the device's renderer. Robolectric has no EGL or GL: the platform's EGLImpl is
 * native. This class takes the platform's place on the class path, so that getEGL() hands out an
 * EGL10 whose calls succeed on no display, and whose contexts (com.google.android.gles_jni's
 * stand-in EGLContextImpl) give a GL10 that draws nothing. The game's loop runs through it as on a
 * device.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "eglGetDisplay":
					return EGL10.EGL_NO_DISPLAY;
				case "eglCreateContext":
					return new EGLContextImpl(1);
				case "eglCreateWindowSurface":
					return EGL10.EGL_NO_SURFACE;
				case "eglGetError":
					return EGL10.EGL_SUCCESS;
				}
				return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
