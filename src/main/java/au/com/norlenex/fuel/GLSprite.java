/*
 * Holds what drawSprite needs for one sprite: a shared square vertex buffer, the GL texture id,
 * the sprite's own size used for anchoring and rotation, and the quad's side length.
 */
package au.com.norlenex.fuel;

import java.nio.FloatBuffer;

public class GLSprite {
	private FloatBuffer quad;
	private int texture;
	private int width, height;
	/**
	 * Side of the quad that createSprite chose, from 32 to 512; it can be larger than width and
	 * height.
	 */
	private int quadHeight;
	
	public int getTexture() {
		return texture;
	}
	public FloatBuffer getQuad() {
		return quad;
	}
	public GLSprite(FloatBuffer quad,
					int texture,
					int width,
					int height,
					int quadHeight)
	{
		this.quad = quad;
		this.width = width;
		this.height = height;
		this.texture = texture;
		this.quadHeight = quadHeight;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public int getQuadHeight() {
		return quadHeight;
	}

}
