/*
 * Checks the level's own rules on a level put in play by hand, with targets spawned directly and
 * time stepped through LevelTestBase.frames so every change passes through Engine.update. The
 * first tests cover how hits are classed, the miss effect, the energy drain, accuracy, pausing and
 * the clock restart after loading. The last two render into GL10StandIn, whose calls list holds
 * each GL call's name and arguments, and check draw order and vertex counts.
 */
package main.level;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import engine.math.Vector;
import engine.scene.Emitter;
import engine.render.GameRenderer;
import engine.scene.Node;
import engine.scene.Prop;
import engine.scene.SceneData;

import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import main.level.target.Component;
import main.level.target.Target;
import main.level.target.type.Baton;
import main.level.target.type.Pyramid;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.GL10StandIn;

/** The level's own rules (hits, misses, energy, completion) and the engine frames that drive them. */
public class LevelRulesTest extends LevelTestBase {
	void tapEmpty() {
		// Far off screen, where no target can be, so the tap is a miss.
		level.onInput(-2000, -2000);
	}

	@Test
	public void aFrameHitDeflectsWhileAWeakPointHitDamages() {
		play();
		Baton baton = spawn(new Baton(engine), 250, 400);
		frames(0.05f);
		Component arm = baton.components.get(0), end = arm.components.get(0);
		Vector at = new Vector(arm.getNode().getWorldPosition());
		// onTargetHit classes a point without a tap; the tap after it and the frame then hit the
		// arm for real.
		assertEquals(Target.HitType.FRAME, level.onTargetHit(baton, at.x, at.y));
		tap(arm);
		frames(0.05f);
		assertEquals(2, baton.getNumHits());
		assertEquals("a frame hit is no miss", 0, level.missEffect, 0);

		at = new Vector(end.getNode().getWorldPosition());
		// onTargetHit applies the damage itself, so the count drops from 2 to 1 with no frame run.
		assertEquals(Target.HitType.WEAK_POINT, level.onTargetHit(baton, at.x, at.y));
		assertEquals(1, baton.getNumHits());
	}

	@Test
	public void aMissRaisesTheMissEffectAndAQuickSecondMissStrengthensIt() {
		play();
		frames(1);
		tapEmpty();
		// A first miss sets 0.5, a second during the effect adds 0.5 to make 1.0; after 1.1 s the
		// effect is gone, a miss 1.1 s after the last gives 0.8, and one 1.5 s after gives the
		// plain 0.5 again.
		assertEquals(0.5f, level.missEffect, 0);
		tapEmpty();
		assertEquals("a tap during the effect adds to it", 1.0f, level.missEffect, 0);

		frames(1.1f);
		assertEquals(0, level.missEffect, 0);
		tapEmpty();
		assertEquals("a miss soon after the last one", 0.8f, level.missEffect, 0);
		frames(1.5f);
		tapEmpty();
		assertEquals(0.5f, level.missEffect, 0);
	}

	@Test
	public void energyDrainsOnlyWhileTargetsLiveAndTheLevelFailsAtZero() {
		play();
		float energy = level.getEnergy();
		frames(1);
		// With no live target a second passes with no drain.
		assertEquals(energy, level.getEnergy(), 0);
		spawn(new Pyramid(engine), 250, 400);
		energy = level.getEnergy();
		frames(1);
		// frames(1) runs 63 frames, 1.008 s, so one pyramid drains about 15; the 0.5 tolerance
		// covers the extra frame.
		assertEquals(energy - 15, level.getEnergy(), 0.5f);
		frames(8);
		assertEquals(Level.LevelState.FAILED, level.getLevelState());
		// The drain stops at zero rather than going negative, and reaching it fails the level.
		assertEquals(0, level.getEnergy(), 0);
		tapEmpty();
		assertEquals("no controls once failed", 0, level.missEffect, 0);
	}

	@Test
	public void clearingEveryTargetCompletesTheLevelWithTheShareOfTapsThatHit() {
		play();
		Pyramid first = spawn(new Pyramid(engine), 100, 100);
		Pyramid second = spawn(new Pyramid(engine), 400, 600);
		frames(0.05f);
		// One miss, then 1.2 s so its effect ends before the hits count; two hits in three taps
		// give 200 / 3, accuracy in percent.
		tapEmpty();
		frames(1.2f);
		tap(first.components.get(0));
		frames(0.05f);
		assertEquals(Level.LevelState.IN_PLAY, level.getLevelState());
		tap(second.components.get(0));
		frames(0.05f);
		assertEquals(Level.LevelState.COMPLETED, level.getLevelState());
		assertEquals(200 / 3f, level.getAccuracy(), 0.01f);
	}

	@Test
	public void pausedFramesDoNotAdvanceTheLevel() {
		play();
		Pyramid target = spawn(new Pyramid(engine), 250, 400);
		// The target moves 100 a second, so any frame that advanced it would change x.
		target.getVelocity().set(100, 0, 0);
		frames(0.1f);
		level.setLevelState(Level.LevelState.PAUSED);
		float x = target.getPosition().x, energy = level.getEnergy();
		frames(1);
		assertEquals(x, target.getPosition().x, 0);
		assertEquals(energy, level.getEnergy(), 0);
		level.setLevelState(Level.LevelState.IN_PLAY);
		frames(0.1f);
		assertTrue(target.getPosition().x > x);
	}

	@Test
	public void theFirstFrameAfterLoadingOnlyRestartsTheClock() {
		engine.loadLevel(levelFile(1));
		// Three seconds pass before the first update; that update only restarts the clock, so
		// gameTime stays 0.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		engine.update();
		assertEquals(0, level.gameTime, 0);
		// Three 16 ms frames, 0.048 s, within 0.01 of 0.05.
		frames(0.048f);
		assertEquals(0.05f, level.gameTime, 0.01f);
	}

	@Test
	public void aFrameDrawsTheBackgroundThenThePropsThenTheParticles() {
		// As GameScreen starts a level: the scene is cleared, then the level file loads.
		engine.scene.cleanup();
		engine.loadLevel(levelFile(1));
		// The second argument scales the 768-high layout to the screen height.
		GameRenderer renderer = new GameRenderer(context, engine.screenRes_y / 768f, engine);
		GL10StandIn gl = new GL10StandIn();
		while (level.getNumTargets() < 2) frames(0.1f);
		level.getTarget(0).kill();
		frames(0.05f);
		renderer.onDrawFrame(gl.gl);

		List<Object> drawn = new ArrayList<Object>();
		Object bound = null;
		// Each draw is paired with the texture bound most recently before it, taken from
		// glBindTexture's second argument.
		for (GL10StandIn.Call call : gl.calls) {
			if (call.name.equals("glBindTexture")) bound = call.args[1];
			if (call.name.equals("glDrawArrays")) drawn.add(bound);
		}
		List<Object> expected = new ArrayList<Object>();
		expected.add(level.background._name);
		// Expected order: the background, then active non-particle props in scene node order, then
		// the active particle props.
		for (boolean particles : new boolean[] { false, true }) {
			for (Node node : engine.scene.nodes) {
				SceneData data = node.getSceneData();
				if (data instanceof Prop && data.isActive() && (data.getType() == SceneData.SceneDataType.PARTICLE) == particles) {
					expected.add(((Prop) data).getTexture()._name);
				}
			}
		}
		// Over ten draws, so the comparison can't pass with a near-empty frame.
		assertTrue(expected.size() > 10);
		assertEquals(expected, drawn);

		float[] background = new float[8];
		((FloatBuffer) gl.callsOf("glVertexPointer").get(0).args[3]).duplicate().get(background);
		// Corners in strip order (0,0), (w,0), (0,h), (w,h), covering the whole screen.
		assertArrayEquals(new float[] { 0, 0, engine.screenRes_x, 0, 0, engine.screenRes_y, engine.screenRes_x, engine.screenRes_y }, background, 0.01f);
	}

	@Test
	public void anEmitterDrawsTwoTrianglesForEachParticle() {
		GameRenderer renderer = new GameRenderer(context, engine.screenRes_y / 768f, engine);
		GL10StandIn gl = new GL10StandIn();
		((Emitter) level.sparkEmitter.getSceneData()).burst(5, 700);
		renderer.renderEmitter(gl.gl, level.sparkEmitter);
		// Five particles, each two triangles of three vertices, give 30 vertices in one
		// glDrawArrays; args[2] is the count.
		assertEquals(5 * 6, gl.callsOf("glDrawArrays").get(0).args[2]);
	}
}
