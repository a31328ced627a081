package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.fenrenex.android.util.Tooltip;
import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;
import org.fenrenex.schedule.ControlledScheduler;

/**
 * Tracks sprites and animations, draws them in depth order and handles touch
 * input for dragging and clicking sprites.
 */
public class SpriteManager {
	/** To debug this object change it to reference an object in a sprite tag */
	public static Object			debugSprite	= new Object();

	/**
	 * Orders sprites by ascending depth so that draw paints higher depths later, on top. Equal
	 * depths compare as 0, and Collections.sort is stable, so such sprites keep their list order.
	 */
	private static final Comparator<Sprite>	depthComparator	= new Comparator<Sprite>() {
																public int compare(final Sprite o1,
																		final Sprite o2) {
																	final int depth1 = o1
																			.getDepth();
																	final int depth2 = o2
																			.getDepth();
																	if (depth1 < depth2) {
																		return -1;
																	} else if (depth1 > depth2) {
																		return 1;
																	} else {
																		return 0;
																	}
																}
															};

	private final ControlledScheduler	eventLoop;
	private final List<Sprite>		sprites;
	private final List<PendingTask>	pendingTasks;
	private final List<PendingTask>	pendingCopy;
	private final Broadcaster<SpriteListener>	dragListeners;
	private final Point				dragOffset;
	private final List<Sprite>				draggedSprites;
	private Sprite					dragSprite;
	private Sprite					pressedSprite;
	private final List<Runnable>			idleTasks;
	/**
	 * If set, a drag is started even if there are pending animations.
	 */
	private boolean dragAllowed;
	private boolean clickPending;

	public SpriteManager(final ControlledScheduler eventLoop) {
		this.eventLoop = eventLoop;
		sprites = new ArrayList<Sprite>();
		pendingTasks = new ArrayList<PendingTask>();
		pendingCopy = new ArrayList<PendingTask>();
		dragListeners = new Broadcaster<SpriteListener>(SpriteListener.class);
		dragOffset = new Point();
		draggedSprites = new ArrayList<Sprite>();
		idleTasks = new ArrayList<Runnable>();
		dragAllowed = true;
	}

	public Registration registerListener(SpriteListener listener) {
		return dragListeners.register(listener);
	}

	public void addSprite(final Sprite sprite) {
		sprites.add(sprite);
	}

	public void removeSprite(final Sprite sprite) {
		sprites.remove(sprite);
	}

	/**
	 * Schedule an animation.
	 * 
	 * @param animation
	 *            the animation to run
	 * @param onDone
	 *            run when the animation has finished, may be null
	 * @param startAt
	 *            the time when the animation should start. Zero starts it
	 *            now, values below 60000 are relative to the current time,
	 *            larger values are absolute times.
	 */
	public void schedule(final Animation2 animation, final Runnable onDone,
			long startAt) {
		// Zero means now. Values from 1 to 59999 are offsets in ms, so 500 starts half a second
		// from now. Larger values are absolute times in ms. A negative value is also below 60000,
		// so it becomes a time in the past.
		if (startAt == 0L) {
			startAt = System.currentTimeMillis();
		} else if (startAt < 60000) {
			startAt += System.currentTimeMillis();
		}
		pendingTasks.add(new PendingTask(animation, onDone, startAt));
		// Each scheduled task calls pause once on the event loop, and finishTask calls
		// resume once for it. These calls have to stay paired.
		eventLoop.pause();
		dragListeners.getProxy().onIdle();
	}

	private void finishTask(final PendingTask task) {
		// The remove check means onDone and resume run at most once per task, even if the task
		// was already dropped.
		if (pendingTasks.remove(task)) {
			final Runnable onDone = task.getOnDone();
			if (onDone != null) {
				onDone.run();
			}
			eventLoop.resume();
		}
	}

	/**
	 * Advances pending animations or runs an idle task, then draws the active
	 * sprites in depth order.
	 */
	public void draw(final Canvas canvas) {
		// One timestamp is used for the whole frame, so the draw pass and the finish checks agree.
		final long now = System.currentTimeMillis();
		// Idle tasks run only while no animation is pending, and only one per frame. Each one
		// calls resume.
		if (pendingTasks.isEmpty()) {
			if (!idleTasks.isEmpty()) {
				idleTasks.remove(0).run();
				eventLoop.resume();
			}
		} else {
			for (final PendingTask task : pendingTasks) {
				// A task whose start time is still ahead is skipped but stays pending.
				if (now >= task.getStartTime()) {
					task.getAnimation().draw(canvas, now);
				}
			}

			// Loop over a copy, because finishTask removes from pendingTasks and onDone may
			// schedule new tasks while the loop runs. The copy list is reused to avoid allocating
			// each frame.
			pendingCopy.clear();
			pendingCopy.addAll(pendingTasks);
			for (final PendingTask task : pendingCopy) {
				if (task.getAnimation().isFinished(now)) {
					finishTask(task);
				}
			}
		}

		// Sort every frame, since depths can change between frames.
		Collections.sort(sprites, depthComparator);
		for (final Sprite sprite : sprites) {
			if (sprite.isActive()) {
				if (sprite.getTag() == debugSprite) {
					System.err.println("Painting sprite " + sprite + "/"
							+ System.identityHashCode(sprite) + " at "
							+ sprite.getPosition());
				}
				sprite.draw(canvas);
			}
		}
		// Listeners keep getting onIdle while animations or idle tasks remain.
		if (!pendingTasks.isEmpty() || !idleTasks.isEmpty()) {
			dragListeners.getProxy().onIdle();
		}
	}
	
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		switch (action) {
			// Pressing a selected sprite starts a drag. Pressing any other sprite only records it
			// as a possible click on release.
			case MotionEvent.ACTION_DOWN: {
				pressedSprite = null;
				final Sprite sprite = findTopSprite(x, y);
				if (sprite != null) {
					if (sprite.isSelected()) {
						// When dragAllowed is false, a drag starts only if no animation is
						// pending.
						if (dragAllowed || !hasPendingTasks()) {
							startDrag(sprite, x, y);
							clickPending = true;
						}
					} else {
						pressedSprite = sprite;
					}
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (dragSprite != null) {
					// a drag that moved too far no longer counts as a long press
					if (dragSprite.getDistanceToTarget() > 10) {
						clickPending = false;
					}
					// Adding dragOffset keeps the grab point under the finger: sprite position =
					// touch + offset.
					continueDrag(event, x + dragOffset.x, y + dragOffset.y);
					return true;
				}
			}
				break;
			case MotionEvent.ACTION_UP: {
				if (dragSprite != null) {
					// If the touch was held longer than 1500 ms, the drag never moved more than
					// 10, and the sprite has an owner, the drag is aborted rather than ended.
					if ((event.getEventTime()-event.getDownTime()) > 1500 && clickPending 
							&& dragSprite.getOwner() != null) {
						abortDrag();	
					} else {
						endDrag();
					}
					return true;
				} else if (pressedSprite != null) {
					// A click fires only if the release lands on the same sprite that was pressed.
					// Selected sprites never count here.
					final Sprite sprite = findClickableSprite(x, y);
					if (sprite == pressedSprite) {
						dragListeners.getProxy().onClick(pressedSprite);
						pressedSprite = null;
						return true;
					}
				}
			}
				break;
		}
		return false;
	}

	/**
	 * Returns the shown sprite under the point with the highest depth, or null. The scan runs
	 * backwards and only a strictly higher depth replaces the current pick, so on a tie the sprite
	 * later in the list wins.
	 */
	private Sprite findTopSprite(final int x, final int y) {
		int highestDepth = Integer.MIN_VALUE;
		Sprite topSprite = null;
		for (int i = sprites.size() - 1; i >= 0; i--) {
			final Sprite candidate = sprites.get(i);
			if (candidate.isShown()) {
				if (candidate.contains(x, y)) {
					if (topSprite == null
							|| highestDepth < candidate.getDepth()) {
						highestDepth = candidate.getDepth();
						topSprite = candidate;
					}
				}
			}
		}
		return topSprite;
	}

	/**
	 * Scans forward, and an equal depth replaces the current pick, so on a depth tie the later
	 * sprite wins, as in findTopSprite. Selected sprites are ignored.
	 */
	private Sprite findClickableSprite(final int x, final int y) {
		int highestDepth = Integer.MIN_VALUE;
		Sprite topSprite = null;
		for (final Sprite candidate : sprites) {
			if (candidate.isShown() && !candidate.isSelected()) {
				if (candidate.contains(x, y)) {
					if (topSprite == null
							|| highestDepth <= candidate.getDepth()) {
						highestDepth = candidate.getDepth();
						topSprite = candidate;
					}
				}
			}
		}
		return topSprite;
	}

	private void startDrag(final Sprite sprite, final int x, final int y) {
		dragSprite = sprite;
		draggedSprites.clear();
		sprite.setHighlighted(true);
		final Point pos = sprite.getPosition();
		// The offset from touch to sprite position. For example, a sprite at (100,50) touched at
		// (110,60) gives (-10,-10).
		dragOffset.set(pos.x - x, pos.y - y);
		final SpriteListener proxy = dragListeners.getProxy();
		proxy.onDragStart(sprite);
		proxy.onIdle();
	}

	private void continueDrag(final MotionEvent event, final int x, final int y) {
		dragSprite.setPosition(x, y);
		final Point dragTarget = dragSprite.getTarget();
		// Each sprite in draggedSprites keeps its target offset from the drag sprite's target. A
		// target of (20,0) against a drag target of (0,0) places that sprite 20 px right of x.
		final int size = draggedSprites.size();
		for (int i = 0; i < size; i++) {
			final Sprite sprite = draggedSprites.get(i);
			final Point target = sprite.getTarget();
			sprite.setPosition(target.x - dragTarget.x + x, target.y - dragTarget.y + y);
		}
		final SpriteListener proxy = dragListeners.getProxy();
		proxy.onDrag(dragSprite, (int) event.getX(), (int) event.getY());
		proxy.onIdle();
	}

	private void endDrag() {
		dragSprite.setHighlighted(false);
		final SpriteListener proxy = dragListeners.getProxy();		
		proxy.onDragEnd(dragSprite);
		// dragSprite is cleared before onIdle, so listeners see no drag in progress.
		dragSprite = null;
		proxy.onIdle();
	}
	
	private void abortDrag() {
		final Tooltip owner = dragSprite.getOwner();
		if (owner != null) {
			dragSprite.setHighlighted(false);			
			final SpriteListener proxy = dragListeners.getProxy();		
			System.err.println("calling dragAborted");
			proxy.onDragAborted(dragSprite);
			dragSprite = null;
			proxy.onIdle();
			proxy.onOwnerChanged(owner);
		}
	}
	
	/**
	 * Drops the current drag and reports it as aborted. Does nothing when no drag is active.
	 */
	public void cancelDrag() {
		if (dragSprite != null) {
			dragSprite.setHighlighted(false);			
			final SpriteListener proxy = dragListeners.getProxy();		
			proxy.onDragAborted(dragSprite);
			dragSprite = null;
			proxy.onIdle();
		}
	}

	public void clearTasks() {
		// Calls resume once per pending and idle task, then drops them all without running
		// onDone.
		final int iterations = pendingTasks.size() + idleTasks.size();
		for (int i = 0; i < iterations; i++) {
			eventLoop.resume();
		}
		pendingTasks.clear();
		idleTasks.clear();
	}

	public boolean hasPendingTasks() {
		return !pendingTasks.isEmpty();
	}

	/** Holds an animation with its start time and completion callback */
	private class PendingTask {
		private final long		startTime;

		private final Animation2	animation;
		private final Runnable		onDone;

		public PendingTask(final Animation2 animation, final Runnable onDone, final long startTime) {
			this.startTime = startTime;
			this.animation = animation;
			this.onDone = onDone;
		}

		public Animation2 getAnimation() {
			return animation;
		}

		public Runnable getOnDone() {
			return onDone;
		}

		public long getStartTime() {
			return startTime;
		}

	}
	

}
