/*
 * Checks Effect's scale and rotation over time for its vanish, star and timer types, feeding
 * update elapsed milliseconds with no sprite.
 */
package au.com.norlenex.fuel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EffectTest {

	@Test
	public void vanishShrinksFromOneAndAHalfAndStartsAgainPast500() {
		Effect e = new Effect(Effect.TYPE_VANISH, null);
		e.update(16.7);
		// The expected value uses 16, so the 16.7 ms step counts as 16 whole milliseconds.
		assertEquals(1.5f - 0.003f * 16, e.getScale(), 0.0001f);
		assertEquals(0f, e.getRotate(), 0f);
		// 16 plus 484 is 500 ms, where the scale reaches 0; one more millisecond starts again at
		// 1.5.
		e.update(484);
		assertEquals(0f, e.getScale(), 0.0001f);
		e.update(1);
		assertEquals(1.5f, e.getScale(), 0.0001f);
	}

	@Test
	public void starSpinsWithItsCounterPulsesNearTheEndAndWraps() {
		Effect e = new Effect(Effect.TYPE_STAR, null);
		e.update(16.7);
		assertEquals(3f, e.getRotate(), 0f);
		assertEquals(1.5f, e.getScale(), 0f);
		// The rotation grows by one each 5 ms: 3 after the first step, then 948 more makes 951.
		e.update(5 * 948);
		assertEquals(951f, e.getRotate(), 0f);
		assertEquals(2f - 0.5f / 130, e.getScale(), 0.0001f);
		e.update(5 * 130);
		assertEquals(1f, e.getRotate(), 0f);
	}

	@Test
	public void timerPulsesDownToOneAndDoesNotSpin() {
		Effect e = new Effect(Effect.TYPE_TIMER, null);
		e.update(5 * 500);
		assertEquals(1f, e.getScale(), 0f);
		e.update(5 * 451);
		assertEquals(1.5f - 0.5f / 130, e.getScale(), 0.0001f);
		assertEquals(0f, e.getRotate(), 0f);
	}
}
