/*
 * Runs a tile-rotation puzzle on a 4 by 6 grid drawn with OpenGL ES, where the player links the
 * left and right edges of the grid. init loads sounds and sprites and then calls doStart, which
 * seeds the grid through createGrid and addTile. Each frame, updatePhysics advances the timers,
 * flood-fills connections from both edge columns with connectMe, and scores every tile reached
 * from both sides. After a short countdown it removes those tiles, drops the tiles above into the
 * gaps and refills the rest, while drawFrame renders the same shared fields. onTouchEvent rotates
 * the settled tile under the finger, and incTutStage runs a scripted tutorial that limits touches
 * to a highlighted tile. The game is lost once mMilkAmount climbs to TIME.
 */
package au.com.norlenex.fuel;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class FuelCore extends AndroidGLGame {

	/**
	 * Milliseconds gathered while tutState is 1; once this passes mTutTimerTarget, updatePhysics
	 * resets it and moves to the next tutorial stage.
	 */
	private int mTutTimer = 0;
	/**
	 * Milliseconds left to show a completed line before it is removed. connectMe sets it, and
	 * while it is nonzero the connection scan is skipped, so the CON_BOTH marks from the last scan
	 * persist until removal.
	 */
	private int mShowLineCountDown;
	private static final int SHOWLINE_TIME = 400;
	/**
	 * Time of the last physics step. doStart and unpause set it 100 ms ahead of the clock, and the
	 * next elapsed is measured from it.
	 */
	private long mLastTime;

	/**
	 * Mode values stored in mMode. STATE_LOSE makes updatePhysics return at once and turns the
	 * next tap into finishUp.
	 */
	private static final int STATE_WIN = 5;
	private static final int STATE_LOSE = 1;
	private static final int STATE_RUNNING = 4;
	private static final int STATE_PAUSE = 2;

	/**
	 * With the default 320 by 480 canvas the grid spans 216 by 324 pixels; doStart centres it
	 * horizontally and places it 60 percent of the way down the free height.
	 */
	private static final int TILE_SIZE = 54;
	private static final int GRID_WIDTH = 4;
	private static final int GRID_HEIGHT = 6;
	/**
	 * Indexed [column][row], with row 0 at the top of the screen; column 0 is the source edge and
	 * the last column the destination edge.
	 */
	private Tile[][] grid;
	private int mMode;
	/**
	 * Capacity of the milk bar in milliseconds of unpaused play, and reaching it loses the game.
	 * setDifficulty chooses 85000, 65000 or 47000, and doStart sets 100000 in tutorial mode.
	 */
	private int TIME = 50000;
	private int mScore = 0;
	private static final int SCORE_PER_SEGMENT = 10;
	private Random generator;
	/**
	 * Points earned but not yet shown. updatePhysics moves them into mScore at 2 points per
	 * elapsed millisecond, and finishUp counts them too.
	 */
	private int mScorePending = 0;
	private int mCarTarget;
	/**
	 * One entry per row. -1 marks a row whose right-edge tile carried a scored line, so its truck
	 * drives off; every entry returns to 0 when truckMovement passes 100.
	 */
	private int[] trucksInt;
	/**
	 * Per-cell overlays (timer or star) matching the grid's shape. Entries stay null until first
	 * placed and are later reused through setActive, so null and inactive are both checked before
	 * use.
	 */
	private Effect[][] effects;
	private static final int BONUS_TIME = 1000;
	private int mBlinker = 0;
	/**
	 * Tutorial highlight cell; -1 in highlightX means no highlight is drawn.
	 */
	private int highlightX = -1;
	private int highlightY = -1;

	private static final int DIFFICULTY_EASY = 1;
	private static final int DIFFICULTY_MEDIUM = 2;
	private static final int DIFFICULTY_HARD = 3;
	private static final int DIFFICULTY_EXTREME = 4;
	private int mDifficulty = DIFFICULTY_EASY;
	/**
	 * Cars still needed for the next level. On reaching it, any excess carries over, the target
	 * grows by one and the milk bar empties.
	 */
	private int mTarget = 10;
	private int mProgress = 0;

	private static final int PAUSE_TIMER_AMOUNT = 5000;
	/**
	 * Milliseconds of timer bonus left. While nonzero the milk bar does not fill, the cows slow
	 * down and hay bales are drawn.
	 */
	private int mTimerPauseCountdown = 0;
	/**
	 * Tutorial flags. tutState 0 waits for a tap on a message, 1 waits for mTutTimer, and 2 waits
	 * for a tap on the highlighted tile; free-play touches also run when it is 3.
	 */
	private boolean tutMode = true;
	private boolean showingMessage = false;
	private int tutStage = 0;
	private int mTextTimer = 0;
	private GLSprite mText = null;
	private int mCanvasHeight = 480;
	private int mCanvasWidth = 320;
	/**
	 * Lines scored since the last rotation tap; a nonzero value gives the next line a 1.5 times
	 * bonus and the combo text.
	 */
	private int mComboRun;
	/**
	 * Taps within 300 ms of this time are ignored by onTouchEvent.
	 */
	private long mLastTimeClicked = 0;
	private long mPausedTime = 0L;
	/**
	 * The highlight flashes while blinkCounter is nonzero. mHighlightBlinker loops through 0 to
	 * 300 ms with the sprite drawn below 200, and blinkCounter counts loops until it passes 5 and
	 * stops.
	 */
	private int mHighlightBlinker = 0;
	private int blinkCounter;
	private float cowRotate = 0;
	private float cowMovement = 0;
	private boolean cowDir = true;
	/**
	 * Milliseconds of milk accumulated, from 0 up to TIME; drawFrame scales the milk bar by it.
	 */
	private int mMilkAmount = 0;
	/**
	 * mReadyForLevelUp holds a level-up until no other text is showing; mLevellingUp stays true
	 * while the level-up text is shown so that stars are drawn.
	 */
	private boolean mReadyForLevelUp = false;
	private boolean mLevellingUp = false;
	/**
	 * truckVib loops through 0 to 150 ms to jitter the trucks. truckMovement is 0 when idle, is
	 * set to 1 when a line scores, and grows to 100.
	 */
	private float truckVib = 0;
	private float truckMovement = 0;
	private int tutState = 1;
	private int textX = -1;
	private int textY = -1;
	/**
	 * Static but recomputed by doStart from the canvas size.
	 */
	private static int GRID_OFFSET_X = 55;
	private static int GRID_OFFSET_Y = 15;
	/**
	 * Wait length for the timed tutorial state, chosen after each guided rotation.
	 */
	private int mTutTimerTarget = 1200;
	private boolean soundEnabled = true;

	GLSprite mZero, mOne, mTwo, mThree, mFour, mFive, mSix, mSeven, mEight,
			mNine;
	GLSprite mBg, mBarn, mGreat, mCombo, mTimeup, mMilkBar, mStar, mTimer,
			mLevelup, mNice, mAwesome, mTruckWheels, mExpl;
	GLSprite mHighlight;
	GLSprite mCow, mTruck, mBam, mCross, mLine, mCorner;
	GLSprite mTJunc, mDeadEnd, mCrossR, mLineR, mCornerR, mTJuncR, mDeadEndR,
			mCrossO, mLineO, mCornerO, mTJuncO, mDeadEndO;
	private Activity mParent;
	private MediaPlayer mpTurn, mpBonus, mpDone, mpTimer, mpLevelup;
	GLSprite mTut1, mTut2, mTut3, mTut4, mTut5, mTut6, mTut7;

	public FuelCore(Activity parent, boolean onShouldShowTut) {

		// The 60 is passed to the base class unchanged.
		super(parent, 60);

		mParent = parent;
		tutMode = onShouldShowTut;
	}

	/**
	 * Must run after setupSprites, because addTile hands the tile sprites to each Tile. It resets
	 * only the score and car target; other timers keep their values.
	 */
	public void doStart() {
		mScore = 0;
		mCarTarget = 20;
		if (tutMode) {
			// A fixed seed gives each tutorial run the same tiles, rotations and refills. Any
			// extra or missing generator call shifts every later draw.
			generator = new Random(3);
			TIME = 100000;
		} else {
			generator = new Random();
		}
		createGrid();

		// adjust the position of the grid
		GRID_OFFSET_X = (mCanvasWidth - (GRID_WIDTH * TILE_SIZE)) / 2;
		// Example with 480 height: (480 - 324) * 0.6 = 93.6, which truncates to 93.
		GRID_OFFSET_Y = (int) ((mCanvasHeight - (GRID_HEIGHT * TILE_SIZE)) * 0.6f);

		mLastTime = System.currentTimeMillis() + 100;

		setState(STATE_RUNNING);
	}

	/**
	 * Builds fresh arrays, so every grid cell starts null and addTile creates a new Tile for each
	 * one.
	 */
	private void createGrid() {

		// the grid itself is an array
		grid = new Tile[GRID_WIDTH][GRID_HEIGHT];

		// trucks array
		trucksInt = new int[GRID_HEIGHT];
		for (int j = 0; j < trucksInt.length; j++) {
			trucksInt[j] = 0;
		}

		// effects array
		effects = new Effect[GRID_WIDTH][GRID_HEIGHT];

		for (int x = 0; x < grid.length; x++) {
			for (int y = 0; y < grid[x].length; y++) {

				addTile(x, y);
			}
		}
	}

	/**
	 * Fills cell (x, y) with a random tile type and a random rotation of 0 to 3, reusing the Tile
	 * object already there when present. It may also place a timer effect on some random cell.
	 */
	private void addTile(int x, int y) {

		// create and set the tile using the array
		double rand = generator.nextDouble();
		int type;
		if (mDifficulty == DIFFICULTY_EXTREME) {
			if (rand > 0.73)
				type = Tile.TYPE_LINE;
			else if (rand > 0.36)
				type = Tile.TYPE_CORNER;
			else if (rand > 0.14)
				type = Tile.TYPE_T;
			else if (rand > 0.09)
				type = Tile.TYPE_DEADEND;
			else
				type = Tile.TYPE_X;
		} else {
			if (rand > 0.70)
				type = Tile.TYPE_LINE;
			else if (rand > 0.3)
				type = Tile.TYPE_CORNER;
			else if (rand > 0.08)
				type = Tile.TYPE_T;
			else
				type = Tile.TYPE_X;
		}
		switch (type) {
		case Tile.TYPE_LINE:
			if (grid[x][y] != null)
				grid[x][y].setEverything(generator.nextInt(4), type, mLine,
						mLineR, mLineO);
			else
				grid[x][y] = new Tile(generator.nextInt(4), type, mLine, mLineR,
						mLineO);
			break;
		case Tile.TYPE_CORNER:
			if (grid[x][y] != null)
				grid[x][y].setEverything(generator.nextInt(4), type, mCorner,
						mCornerR, mCornerO);
			else
				grid[x][y] = new Tile(generator.nextInt(4), type, mCorner,
						mCornerR, mCornerO);
			break;
		case Tile.TYPE_T:
			if (grid[x][y] != null)
				grid[x][y].setEverything(generator.nextInt(4), type, mTJunc,
						mTJuncR, mTJuncO);
			else
				grid[x][y] = new Tile(generator.nextInt(4), type, mTJunc,
						mTJuncR, mTJuncO);
			break;
		case Tile.TYPE_X:
			if (grid[x][y] != null)
				grid[x][y].setEverything(generator.nextInt(4), type, mCross,
						mCrossR, mCrossO);
			else
				grid[x][y] = new Tile(generator.nextInt(4), type, mCross,
						mCrossR, mCrossO);
			break;
		case Tile.TYPE_DEADEND:
			if (grid[x][y] != null)
				grid[x][y].setEverything(generator.nextInt(4), type, mDeadEnd,
						mDeadEndR, mDeadEndO);
			else
				grid[x][y] = new Tile(generator.nextInt(4), type, mDeadEnd,
						mDeadEndR, mDeadEndO);
			break;
		}

		// The fall distance grows with the row: row 0 falls from 54 pixels and row 5 from 324.
		grid[x][y].setFallingFrom((y + 1) * TILE_SIZE);
		int xx, yy;
		// Normally a 2% chance. At tutorial stage 20 a second draw is made when the first fails,
		// giving 0.02 + 0.98 * 0.25 = 26.5%. The second nextDouble runs only in that case.
		if (generator.nextDouble() > 0.98
				|| (tutStage == 20 && generator.nextDouble() > 0.75)) {
			// The timer goes on a random cell, not necessarily (x, y). If that cell already holds
			// an active effect, nothing changes.
			xx = generator.nextInt(effects.length);
			yy = generator.nextInt(effects[xx].length);
			if (effects[xx][yy] == null)
				effects[xx][yy] = new Effect(Effect.TYPE_TIMER, mTimer);
			else if (!effects[xx][yy].isActive()) {
				effects[xx][yy].animationCounter = 0;
				effects[xx][yy].setType(Effect.TYPE_TIMER);
				effects[xx][yy].setSprite(mTimer);
				effects[xx][yy].setActive(true);
			}
		}
	}

	public void pause() {
		if (mMode == STATE_RUNNING) {

			setState(STATE_PAUSE);
		}
	}

	public void setState(int mode) {

		this.mMode = mode;
	}

	public void unpause() {
		// mPausedTime grows here; the shown code does not read it.
		mPausedTime += (System.currentTimeMillis() - mLastTime);
		mLastTime = System.currentTimeMillis() + 100;

		setState(STATE_RUNNING);

	}

	@Override
	protected void updatePhysics() {

		if (mMode == STATE_LOSE) {
			return;
		}

		// Per-frame step: timers, connection scan, scoring, line removal and refill, and
		// animations, in that order.
		long now = System.currentTimeMillis();
		// This holds milliseconds, since both times come from currentTimeMillis. Every timer below
		// counts in ms.
		double elapsed = now - mLastTime;

		if (blinkCounter > 0) {

			// mHighlightBlinker keeps its last value when blinking stops, so the highlight stays
			// visible if it stopped below 200.
			mHighlightBlinker += (int) elapsed;
			if (mHighlightBlinker > 300) {
				mHighlightBlinker = 0;
				blinkCounter++;
				if (blinkCounter > 5)
					blinkCounter = 0;
			}
		}

		truckVib += elapsed;
		if (truckVib > 150) {

			truckVib = 0;

		}

		// While a message shows, only the blink and truck jitter advance. Moving mLastTime here
		// keeps the message time out of the next elapsed.
		if (showingMessage) {
			mLastTime = now;
			return;
		}

		if (tutMode && tutState == 1) {
			mTutTimer += (int) elapsed;
			if (mTutTimer > mTutTimerTarget) {
				mTutTimer = 0;
				incTutStage();
			}
		}

		if (mTextTimer > 0) {

			mTextTimer -= (int) elapsed;

			if (mTextTimer <= 0) {
				mTextTimer = 0;
				mLevellingUp = false;
				mText = null;
			}
		}

		if (mTimerPauseCountdown == 0) {
			// Example on hard (TIME 47000): the warning loop starts once 37000 ms have been used,
			// playing the timer sound every 500 ms. mBlinker also drives the red tint in
			// drawFrame.
			mMilkAmount += (int) elapsed;
			if (mMilkAmount > TIME) {

				mMilkAmount = TIME;
				setState(STATE_LOSE);
			}

			else if (TIME - mMilkAmount < 10000) {

				mBlinker += (int) elapsed;

				if (mBlinker > 500) {
					if (soundEnabled)
						mpTimer.start();
					mBlinker -= 500;
				}
			}

		} else {
			mTimerPauseCountdown -= (int) elapsed;
			if (mTimerPauseCountdown < 0)
				mTimerPauseCountdown = 0;
		}

		if (mScorePending > 0) {
			// Example: a 16 ms frame moves 32 pending points, capped at what remains.
			int diff = (int) (2.0 * elapsed);

			if (diff > mScorePending) {
				diff = mScorePending;
			}
			mScore += diff;
			mScorePending -= diff;
		}

		if (mTimerPauseCountdown == 0) {

			// At 0.02 per millisecond cowMovement loops from 0 to 100 every 5 seconds; drawFrame
			// shifts and shrinks the cows by it.
			cowMovement += (0.02 * elapsed);

			if (cowMovement > 100)
				cowMovement -= 100;
		}

		if (truckMovement > 0) {

			// At 0.05 per millisecond the trip from 1 to 100 takes about 2 seconds; drawFrame
			// drives trucks out until 50 and back after.
			truckMovement += (0.05 * elapsed);

			if (truckMovement > 100) {
				for (int j = 0; j < trucksInt.length; j++) {
					trucksInt[j] = 0;
				}

				truckMovement = 0;
			}
		}

		// update the effects
		for (int x = 0; x < grid.length; x++) {
			for (int y = 0; y < grid[x].length; y++) {

				if (effects[x][y] != null && effects[x][y].isActive())
					effects[x][y].update(elapsed);
			}
		}

		// no line is currently being removed
		if (mShowLineCountDown == 0) {

			// Every frame clears all links and rebuilds them from the edges, so rotating a tile
			// out of a path drops its marks at once. Tiles only get update calls in this branch.
			for (int x = 0; x < grid.length; x++) {
				for (int y = 0; y < grid[x].length; y++) {

					// reset everything to unlinked
					grid[x][y].setConnected(Tile.CON_NONE);
					grid[x][y].update(elapsed);
				}
			}

			// look through rightmost for tiles with paths
			for (int y = 0; y < grid[grid.length - 1].length; y++) {

				// Only settled edge tiles seed a search.
				if (grid[grid.length - 1][y].getState() == Tile.STATE_SETTLED
						&& grid[grid.length - 1][y].hasRightExit()) {

					connectMe(grid.length - 1, y, Tile.CON_DST);
				}
			}

			// Must run after the right-edge pass: tiles already marked CON_DST become CON_BOTH
			// when this source fill reaches them.
			for (int y = 0; y < grid[0].length; y++) {

				if (grid[0][y].getState() == Tile.STATE_SETTLED && grid[0][y].hasLeftExit()) {

					connectMe(0, y, Tile.CON_SRC);
				}
			}

			// check for a completed circuit
			int totalLength = 0;
			int carNum = 0;
			int extraNum = 0;
			for (int x = 0; x < grid.length; x++) {
				for (int y = 0; y < grid[x].length; y++) {

					// Only tiles marked CON_BOTH lie on a path linking both edges. Tiles reached
					// from one side only stay CON_SRC or CON_DST and are not scored.
					if (grid[x][y].getConnected() == Tile.CON_BOTH) {
						// totalLength counts every CON_BOTH tile, including branches of several
						// paths.
						totalLength++;

						// Each right-edge tile on the line with a right exit counts as one car and
						// starts that row's truck.
						if (x == grid.length - 1 && grid[x][y].hasRightExit()) {
							trucksInt[y] = -1;
							carNum++;
							truckMovement = 1f;
						}

						// check if the tile has a timer obstruction. If so
						// activate
						// the pause timer
						if (effects[x][y] != null && effects[x][y].isActive()
								&& effects[x][y].getType() == Effect.TYPE_STAR) {

							extraNum++;
							effects[x][y].setActive(false);

						} else if (effects[x][y] != null
								&& effects[x][y].isActive()
								&& effects[x][y].getType() == Effect.TYPE_TIMER) {

							mTimerPauseCountdown = PAUSE_TIMER_AMOUNT;
							effects[x][y].setActive(false);
						}
					}
				}
			}

			// Example: 6 linked tiles, 2 cars and 1 star give 6 * 10 * 3 = 180. With a combo, 180
			// * 1.5 = 270; the int is truncated, so 75 would become 112.
			if (carNum > 0) {
				// line completed

				int scoreInc = totalLength * SCORE_PER_SEGMENT
						* (carNum + extraNum); // 10 points per each tile of the
												// line

				if (carNum + extraNum > 5) {
					mText = mAwesome;
				} else if (carNum + extraNum > 4) {
					mText = mGreat;
				} else if (carNum + extraNum > 3) {
					mText = mNice;
				}
				if (mComboRun > 0) {
					// Combo text overrides any nice, great or awesome choice made above.
					scoreInc *= 1.5;
					mText = mCombo;
					mTextTimer = BONUS_TIME;
					if (soundEnabled)
						mpBonus.start();
				}

				if (carNum + extraNum > 3) {
					mTextTimer = BONUS_TIME;
					if (soundEnabled)
						mpBonus.start();

					// Stars count towards the threshold but not here, so bonusNum can be zero or
					// negative and the loop then places nothing.
					int bonusNum = carNum - 3;

					for (int q = 0; q < bonusNum; q++) {
						int x = generator.nextInt(effects.length);
						int y = generator.nextInt(effects[x].length);
						if (effects[x][y] == null)
							effects[x][y] = new Effect(Effect.TYPE_STAR, mStar);
						else if (!effects[x][y].isActive()) {
							effects[x][y].animationCounter = 0;
							effects[x][y].setType(Effect.TYPE_STAR);
							effects[x][y].setSprite(mStar);
							effects[x][y].setActive(true);
						}
					}

				} else if (soundEnabled)
					mpDone.start();

				mScorePending += scoreInc;
				mCarTarget -= carNum;
				mComboRun++;

				mProgress += carNum;

				// Example: target 10, progress 9, plus 3 cars gives progress 2 and target 11, and
				// the milk bar empties.
				if (mProgress >= mTarget) {
					mProgress -= mTarget;
					mTarget++;
					mMilkAmount = 0;
					mBlinker = 0;
					mReadyForLevelUp = true;
				}

			}

		} else {
			// Runs once the countdown ends. It uses the CON_BOTH marks left from the last scan,
			// since the scan was skipped during the countdown.
			mShowLineCountDown -= (int) elapsed;
			if (mShowLineCountDown <= 0) {
				mShowLineCountDown = 0;

				// remove the line
				for (int x = 0; x < grid.length; x++) {
					for (int y = 0; y < grid[x].length; y++) {

						if (grid[x][y].getConnected() == Tile.CON_BOTH) {
							grid[x][y].setActive(false);
						}
					}
				}

				// move the tiles down
				for (int x = 0; x < grid.length; x++) {
					// Gravity per column, bottom to top. Each empty cell takes type, angle and
					// sprites from the nearest active tile above it, which is then emptied and can
					// be pulled down later. Effects stay in their cells.
					for (int y = grid[x].length - 1; y >= 0; y--) {

						if (!grid[x][y].isActive()) {

							for (int z = y - 1; z >= 0; z--) {
								if (grid[x][z].isActive()) {

									grid[x][y].setActive(true);
									grid[x][y]
											.setFallingFrom((y - z) * TILE_SIZE);
									grid[x][y].setSprite(grid[x][z]
											.getNormalSprite(), grid[x][z]
											.getDstSprite(), grid[x][z]
											.getSrcSprite());
									grid[x][y].setType(grid[x][z].getType());
									grid[x][y].setAngle(grid[x][z].getAngle());
									grid[x][z].setActive(false);
									break;
								}

							}
						}
					}
				}

				// add new tiles
				for (int x = 0; x < grid.length; x++) {
					for (int y = 0; y < grid[x].length; y++) {
						if (!grid[x][y].isActive()) {
							addTile(x, y);
						}
					}
				}
			}
		}

		// cow animations
		if (mTimerPauseCountdown == 0) {

			// The cows rock between about +5 and -5 degrees at 0.04 per millisecond; during a
			// timer bonus they rock between ±1 at a quarter of that speed.
			if (cowDir)
				cowRotate += (0.04 * elapsed);
			else
				cowRotate -= (0.04 * elapsed);

			if (cowDir && cowRotate > 5) {
				cowDir = !cowDir;
			} else if (!cowDir && cowRotate < -5) {
				cowDir = !cowDir;
			}
		} else {
			if (cowDir)
				cowRotate += (0.01 * elapsed);
			else
				cowRotate -= (0.01 * elapsed);

			if (cowDir && cowRotate > 1) {
				cowDir = !cowDir;
			} else if (!cowDir && cowRotate < -1) {
				cowDir = !cowDir;
			}
		}

		// check for level up
		if (mReadyForLevelUp && mText == null) {
			mReadyForLevelUp = false;

			mTextTimer = BONUS_TIME;
			mText = mLevelup;
			mLevellingUp = true;
			if (soundEnabled)
				mpLevelup.start();
		}

		mLastTime = now;
	}

	/**
	 * Flood fill from one edge. t is CON_SRC when started from the left column and CON_DST from the
	 * right. A tile reached from both sides becomes CON_BOTH and starts the line countdown. Each
	 * tile is entered at most once per side, so recursion depth stays within twice the 24 cells.
	 */
	private void connectMe(int x, int y, int t) {

		// Returning on t or CON_BOTH is what ends the recursion on loops of connected tiles.
		if (grid[x][y].getConnected() == t || grid[x][y].getConnected() == Tile.CON_BOTH) {
			return; // prevent multiple passes and infinite loop
		}
		if (grid[x][y].getConnected() != Tile.CON_NONE) {
			// reached from both sides: the tile is part of a complete line
			grid[x][y].setConnected(Tile.CON_BOTH);
			mShowLineCountDown = SHOWLINE_TIME;
		} else {
			grid[x][y].setConnected(t);
		}

		// Neighbours are followed only when both tiles have facing exits, with bounds checked
		// first. Unlike the seeds, neighbours are followed whatever their settle state.
		if (y < grid[x].length - 1 && grid[x][y].hasBottomExit()
				&& grid[x][y + 1].hasTopExit()) {

			connectMe(x, y + 1, t);
		}
		if (y > 0 && grid[x][y].hasTopExit() && grid[x][y - 1].hasBottomExit()) {

			connectMe(x, y - 1, t);
		}

		if (x < grid.length - 1 && grid[x][y].hasRightExit()
				&& grid[x + 1][y].hasLeftExit()) {

			connectMe(x + 1, y, t);
		}
		if (x > 0 && grid[x][y].hasLeftExit() && grid[x - 1][y].hasRightExit()) {

			connectMe(x - 1, y, t);
		}

	}

	/**
	 * Loads the five sound players and every sprite at its pixel size. The tutorial panels load
	 * only in tutorial mode, so mExpl stays null otherwise. An OutOfMemoryError is printed and
	 * rethrown; otherwise it returns true.
	 */
	private boolean setupSprites(GL10 gl, int theme, Context c) {

		try {
			mpTurn = MediaPlayer.create(c, R.raw.turn);
			mpBonus = MediaPlayer.create(c, R.raw.bonus);
			mpDone = MediaPlayer.create(c, R.raw.psht);
			mpTimer = MediaPlayer.create(c, R.raw.timer);
			mpLevelup = MediaPlayer.create(c, R.raw.done);
			mZero = createSprite(gl, c, R.drawable.zero, 31, 39);
			mOne = createSprite(gl, c, R.drawable.one, 26, 39);
			mTwo = createSprite(gl, c, R.drawable.two, 27, 39);
			mThree = createSprite(gl, c, R.drawable.three, 26, 39);
			mFour = createSprite(gl, c, R.drawable.four, 23, 39);
			mFive = createSprite(gl, c, R.drawable.five, 24, 39);
			mSix = createSprite(gl, c, R.drawable.six, 23, 39);
			mSeven = createSprite(gl, c, R.drawable.seven, 27, 39);
			mEight = createSprite(gl, c, R.drawable.eight, 26, 39);
			mNine = createSprite(gl, c, R.drawable.nine, 24, 39);

			mBg = createSprite(gl, c, R.drawable.bg, 320, 480);
			mBarn = createSprite(gl, c, R.drawable.barn, 320, 480);
			mMilkBar = createSprite(gl, c, R.drawable.milkbar, 16, 128);
			mNice = createSprite(gl, c, R.drawable.nice, 115, 60);
			mStar = createSprite(gl, c, R.drawable.star1, 22, 22);
			if (tutMode) {
				mTut1 = createSprite(gl, c, R.drawable.explrotate, 200, 200);

				mExpl = mTut1;
				mTut2 = createSprite(gl, c, R.drawable.expllightcol, 200,
						200);
				mTut3 = createSprite(gl, c, R.drawable.explbluecol, 200,
						200);
				mTut4 = createSprite(gl, c, R.drawable.expltrucks, 200, 200);
				mTut5 = createSprite(gl, c, R.drawable.explmilkbar, 200,
						200);
				mTut6 = createSprite(gl, c, R.drawable.expllinkmore, 200,
						200);
				mTut7 = createSprite(gl, c, R.drawable.explhay, 200, 200);
			}
			mTimer = createSprite(gl, c, R.drawable.haybale, 32, 26);
			mHighlight = createSprite(gl, c, R.drawable.highlight, 54, 54);
			mGreat = createSprite(gl, c, R.drawable.great, 165, 60);
			mAwesome = createSprite(gl, c, R.drawable.awesome, 227, 60);
			mCombo = createSprite(gl, c, R.drawable.combo, 165, 60);
			mTimeup = createSprite(gl, c, R.drawable.timeup, 256, 60);

			mLevelup = createSprite(gl, c, R.drawable.levelup, 160, 142);

			mBam = createSprite(gl, c, R.drawable.bam, 512, 512);
			mTruck = createSprite(gl, c, R.drawable.truck1, 49, 18);
			mTruckWheels = createSprite(gl, c, R.drawable.truck_w, 49, 18);
			mCow = createSprite(gl, c, R.drawable.cow, 40, 34);
			mCross = createSprite(gl, c, R.drawable.cross5, 54, 54);
			mTJunc = createSprite(gl, c, R.drawable.t5, 54, 54);
			mLine = createSprite(gl, c, R.drawable.line5, 54, 54);
			mCorner = createSprite(gl, c, R.drawable.turn5, 54, 54);
			mDeadEnd = createSprite(gl, c, R.drawable.deadend, 54, 54);
			mCrossR = createSprite(gl, c, R.drawable.crossr, 54, 54);
			mTJuncR = createSprite(gl, c, R.drawable.tr, 54, 54);
			mLineR = createSprite(gl, c, R.drawable.liner, 54, 54);
			mCornerR = createSprite(gl, c, R.drawable.turnr, 54, 54);
			mDeadEndR = createSprite(gl, c, R.drawable.deadendr, 54, 54);
			mCrossO = createSprite(gl, c, R.drawable.crosso, 54, 54);
			mTJuncO = createSprite(gl, c, R.drawable.to, 54, 54);
			mLineO = createSprite(gl, c, R.drawable.lineo, 54, 54);
			mCornerO = createSprite(gl, c, R.drawable.turno, 54, 54);
			mDeadEndO = createSprite(gl, c, R.drawable.deadendo, 54, 54);
		} catch (OutOfMemoryError o) {
			o.printStackTrace();
			throw o;
		}
		return true;
	}

	/**
	 * The players are created in setupSprites, so this must follow it.
	 */
	public void releaseResources() {
		mpTurn.release();
		mpBonus.release();
		mpDone.release();
		mpTimer.release();
		mpLevelup.release();
	}

	/**
	 * GL setup: textures with modulate blending so that glColor4f tints and fades sprites, no
	 * depth test so draw order decides layering, and alpha blending. Sprites load before doStart
	 * because addTile needs them.
	 */
	@Override
	protected void init(GL10 gl) {
		Context context = getContext();

		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);

		gl.glClearColor(1, 1, 1, 1);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Disable Z (depth) test
		gl.glDisable(GL10.GL_DEPTH_TEST);
		// Disable lighting
		gl.glDisable(GL10.GL_LIGHTING);

		setupSprites(gl, 0, context);

		doStart();

		gl.glEnable(GL10.GL_BLEND);

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

	}

	/**
	 * Draws score from the place value acc downwards. Example: 4070 with acc 100000 skips two zero
	 * widths, then draws 4, 0, 7, 0. A score of 0 draws nothing, and a leading digit above 9 uses
	 * the zero sprite.
	 */
	private void drawScore(GL10 gl, float offX, int score, int acc) {
		int tempScore = score;
		GLSprite tempSprite;
		int digit;
		boolean started = false;

		// loop down through all digits
		for (int i = acc; i > 0; i = i / 10) {
			digit = tempScore / i;
			if (digit == 0 && !started)
				offX += mZero.getWidth();
			else {
				started = true;
				switch (digit) {
				case 0:
					tempSprite = mZero;
					break;
				case 1:
					tempSprite = mOne;
					break;
				case 2:
					tempSprite = mTwo;
					break;
				case 3:
					tempSprite = mThree;
					break;
				case 4:
					tempSprite = mFour;
					break;
				case 5:
					tempSprite = mFive;
					break;
				case 6:
					tempSprite = mSix;
					break;
				case 7:
					tempSprite = mSeven;
					break;
				case 8:
					tempSprite = mEight;
					break;
				case 9:
					tempSprite = mNine;
					break;
				default:
					tempSprite = mZero;
				}

				drawSprite(gl, tempSprite, offX, LEFT, (mCanvasHeight - 50), BOTTOM,
						0, 1, 1);
				offX += tempSprite.getWidth();
				tempScore -= digit * i;
			}
		}
	}

	/**
	 * Later draws land on top: background, milk bar, barn, trucks, cows, grid, effects, highlight,
	 * numbers, text and messages.
	 */
	@Override
	protected void drawFrame(GL10 gl) {

		if (mCanvasHeight == 1) {
			return;
		}

		drawSprite(gl, mBg, 0, LEFT, 0, BOTTOM, 0, 1, 1);

		if (mTimerPauseCountdown != 0)
			gl.glColor4f(1, 1, 1, 1);
		else if (mBlinker > 250)
			gl.glColor4f(1, 0.3f, 0.3f, 1);

		// The vertical scale 2 / TIME * mMilkAmount runs from 0 up to 2 when the bar is full. The
		// tint set above applies only to this sprite.
		drawSprite(gl, mMilkBar, 0, LEFT, 130, BOTTOM, 0, 1, 2f / TIME * mMilkAmount,
				true);

		gl.glColor4f(1, 1, 1, 1);

		drawSprite(gl, mBarn, 0, LEFT, 0, BOTTOM, 0, 1, 1);

		// trucks
		for (int y = 0; y < GRID_HEIGHT; y++) {
			// Trucks sit at x 270, move out to 370 while truckMovement rises to 50, then come back
			// from 370 to 270. Each truck is drawn as body and wheels, and the body lifts 0.3
			// pixels in the upper half of the truckVib cycle.
			if (trucksInt[y] == -1 && truckMovement < 50) {
				drawSprite(gl, mTruckWheels, 270 + 2 * truckMovement, LEFT,
						mCanvasHeight - (140 + y * TILE_SIZE), BOTTOM, 0, 1, 1);
				drawSprite(
						gl,
						mTruck,
						270 + 2 * truckMovement,
						LEFT,
						mCanvasHeight
								- (140 + y * TILE_SIZE + (truckVib > 75 ? 0.3f : 0f)),
						BOTTOM, 0, 1, 1);
			} else if (trucksInt[y] == -1 && truckMovement >= 50) {
				drawSprite(gl, mTruckWheels, 270 + 2 * (100 - truckMovement),
						LEFT, mCanvasHeight - (140 + y * TILE_SIZE), BOTTOM, 0, 1, 1);
				drawSprite(
						gl,
						mTruck,
						270 + 2 * (100 - truckMovement),
						LEFT,
						mCanvasHeight
								- (140 + y * TILE_SIZE + (truckVib > 75 ? 0.3f : 0f)),
						BOTTOM, 0, 1, 1);
			} else {
				drawSprite(gl, mTruckWheels, 270, LEFT, mCanvasHeight
						- (140 + y * TILE_SIZE), BOTTOM, 0, 1, 1);
				drawSprite(
						gl,
						mTruck,
						270,
						LEFT,
						mCanvasHeight
								- (140 + y * TILE_SIZE) + (truckVib > 75 ? 0.3f : 0f),
						BOTTOM, 0, 1, 1);
			}

		}

		if (mTimerPauseCountdown != 0)
			drawSprite(gl, mTimer, -14f - cowMovement * 0.15f, LEFT,
					30f + cowMovement * 0.30f, BOTTOM, 0, 0.2f + 0.0001f * mTimerPauseCountdown, 0.2f + 0.0001f * mTimerPauseCountdown);
		drawSprite(gl, mCow, 6f - cowMovement * 0.15f, LEFT,
				34f + cowMovement * 0.30f, BOTTOM, cowRotate, 0.95f - (0.0005f * cowMovement),
				0.95f - (0.0005f * cowMovement));

		if (mTimerPauseCountdown != 0)
			drawSprite(gl, mTimer, 10f - cowMovement * 0.24f, LEFT,
					cowMovement * 0.3f, BOTTOM, 0, 0.2f + 0.0001f * mTimerPauseCountdown, 0.2f + 0.0001f * mTimerPauseCountdown);
		drawSprite(gl, mCow, 30f - cowMovement * 0.24f, LEFT, 4f + cowMovement * 0.30f, BOTTOM,
				cowRotate, 1 - ( 0.0005f * cowMovement),
				1 - ( 0.0005f * cowMovement));

		int startPos;

		// Enough cows to span the canvas at the cow's width plus 4 pixels apiece; each shifts left
		// by that spacing as cowMovement goes from 0 to 100.
		startPos = 1 + mCanvasWidth
				/ (mCow.getWidth() + 4);

		for (int i = 1; i < startPos; i++) {

			if (mTimerPauseCountdown != 0)
				drawSprite(
						gl,
						mTimer,
						(mCow.getWidth() + 4)
								* i + 10 - (mCow.getWidth() + 4) / 100.0f
								* cowMovement, LEFT, 0, BOTTOM, 0,
						0.2f + 0.0001f * mTimerPauseCountdown,
						0.2f + 0.0001f * mTimerPauseCountdown);

			drawSprite(gl, mCow, (mCow.getWidth() + 4) * i + 30
					- (mCow.getWidth() + 4) / 100.0f * cowMovement, LEFT, 4, BOTTOM,
					cowRotate, 1, 1);

		}

		// draw the grid
		for (int x = 0; x < grid.length; x++) {
			for (int y = 0; y < grid[x].length; y++) {

				if (grid[x][y].getConnected() == Tile.CON_BOTH) {
					// Linked tiles fade with the countdown: alpha 1.0 at 400 ms, 0.5 at 200, 0 at
					// removal.
					gl.glColor4f(1, 1, 1, 0.0025f * mShowLineCountDown);
				}

				// Screen y is flipped from the row. getYOffset lifts a falling tile above its
				// cell.
				drawSprite(gl, grid[x][y].getSprite(), GRID_OFFSET_X + x
						* TILE_SIZE + TILE_SIZE / 2, MIDDLE, mCanvasHeight
						- ((TILE_SIZE / 2)
								+ (GRID_OFFSET_Y + (y * TILE_SIZE - grid[x][y]
										.getYOffset()))), MIDDLE, grid[x][y]
						.getRotate(), grid[x][y].getScale(),
						grid[x][y].getScale());

				gl.glColor4f(1, 1, 1, 1);
			}
		}

		for (int x = 0; x < effects.length; x++) {
			for (int y = 0; y < effects[x].length; y++) {

				if (effects[x][y] != null && effects[x][y].isActive()) {
					drawSprite(gl, effects[x][y].getSprite(), GRID_OFFSET_X + x
							* TILE_SIZE + TILE_SIZE / 2, MIDDLE, mCanvasHeight
							- (GRID_OFFSET_Y + y * TILE_SIZE + TILE_SIZE / 2),
							MIDDLE, effects[x][y].getRotate(),
							effects[x][y].getScale(), effects[x][y].getScale());
				}
			}
		}

		if (highlightX != -1 && mHighlightBlinker < 200) {
			drawSprite(gl, mHighlight, GRID_OFFSET_X + highlightX * TILE_SIZE
					+ TILE_SIZE / 2, MIDDLE, mCanvasHeight
					- (GRID_OFFSET_Y + highlightY * TILE_SIZE + TILE_SIZE / 2),
					MIDDLE, 0, 1, 1);
		}

		// Six digit places for the score; two for the cars still needed for the level.
		drawScore(gl, 25, mScore, 100000);
		drawScore(gl, mCanvasWidth - (2 * mZero.getWidth() + 15), mTarget
				- mProgress, 10);

		if (mText != null) {
			// Text fades from alpha 1 at 1000 ms. Its scale grows from 0.5 to 2.0 as the timer
			// runs down. Rotation 0.72 * t exceeds 360 until t reaches 500, so it stays 0 and then
			// turns from 360 down to 0.
			gl.glColor4f(1, 1, 1, 0.001f * mTextTimer);
			float rotAmount = 0.72f * mTextTimer;
			if (rotAmount > 360)
				rotAmount = 0;

			drawSprite(gl, mBam, mCanvasWidth / 2, MIDDLE, mCanvasHeight / 2, MIDDLE, 0,
					0.5f + (1.5f - 0.0015f * mTextTimer),
					0.5f + (1.5f - 0.0015f * mTextTimer));
			if (mLevellingUp) {
				drawSprite(gl, mStar, mCanvasWidth / 4, MIDDLE, mCanvasHeight / 4,
						MIDDLE, -rotAmount, 0.5f + (1.5f - 0.0015f
								* mTextTimer), 0.5f + (1.5f - 0.0015f
								* mTextTimer));
				drawSprite(gl, mStar, mCanvasWidth * 0.75f, MIDDLE,
						mCanvasHeight / 4, MIDDLE, -rotAmount, 0.5f + (1.5f - 0.0015f
								* mTextTimer), 0.5f + (1.5f - 0.0015f
								* mTextTimer));
				drawSprite(gl, mStar, mCanvasWidth / 4, MIDDLE,
						mCanvasHeight * 0.75f, MIDDLE, -rotAmount, 0.5f + (1.5f - 0.0015f
								* mTextTimer), 0.5f + (1.5f - 0.0015f
								* mTextTimer));
				drawSprite(gl, mStar, mCanvasWidth * 0.75f, MIDDLE,
						mCanvasHeight * 0.75f, MIDDLE, -rotAmount, 0.5f + (1.5f - 0.0015f
								* mTextTimer), 0.5f + (1.5f - 0.0015f
								* mTextTimer));
				drawSprite(gl, mStar, mCanvasWidth / 2, MIDDLE,
						mCanvasHeight * 0.75f, MIDDLE, -rotAmount, 0.5f + (1.5f - 0.0015f
								* mTextTimer), 0.5f + (1.5f - 0.0015f
								* mTextTimer));
				drawSprite(gl, mStar, mCanvasWidth / 2, MIDDLE,
						mCanvasHeight * 0.25f, MIDDLE, -rotAmount, 0.5f + (1.5f - 0.0015f
								* mTextTimer), 0.5f + (1.5f - 0.0015f
								* mTextTimer));
				drawSprite(gl, mStar, mCanvasWidth * 0.75f, MIDDLE,
						mCanvasHeight / 2, MIDDLE, -rotAmount, 0.5f + (1.5f - 0.0015f
								* mTextTimer), 0.5f + (1.5f - 0.0015f
								* mTextTimer));
				drawSprite(gl, mStar, mCanvasWidth * 0.25f, MIDDLE,
						mCanvasHeight / 2, MIDDLE, -rotAmount, 0.5f + (1.5f - 0.0015f
								* mTextTimer), 0.5f + (1.5f - 0.0015f
								* mTextTimer));

			}
			drawSprite(gl, mText, mCanvasWidth / 2, MIDDLE, mCanvasHeight / 2, MIDDLE,
					rotAmount, 0.5f + (1.5f - 0.0015f * mTextTimer),
					0.5f + (1.5f - 0.0015f * mTextTimer));
			gl.glColor4f(1, 1, 1, 1);

		}

		if (mMode == STATE_LOSE) {
			drawSprite(gl, mTimeup, mCanvasWidth / 2, MIDDLE, mCanvasHeight / 2, MIDDLE,
					0, 1, 1);
		}

		if (showingMessage && mExpl != null) {

			drawSprite(gl, mExpl, textX, MIDDLE, textY, MIDDLE, 0, 1, 1);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {

		// Holds this object's lock for the whole touch.
		synchronized (this) {

			long now = System.currentTimeMillis();

			if ((now - mLastTimeClicked) > 300) {

				if (mMode == STATE_LOSE) {
					finishUp();
					mLastTimeClicked = now;
				}

				// A tap on a message advances the tutorial; outside the tutorial it dismisses the
				// pause message from togglepause.
				if (showingMessage) {
					if (tutMode) {
						incTutStage();
						mLastTimeClicked = now;
					} else
						showingMessage = false;
				} else if (tutMode && tutState == 2) {

					float x = e.getX();
					float y = e.getY();
					// scale to the 320 pixel wide layout
					if (width > 320) {
						
						x = x * (320.0f/width);
						y = y * (320.0f/width);
					}
					float aspectRatio = ((float) width / height) / 0.66666667f;
					int xx = (int) ((x - GRID_OFFSET_X) / TILE_SIZE);
					int yy = (int) ((aspectRatio * y - GRID_OFFSET_Y) / TILE_SIZE);
				
					// Only the highlighted cell is accepted; any other tap restarts the highlight
					// blink.
					if (highlightX == xx && highlightY == yy) {
						mComboRun = 0;
						// rotate and reset ok to connect
						mLastTimeClicked = now;
						if (grid != null && xx < grid.length
								&& yy < grid[xx].length
								&& grid[xx][yy].isActive()
								&& grid[xx][yy].getState() == Tile.STATE_SETTLED) {

							grid[xx][yy].rotate();
							if (soundEnabled)
								mpTurn.start();
						}
						highlightX = -1;
						highlightY = -1;
						tutState = 1;

						// The next timed wait is 1200 ms after stages 5 and 20, 2500 ms after
						// stage 22 and 500 ms otherwise; timer expiry then calls incTutStage.
						if (tutStage == 5 || tutStage == 20) {
							mTutTimerTarget = 1200;
						} else if (tutStage == 22) {
							mTutTimerTarget = 2500;
						} else
							mTutTimerTarget = 500;
					} else
						blinkCounter = 1;
				} else if ((!tutMode || tutState == 3)
						&& mShowLineCountDown == 0) {

					float x = e.getX();
					float y = e.getY();

					// scale to the 320 pixel wide layout
					if (width > 320) {
						x = x * (320.0f/width);
						y = y * (320.0f/width);
					}
					float aspectRatio = ((float) width / height) / 0.66666667f;

					int xx = (int) ((x - GRID_OFFSET_X) / TILE_SIZE);
					int yy = (int) ((aspectRatio * y - GRID_OFFSET_Y) / TILE_SIZE);

					// rotate and reset ok to connect
					mComboRun = 0;
					mLastTimeClicked = now;
					if (grid != null && xx < grid.length && xx >= 0
							&& yy < grid[xx].length && yy >= 0
							&& grid[xx][yy].isActive()
							&& grid[xx][yy].getState() == Tile.STATE_SETTLED) {

						grid[xx][yy].rotate();
						if (soundEnabled)
							mpTurn.start();
					}

				}

			}

			// Every touch is reported as handled, including ignored ones.
			return true;

		}
	}

	/**
	 * Each call moves the tutorial one stage forward. The stage sets tutState, the highlighted
	 * cell, the message sprite and its centre, so stages depend on calls arriving in order from
	 * taps or the timed wait.
	 */
	private void incTutStage() {

		tutStage++;
		switch (tutStage) {

		case 1:
			// show instructions
			mExpl = mTut1;
			tutState = 0;
			textX = mCanvasWidth / 2;
			textY = mCanvasHeight / 2;
			showingMessage = true;
			break;

		case 2:
			// prompt rotation of the highlighted tile
			tutState = 2;
			highlightX = 2;
			highlightY = 2;
			showingMessage = false;
			break;

		case 3:
			// prompt rotation of the highlighted tile
			tutState = 2;
			highlightX = 2;
			highlightY = 2;
			showingMessage = false;
			break;

		case 4:
			// prompt rotation of the highlighted tile
			tutState = 2;
			highlightX = 1;
			highlightY = 2;
			showingMessage = false;

			break;

		case 5:
			// prompt rotation of the highlighted tile
			tutState = 2;
			highlightX = 1;
			highlightY = 2;
			showingMessage = false;
			break;

		case 6:
			// light effect explanation
			tutState = 0;
			highlightX = -1;
			highlightY = -1;
			mExpl = mTut2;
			textX = mCanvasWidth / 2 + 20;
			textY = mCanvasHeight / 2 - 40;
			showingMessage = true;
			break;

		case 7:
			// blue tile explanation
			tutState = 0;
			highlightX = -1;
			highlightY = -1;
			mExpl = mTut3;
			textX = mCanvasWidth / 2 + 35;
			textY = mCanvasHeight / 2 - 125;
			showingMessage = true;
			break;

		case 8:
			// wait for one second
			tutState = 1;
			mTutTimerTarget = 1000;
			showingMessage = false;
			break;
			
		case 9:
			// truck explanation
			tutState = 0;
			mExpl = mTut4;
			textX = mCanvasWidth / 2 + 70 ;
			textY = mCanvasHeight / 2 + 145;
			showingMessage = true;
			break;
			
		case 10:
			// wait for one second
			tutState = 1;
			mTutTimerTarget = 1000;
			showingMessage = false;
			break;
			
		case 11:
			// milk bar explanation
			tutState = 0;
			highlightX = -1;
			highlightY = -1;
			mExpl = mTut5;
			textX = mCanvasWidth / 2 - 55;
			textY = mCanvasHeight / 2 + 40;
			showingMessage = true;
			break;
			
		case 12:
			// wait for half a second
			tutState = 1;
			mTutTimerTarget = 500;
			showingMessage = false;
			break;
			
		case 13:
			// link more to get higher score
			tutState = 0;
			highlightX = -1;
			highlightY = -1;
			mExpl = mTut6;
			textX = mCanvasWidth / 2 ;
			textY = mCanvasHeight / 2;
			showingMessage = true;
			break;
			
		case 14:
			// prompt rotation at right
			tutState = 2;
			highlightX = 3;
			highlightY = 0;
			showingMessage = false;
			break;
			
		case 15:
			// prompt rotation at right
			tutState = 2;
			highlightX = 3;
			highlightY = 0;
			showingMessage = false;
			break;
			
		case 16:
			// prompt rotation at right
			tutState = 2;
			highlightX = 3;
			highlightY = 0;
			showingMessage = false;
			break;
			
		case 17:
			// prompt rotation of the highlighted tile
			tutState = 2;
			highlightX = 2;
			highlightY = 2;
			showingMessage = false;
			break;
			
		case 18:
			// prompt rotation of the highlighted tile
			tutState = 2;
			highlightX = 2;
			highlightY = 2;
			showingMessage = false;
			break;
			
		case 19:
			// prompt rotation at right
			tutState = 2;
			highlightX = 3;
			highlightY = 3;
			showingMessage = false;
			break;
			
		case 20:
			// prompt rotation at left
			tutState = 2;
			highlightX = 0;
			highlightY = 2;
			showingMessage = false;
			break;
			
		case 21:
			// explain timer
			tutState = 0;
			highlightX = -1;
			highlightY = -1;
			// No position is set here, so the panel reuses the centre from stage 13.
			mExpl = mTut7;
			
			showingMessage = true;
			break;
			
		case 22:
			// prompt rotation at right - waits longer afterwards
			tutState = 2;
			highlightX = 3;
			highlightY = 0;
			showingMessage = false;
			break;
			
		case 23:
			// end of tutorial
			finishUp();
			
			mTutTimerTarget = 500;

			showingMessage = false;
			break;

		default:
			showingMessage = false;
		}

	}

	private void finishUp() {
		// Pending points are added so that score still draining is included.
		mParent.setResult(mScore + mScorePending);
		mParent.finish();
	}

	public void setSound(boolean b) {
		soundEnabled = b;
	}

	/**
	 * Extreme gets the same time as hard but also adds dead ends in addTile. An unknown value
	 * changes mDifficulty but leaves TIME as it was.
	 */
	public void setDifficulty(int onDiff) {
		mDifficulty = onDiff;

		switch (mDifficulty) {
		case DIFFICULTY_EASY:
			TIME = 85000;
			break;
		case DIFFICULTY_MEDIUM:
			TIME = 65000;
			break;
		case DIFFICULTY_HARD:
			TIME = 47000;
			break;
		case DIFFICULTY_EXTREME:
			TIME = 47000;
			break;
		}

	}

	public void togglepause() {

		// Outside the tutorial, showingMessage acts as the pause flag: updatePhysics freezes most
		// timers and the next tap clears it. Inside the tutorial the toggle is ignored.
		if (!tutMode) {
			showingMessage = !showingMessage; 
		}
	}
}
