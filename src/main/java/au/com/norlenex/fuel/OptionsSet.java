/*
 * Holds one sound on/off flag, which starts out enabled.
 */
package au.com.norlenex.fuel;

public class OptionsSet {

		private boolean sound = true;

		public boolean isSound() {
			return sound;
		}

		public void setSound(boolean sound) {
			this.sound = sound;
		}
}
