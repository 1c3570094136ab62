/*
 * Runs a game on a SurfaceView with its own rendering thread. surfaceCreated starts run(), which
 * sets up an EGL context on the view's holder, calls init once, and then loops: draw a frame, swap
 * buffers, call updatePhysics. The loop ends when surfaceDestroyed clears running and joins the
 * thread. Size changes cross from the UI thread under this object's lock and reach resize on the
 * next frame. Subclasses supply drawFrame and updatePhysics and load sprites through createSprite,
 * then place, rotate and scale them with drawSprite in a fixed 320 by 480 coordinate space.
 */
package au.com.norlenex.fuel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public abstract class AndroidGLGame extends SurfaceView implements SurfaceHolder.Callback, Runnable{
    protected SurfaceHolder sHolder;
    
    /**
     * Anchor codes for drawSprite. RIGHT and BOTTOM share the value 2 without conflict, because
     * xMarker is only compared with LEFT, MIDDLE and RIGHT, and yMarker only with BOTTOM, MIDDLE
     * and TOP.
     */
    protected static final int LEFT = 0, MIDDLE = 1, BOTTOM = 2, RIGHT = 2, TOP = 3;
	
    // Quad vertex data {x,y,z, x,y,z, etc...}
    float[] coords32 = {0f, 0f, 0f, 
                      32f, 0f, 0f,
                      0f, 32f, 0f,
                      32f, 32f, 0f};

    /**
     * Each quad array is a square of the named side from the origin. Its corners run bottom-left,
     * bottom-right, top-left, top-right, which is the order GL_TRIANGLE_STRIP needs to cover the
     * square with two triangles.
     */
    float[] coords64 = {0f, 0f, 0f, 
                      64f, 0f, 0f,
                      0f, 64f, 0f,
                      64f, 64f, 0f};
    
    float[] coords128 = {0f, 0f, 0f, 
                       128f, 0f, 0f,
                       0f, 128f, 0f,
                       128f, 128f, 0f};

    float[] coords256 = {0f, 0f, 0f, 
                      256f, 0f, 0f,
                      0f, 256f, 0f,
                      256f, 256f, 0f};

float[] coords512 = {0f, 0f, 0f, 
                      512f, 0f, 0f,
                      0f, 512f, 0f,
                      512f, 512f, 0f};
	
    // Texture data {x,y, x,y, etc...}
    float[] texCoords = {0f, 1f, 
                         1f, 1f,
                         0f, 0f,
                         1f, 0f};
	
    // Converted float arrays to FloatBuffers
    FloatBuffer quad32;
    FloatBuffer quad64;
    FloatBuffer quad128;
    FloatBuffer quad256;
    FloatBuffer quad512;
    FloatBuffer texBuff;
    
    protected Thread thread;
    /**
     * Written by the UI thread in surfaceCreated and surfaceDestroyed, and read by the GL thread
     * on each loop pass. volatile makes the false value visible so the loop ends.
     */
    protected volatile boolean running;
    /**
     * Set by surfaceChanged and cleared by drawFrame, both under the lock on this, together with
     * width and height.
     */
    boolean resize;

    protected EGLContext glContext;
    
    /**
     * Target frames per second from the constructor. Zero or less means frames are not paced; see
     * run.
     */
    int fps;
    int width, height;
    
    /**
     * Each new surface gets a new thread, since surfaceDestroyed drops the old one after it ends.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // Start GL thread
        thread = new Thread(this);
        // Set before the thread starts, so a surfaceDestroyed that comes first is not overwritten.
        running = true;
        thread.start();
    }
    /**
     * Only records the new pixel size. The GL thread applies it on its next frame, because GL
     * calls must come from the thread that owns the context.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Notify GL thread of new screen size
	    synchronized(this) {
	        this.width = width;
	        this.height = height;
	        resize = true;
	    }
    }
    /**
     * Blocks the calling thread until run() leaves its loop and releases the EGL surface and
     * context, so rendering stops before the holder's surface goes away. An interrupt during the
     * wait is ignored, and the reference is cleared anyway.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stop GL thread
        running = false;
	    try {
	        thread.join();
	    } catch (InterruptedException e) { }
	    thread = null;
    }
    /**
     * Body of the GL thread. Every GL and EGL call, from setup through init and the frames to
     * teardown, happens here.
     */
    public void run() {
        EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(dpy, version);

        // Requests a minimum depth size of 0, so configs without a depth buffer qualify. Only the
        // first match returned is used.
        int[] configSpec = {EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num_config = new int[1];
        egl.eglChooseConfig(dpy, configSpec, configs, 1, num_config);
        EGLConfig config = configs[0];

        // The context and window surface are bound to this thread before any GL call, so init runs
        // with the context current.
        EGLContext context = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, null);
        EGLSurface surface = egl.eglCreateWindowSurface(dpy, config, sHolder, null);
        egl.eglMakeCurrent(dpy, surface, surface, context);

        GL10 gl = (GL10)context.getGL();
        
        init(gl);

        int w = 0, h = 0, delta = -1;
        long time=0;
        
        // delta stays -1 when fps is zero or less, so the elapsed-time check below can never pass
        // and frames run back to back. For fps 30, delta is 1000/30 = 33 ms.
        if(fps > 0)
        	delta = 1000/fps;
        
        time = System.currentTimeMillis();
        
        while(running){
            synchronized(this){
                // Copies the size under the lock so this frame sees a matching width and height
                // pair.
                w = width; h = height;
            }

            // time marks the end of the previous frame's swap, so the sleep keeps the gap from
            // then to this draw at least delta. With delta 33 and 10 ms already spent in
            // updatePhysics, it sleeps 23 ms. If the clock moves on between the check and the
            // sleep, the argument can go negative, and the resulting IllegalArgumentException is
            // swallowed.
            if(System.currentTimeMillis()-time < delta) {
                try  {
                	Thread.sleep( delta - (System.currentTimeMillis()-time) );
                } catch(InterruptedException e) {} catch (IllegalArgumentException e){}
            }
            
            drawFrame(gl, w, h);
            egl.eglSwapBuffers(dpy, surface);
        
		    // On a lost context, the hosting Activity is asked to finish when the view's context
		    // is one. The loop itself keeps going until running is cleared.
		    if(egl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
		        Context c = getContext();
		        if(c instanceof Activity) {
		            ((Activity)c).finish();
		        }
		    }
            // Reset before updatePhysics, so time spent in physics counts toward the next frame's
            // delta.
            time = System.currentTimeMillis();
            
            updatePhysics();
        }
		// Teardown in the order EGL expects: unbind the context from this thread, destroy the
		// surface and context, then release the display.
		egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, 
		EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(dpy, surface);
		egl.eglDestroyContext(dpy, context);
		egl.eglTerminate(dpy);
        
    }

    /**
     * Called once per frame on the GL thread, after the buffers are swapped.
     */
    protected abstract void updatePhysics();

	// Method for converting our java arrays to FloatBuffers
    protected static FloatBuffer makeFloatBuffer(float[] arr) {
        // GL pointer calls read direct, native-ordered storage at 4 bytes per float. The position
        // is rewound so GL reads from the first element.
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr);
        fb.position(0);
        return fb;
    }
	
    /**
     * Applies a pending resize before delegating to the subclass drawFrame, so the projection is
     * rebuilt on the GL thread before the first frame that uses the new size.
     */
    private void drawFrame(GL10 gl, int w, int h) {
    	if(resize) {
    	    // Read again under the lock, so a size change since the frame's copy is not lost.
    	    synchronized(this) {
    	        w = width; h = height;
    	        resize = false;
    	    }
            resize(gl, w, h);
        }
    	
    	drawFrame(gl);
    }
	
    protected abstract void drawFrame(GL10 gl);
	
    /**
     * The viewport covers the whole surface, but the projection always spans 320 by 480 units with
     * y rising from the bottom. Game coordinates are therefore stretched to whatever size the
     * surface has.
     */
    protected void resize(GL10 gl, int w, int h) {
        gl.glViewport(0, 0, w, h);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // 2D mode 320 x 480 cells
        GLU.gluOrtho2D(gl, 0.0f, 320.0f, 0.0f, 480.0f);
    }
	
    /**
     * Hook that runs once on the GL thread after the context is current and before the first
     * frame. createSprite needs a current context, which holds here.
     */
    protected void init(GL10 gl) {
    }
    
    
    /**
     * Shorthand for the full drawSprite with specialMode false.
     */
    protected void drawSprite(GL10 gl, GLSprite s, float xLoc, int xMarker, float yLoc, int yMarker, float rot, float scalex, float scaley)
    {
    	this.drawSprite(gl, s, xLoc, xMarker, yLoc, yMarker, rot, scalex, scaley, false);
    }
    
    /**
     * The marker picks which edge of the sprite lands on xLoc or yLoc; any other marker value
     * leaves that coordinate at 0. For a 40-wide sprite with MIDDLE at xLoc 160, the left edge
     * goes to 160 - 20 = 140. Halving uses int division, so width 41 also gives 20. Rotation is
     * about the sprite's centre. Without specialMode, the scale is also about the centre. With it,
     * the scale is applied after moving back, so the sprite grows from its bottom-left corner.
     */
    protected void drawSprite(GL10 gl, GLSprite s, float xLoc, int xMarker, float yLoc, int yMarker, float rot, float scalex, float scaley, boolean specialMode)
	{
	    // Point to our vertex buffer
	    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, s.getQuad());
	    
	    // Enable vertex buffer
	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    
	    // Bind texture
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, s.getTexture()); 
	    // Save the current ModelView matrix
	    gl.glPushMatrix();
	    // Move its location by x y
	    float x = 0;
	    if(xMarker == RIGHT)
	    	x = xLoc - s.getWidth();
	    else if(xMarker == MIDDLE)
	    	x = xLoc - s.getWidth()/2;
	    else if(xMarker == LEFT)
	    	x = xLoc;
	    float y = 0;
	    if(yMarker == TOP)
	    	y = yLoc - s.getHeight();
	    else if(yMarker == MIDDLE)
	    	y = yLoc - s.getHeight()/2;
	    else if(yMarker == BOTTOM)
	    	y = yLoc;
	    gl.glTranslatef(x, y, 0.0f);
	    gl.glTranslatef(s.getWidth()/2,s.getHeight()/2 , 0f);
	    // Rotate to the angle we need
	    gl.glRotatef(rot, 0f, 0f, 1f);
	    if((scalex != 1 || scaley != 1) && !specialMode)
	    	gl.glScalef(scalex, scaley, 1);
	    gl.glTranslatef(-(s.getWidth()/2) , -(s.getHeight()/2), 0f);
	    if((scalex != 1 || scaley != 1) && specialMode)
	    	gl.glScalef(scalex, scaley, 1);
	    // Draw the vertices as triangle strip
	    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	    // Restore the ModelView matrix
	    gl.glPopMatrix();
	}
	
    // Returns the GLSprite to draw with
    protected GLSprite createSprite(GL10 gl, Context t, int img, int w, int h)
    {
	    // The passed w and h, not the bitmap's size, choose the smallest shared quad whose side
	    // covers both. For example, 40 by 20 gets quad64, 200 by 100 gets quad256, and anything
	    // over 256 in either direction gets quad512.
	    Bitmap bmp = BitmapFactory.decodeResource(t.getResources(), img);
	    FloatBuffer fb;
	    int qH = 0;  //this is the size of the quad that will be used for this sprite
	    if(w <= 256 && h <= 256)
	    {
            if(w <= 128 && h <= 128)
            {
            	if(w <= 64 && h <= 64)
            	{
            		if(w <= 32 && h <= 32)
            		{
            			fb = quad32; qH = 32;
            		}
            		else
            		{
            			fb = quad64; qH = 64;
            		}
            	}
	            else
	            {
	                fb = quad128; qH = 128;
	            }
            }
            else
            {
            	fb = quad256; qH = 256;
	        }
        }
        else
        {
            fb = quad512; qH = 512;
        }
	    GLSprite newSprite = new GLSprite(fb, loadTexture(gl, bmp), w, h, qH);
	    // The pixels sit in the GL texture once loadTexture returns, so the bitmap is recycled
	    // right away.
	    bmp.recycle();
	    
	    return newSprite;
    }
    
    /**
     * Creates one texture name, sets linear filtering and edge clamping, and uploads the bitmap as
     * level 0. Linear minification needs no mipmaps. The new texture is left bound to
     * GL_TEXTURE_2D. Must run on the thread holding the GL context.
     */
    protected static int loadTexture(GL10 gl, Bitmap b) {
        // Create an int array to hold our texture id
        int[] tmp_tex = new int[1];
        // Get the next free id
        gl.glGenTextures(1, tmp_tex, 0);
        // Get the id of the next free texture
        int tex = tmp_tex[0];
        // Tell OpenGL we're working with this one now
        gl.glBindTexture(GL10.GL_TEXTURE_2D, tex); 
        // Filter for scaled down textures
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, 
                           GL10.GL_LINEAR);  
        // Filter for scaled up textures
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, 
                           GL10.GL_LINEAR); 
        // Makes the texture map sit flat
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, 
                           GL10.GL_CLAMP_TO_EDGE);
        // Makes the texture map sit flat
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,        
                           GL10.GL_CLAMP_TO_EDGE);
        // Send our bitmap to OpenGL as a basic texture
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
        return tex;
    }
	
    public AndroidGLGame(Context c) {
    	// fps -1 means frames are not paced.
    	this(c, -1);
    }
    
    public AndroidGLGame(Context c, int fps) {
    	super(c);
    	sHolder = getHolder();
    	// Registering this view as the callback is what lets surfaceCreated start the render
    	// thread.
    	sHolder.addCallback(this);
    	sHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    	
    	// The quad and texture buffers are built once per view and shared by every sprite that
    	// createSprite makes.
    	quad32 = makeFloatBuffer(coords32);
    	quad64 = makeFloatBuffer(coords64);
	    quad128 = makeFloatBuffer(coords128);
	    quad256 = makeFloatBuffer(coords256);
	    quad512 = makeFloatBuffer(coords512);
        texBuff = makeFloatBuffer(texCoords);
        
        this.fps = fps;
    }
    
	
}
