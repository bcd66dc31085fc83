/*
 * Checks level waves and target behaviors by advancing the level through simulated time with
 * frames and asserting target counts, positions, the current wave and attached behaviors. The wave
 * tests queue pyramids in waves and then switch the level to IN_PLAY. The behavior tests start
 * play, spawn pyramids directly and attach a behavior to them. Tapping a target's first component
 * is how a test removes it.
 */
package main.level;

import static org.junit.Assert.*;

import engine.math.Vector;

import main.level.target.Target;
import main.level.target.Wave;
import main.level.target.behavior.Behavior;
import main.level.target.behavior.Follow;
import main.level.target.behavior.Goto;
import main.level.target.behavior.Pattern;
import main.level.target.type.Pyramid;

import org.junit.Test;

public class WavesAndBehaviorsTest extends LevelTestBase {
	/**
	 * Queues a pyramid in the wave with spawn type POSITION and gives it its spawn point on the z
	 * = 0 plane.
	 */
	Target waiting(Wave wave, float x, float y) {
		Target target = wave.addTarget(Target.TargetType.PYRAMID, Level.SpawnType.POSITION);
		target.spawnPosition = new Vector(x, y, 0);
		return target;
	}

	@Test
	public void aWaveSpawnsAfterItsStartDelayThenOneTargetEachSpawnDelay() {
		Wave wave = level.addWave();
		wave.startDelay = 1.0f;
		wave.spawnDelay = 0.5f;
		Target first = waiting(wave, 100, 100);
		waiting(wave, 400, 600);
		level.setLevelState(Level.LevelState.IN_PLAY);
		// The asserted windows put the first spawn between 1.0 and 1.4 s, after the 1.0 s start
		// delay, and the second between 1.8 and 2.0 s.
		frames(1.0f);
		assertEquals(0, level.getNumTargets());
		frames(0.4f);
		assertEquals(1, level.getNumTargets());
		assertEquals(100, first.getPosition().x, 1);
		frames(0.4f);
		assertEquals(1, level.getNumTargets());
		frames(0.2f);
		assertEquals(2, level.getNumTargets());
		// The wave's own queue is empty once both targets have moved into the level.
		assertEquals(0, wave.GetNumTargets());
	}

	@Test
	public void theNextWaveStartsWhenOnlyMinimumNextWaveTargetsAreLeft() {
		Wave first = level.addWave();
		first.spawnDelay = 0;
		// With a minimum of 1, the second wave may start only once one of the first wave's two
		// targets is left.
		first.minimumNextWave = 1;
		waiting(first, 100, 100);
		waiting(first, 400, 600);
		Wave second = level.addWave();
		second.spawnDelay = 0;
		waiting(second, 250, 400);
		level.setLevelState(Level.LevelState.IN_PLAY);
		frames(0.5f);
		assertEquals(2, level.getNumTargets());
		assertSame(first, level.getCurrentWave());
		assertFalse(second.isActive);

		// With target 0 removed, the one left from the first wave plus the second wave's single
		// target give the count of 2 asserted below.
		tap(level.getTarget(0).components.get(0));
		frames(0.5f);
		assertSame(second, level.getCurrentWave());
		assertEquals(2, level.getNumTargets());
		assertEquals(Level.LevelState.IN_PLAY, level.getLevelState());
	}

	@Test
	public void gotoWalksThePatternsWaypointsInOrder() {
		play();
		Pattern pattern = new Pattern();
		pattern.addWaypoint(new Vector(100, 100, 0));
		pattern.addWaypoint(new Vector(450, 150, 0));
		pattern.addWaypoint(new Vector(300, 650, 0));
		Target target = spawn(new Pyramid(engine), 450, 700);
		Goto walk = (Goto) target.addBehavior(Behavior.BehaviorType.GOTO);
		walk.setPattern(pattern);
		// Holds the closest distance reached to each waypoint while it was current. The loop stops
		// when waypoint 2 becomes current or after 1000 frames of 0.016 s, which is 16 s.
		float[] nearest = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
		for (int frame = 0; frame < 1000 && walk.pattern.curWaypoint < 2; frame++) {
			frames(0.016f);
			int at = walk.pattern.curWaypoint;
			Vector to = new Vector(pattern.waypoints.get(at));
			to.subtract(target.getPosition());
			nearest[at] = Math.min(nearest[at], to.getLength());
		}
		assertEquals(2, walk.pattern.curWaypoint);
		// Coming within 200 units of waypoints 0 and 1 shows they were approached in order before
		// the index moved on. Waypoint 2 is never measured, because the loop ends as it becomes
		// current.
		assertTrue(nearest[0] < 200);
		assertTrue(nearest[1] < 200);
	}

	@Test
	public void followAttachesToItsLeaderAndTurnsToGotoWhenTheLeaderDies() {
		play();
		Target leader = spawn(new Pyramid(engine), 250, 400);
		Target follower = spawn(new Pyramid(engine), 100, 100);
		Follow follow = (Follow) follower.addBehavior(Behavior.BehaviorType.FOLLOW);
		follow.setLeader(leader);
		// Setting the leader also links it back to the follower.
		assertSame(follower, leader.GetFollower());
		frames(3);
		assertTrue(follow.isAttached);
		Vector gap = new Vector(follower.getPosition());
		gap.subtract(leader.getPosition());
		assertTrue(gap.getLength() <= 51);

		// Removing the leader must replace Follow with Goto within 0.1 s.
		tap(leader.components.get(0));
		frames(0.1f);
		assertNull(follower.getBehavior(Behavior.BehaviorType.FOLLOW));
		assertNotNull(follower.getBehavior(Behavior.BehaviorType.GOTO));
	}

	@Test
	public void avoidPushesATargetAwayFromOneTooClose() {
		play();
		Target mover = spawn(new Pyramid(engine), 250, 400);
		// The other pyramid starts 40 units to the right, so avoidance should accelerate the mover
		// toward negative x. The other has no behavior and stays within 0.5 of x 290.
		Target other = spawn(new Pyramid(engine), 290, 400);
		mover.addBehavior(Behavior.BehaviorType.AVOID);
		frames(0.1f);
		assertTrue(mover.getAcceleration().x < 0);
		assertTrue(mover.getPosition().x < 250);
		assertEquals(290, other.getPosition().x, 0.5f);
	}
}
