/*
 * Checks each target type on a level in play: hits by difficulty, the texture that shows the hits
 * left, how it dies, what it spawns and what energy it gives. Each test spawns targets, runs a few
 * frames so they settle in the scene, taps parts and reads state back. texture reads the image a
 * part's prop shows and loaded fetches the texture held for a drawable id, so assertSame checks
 * that a part shows that very instance; energyFromTap and settle prepare the energy bar and the
 * miss effect so that one tap's effect can be measured.
 */
package main.level;

import static org.junit.Assert.*;

import engine.math.Vector;
import engine.scene.Prop;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;
import main.level.target.type.*;

import org.junit.Before;
import org.junit.Test;

/** Each target type's own rules, spawned into a level in play and hit through Level.onInput. */
public class TargetRulesTest extends LevelTestBase {
	@Before
	public void inPlay() {
		play();
	}

	Texture2D texture(Component part) {
		return ((Prop) part.getNode().getSceneData()).getTexture();
	}

	Texture2D loaded(int drawable) {
		// The instance LevelTestBase added, which the targets draw with.
		return (Texture2D) engine.resourceManager.getResourceByID(drawable);
	}

	/** Taps the part with the energy bar low, and returns the energy that the level gained by the next frame. */
	float energyFromTap(Component part) {
		// Drains the difference, so the bar holds exactly 30 whatever it held before: at 100 it
		// drains 70.
		level.drainEnergy(level.getEnergy() - 30);
		float energy = level.getEnergy();
		tap(part);
		// One frame, in which the hit is handled.
		frames(0.02f);
		return level.getEnergy() - energy;
	}

	/** Lets a miss effect run out, so that the next tap counts. */
	void settle() {
		// 75 frames, past the 1.1 s after which the rules test sees the effect at zero.
		frames(1.2f);
	}

	@Test
	public void removingAPartRemovesEachOfItsSubparts() {
		Pyramid target = spawn(new Pyramid(engine), 250, 400);
		Component part = target.components.get(0);
		// Three weak subparts under one part, each with its own node in the scene.
		Component[] subparts = { part.addComponent(loaded(R.drawable.weak)), part.addComponent(loaded(R.drawable.weak)), part.addComponent(loaded(R.drawable.weak)) };
		target.removeComponent(part);
		assertEquals(0, part.getNumComponents());
		for (Component subpart : subparts) assertFalse(engine.scene.nodes.contains(subpart.getNode()));
	}

	@Test
	public void aTargetsSoundIsLouderOnTheSideOfTheScreenItIsOn() {
		Pyramid right = spawn(new Pyramid(engine), engine.screenBounds_x * 0.9f, 400);
		Pyramid left = spawn(new Pyramid(engine), engine.screenBounds_x * 0.1f, 400);
		frames(0.05f);
		Vector pan = right.getPan();
		// pan.x is the left volume and pan.y the right; at 0.9 of the width the right side passes
		// 0.8.
		assertTrue("right louder than left: " + pan.x + " " + pan.y, pan.y > 0.8f && pan.x < 0.2f);
		pan = left.getPan();
		assertTrue("left louder than right: " + pan.x + " " + pan.y, pan.x > 0.8f && pan.y < 0.2f);
	}

	@Test
	public void pyramidTakesHitsByDifficultyAndShowsTheHitsLeft() {
		Pyramid easy = new Pyramid(engine);
		Pyramid hard = new Pyramid(engine);
		hard.difficulty = 3;
		Pyramid medium = new Pyramid(engine);
		medium.difficulty = 2;
		spawn(easy, 100, 200);
		spawn(medium, 300, 200);
		spawn(hard, 300, 600);
		frames(0.05f);
		// Default difficulty gives one hit, 2 and 3 give two and three; pyramid3 and pyramid2 show
		// the hits left.
		assertEquals(1, easy.getNumHits());
		assertEquals(2, medium.getNumHits());
		assertEquals(3, hard.getNumHits());
		assertSame(loaded(R.drawable.pyramid3), texture(hard.components.get(0)));
		assertSame(loaded(R.drawable.pyramid2), texture(medium.components.get(0)));

		// One hit takes hard from 3 to 2 and its texture to pyramid2; medium goes to pyramid1;
		// easy dies.
		tap(hard.components.get(0));
		frames(0.05f);
		assertSame(loaded(R.drawable.pyramid2), texture(hard.components.get(0)));
		tap(medium.components.get(0));
		frames(0.05f);
		assertSame(loaded(R.drawable.pyramid1), texture(medium.components.get(0)));
		tap(easy.components.get(0));
		frames(0.05f);
		assertFalse(level.targets.contains(easy));
	}

	@Test
	public void ringTakesHitsOnlyInItsOpenSlotWhichMovesOnAndShowsAMissOnTheRing() {
		Ring ring = new Ring(engine);
		ring.difficulty = 2;
		ring.delay = 0.5f;
		spawn(ring, 260, 380);
		frames(0.05f);
		// Component 1 is the open slot and the only weak point; a tap on a closed one is a miss.
		Component open = ring.components.get(1), closed = ring.components.get(2);
		assertTrue(open.isWeakPoint);
		assertFalse(closed.isWeakPoint);
		assertEquals(1, ring.getNumHits());

		tap(closed);
		frames(0.05f);
		assertTrue(level.targets.contains(ring));
		// About 0.5, the tolerance covering the decay over three frames.
		assertEquals(0.5f, level.missEffect, 0.06f);

		// With delay 0.5 the open slot moves on to component 2 or 3 within 1.2 s; the old slot
		// gets the closed texture.
		settle();
		assertFalse(open.isWeakPoint);
		assertTrue(ring.components.get(2).isWeakPoint || ring.components.get(3).isWeakPoint);
		Component nowOpen = ring.components.get(2).isWeakPoint ? ring.components.get(2) : ring.components.get(3);
		assertSame(loaded(R.drawable.ringopen), texture(nowOpen));
		assertSame(loaded(R.drawable.ringclose), texture(open));
		tap(nowOpen);
		frames(0.05f);
		assertFalse(level.targets.contains(ring));
	}

	@Test
	public void bombBlastDamagesTheTargetsWithinItsRadius() {
		Bomb bomb = spawn(new Bomb(engine), 200, 300);
		Pyramid near = new Pyramid(engine);
		near.difficulty = 2;
		spawn(near, 350, 300);
		Pyramid far = new Pyramid(engine);
		far.difficulty = 2;
		spawn(far, 200, 1500);
		frames(0.05f);
		// The near pyramid is 150 away and loses one hit; the far one, 1200 away, keeps both.
		tap(bomb.components.get(0));
		frames(1.0f);
		assertFalse(level.targets.contains(bomb));
		assertEquals(1, near.getNumHits());
		assertEquals(2, far.getNumHits());
	}

	@Test
	public void dividerSplitsIntoTwoSmallerAndAPelletAndOnlyTheSmallestGivesEnergy() {
		Divider big = spawn(new Divider(engine), 250, 400);
		frames(0.05f);
		// A big divider gives no energy and splits into two difficulty-2 dividers and a pellet,
		// three targets.
		assertTrue(energyFromTap(big.components.get(0)) <= 0);
		assertFalse(level.targets.contains(big));
		assertEquals(3, level.getNumTargets());
		int dividers = 0, pellets = 0;
		for (Target t : level.targets) {
			if (t instanceof Divider && t.difficulty == 2) dividers++;
			if (t instanceof PelletLow) pellets++;
		}
		assertEquals(2, dividers);
		assertEquals(1, pellets);

		Divider small = new Divider(engine);
		small.difficulty = 3;
		spawn(small, 100, 100);
		frames(0.02f);
		// Only difficulty 3, the smallest, gives energy, over 10.
		assertTrue(energyFromTap(small.components.get(0)) > 10);
		assertFalse(level.targets.contains(small));
	}

	@Test
	public void counterSelfDestructsAtZeroShowsTheMissAndGivesNoEnergy() {
		Counter counter = spawn(new Counter(engine), 250, 400);
		frames(1.5f);
		assertSame(loaded(R.drawable.counter3), texture(counter.components.get(0)));
		// Here 30 is an amount drained, unlike in energyFromTap, which computes it to leave 30.
		level.drainEnergy(30);
		float energy = level.getEnergy();
		// Alive after about 5 s and gone by 5.1 s; the self-destruct raises the miss effect and
		// energy ends lower.
		frames(3.5f);
		assertTrue(level.targets.contains(counter));
		frames(0.1f);
		assertFalse(level.targets.contains(counter));
		assertTrue(level.missEffect > 0);
		assertTrue(level.getEnergy() < energy);
	}

	@Test
	public void allTogglesPressedKillsThemAll() {
		Toggle first = spawn(new Toggle(engine), 120, 200);
		Toggle second = spawn(new Toggle(engine), 400, 600);
		frames(0.05f);
		// A hit presses a toggle down, another lets it up, a third presses it again; both stay
		// until the second toggle is pressed, and then both die.
		tap(first.components.get(0));
		frames(0.05f);
		assertSame(loaded(R.drawable.toggle_down), texture(first.components.get(0)));
		tap(first.components.get(0));
		frames(0.05f);
		assertSame("a second hit lets it up again", loaded(R.drawable.toggle_up), texture(first.components.get(0)));
		tap(first.components.get(0));
		frames(0.05f);
		assertEquals(2, level.getNumTargets());
		tap(second.components.get(0));
		frames(0.05f);
		assertEquals(0, level.getNumTargets());
	}

	@Test
	public void multiDiesOnlyWhenBothPartsAreHitCloseTogether() {
		Multi multi = new Multi(engine);
		multi.difficulty = 1;
		multi.pairDistance = 150;
		spawn(multi, 260, 380);
		frames(0.05f);
		// The Multi is target 0 and its two parts are targets 1 and 2.
		Target one = level.getTarget(1), two = level.getTarget(2);
		tap(one.components.get(0));
		// Taps 0.3 s apart, about 19 frames, kill nothing; both in one frame remove all three
		// targets.
		frames(0.3f);
		tap(two.components.get(0));
		frames(0.3f);
		assertEquals(3, level.getNumTargets());

		tap(one.components.get(0));
		tap(two.components.get(0));
		frames(0.05f);
		assertEquals(0, level.getNumTargets());
	}

	@Test
	public void chainLeadTakesHitsByDifficultyAndTheLinksTrail() {
		int[] hits = { 1, 2, 3 };
		for (int difficulty = 1; difficulty <= 3; difficulty++) {
			Chain chain = new Chain(engine);
			chain.difficulty = difficulty;
			spawn(chain, 100 * difficulty, 300);
			frames(0.02f);
			// The lead takes as many hits as the difficulty.
			assertEquals(hits[difficulty - 1], chain.components.get(0).getHits());
		}
		Chain chain = (Chain) level.getTarget(0);
		// Pushes the first chain so its links trail behind; the lead plus three links make four
		// components.
		chain.getBody().getVelocity().set(300, 100, 0);
		frames(2);
		assertEquals(4, chain.getNumComponents());
		for (int i = 1; i < 4; i++) {
			float dx = chain.components.get(i).getNode().getWorldPosition().x;
			float dy = chain.components.get(i).getNode().getWorldPosition().y;
			dx -= chain.components.get(i - 1).getNode().getWorldPosition().x;
			dy -= chain.components.get(i - 1).getNode().getWorldPosition().y;
			// Each link is held within its 100 radius of where the one before it was a frame ago.
			assertTrue("link " + i, Math.sqrt(dx * dx + dy * dy) <= 110);
		}
	}

	@Test
	public void mineExplodesWhenTouchedAndExpiresWhenLeftAlone() {
		Mine touched = new Mine(engine);
		touched.difficulty = 2;
		spawn(touched, 250, 400);
		Mine alone = spawn(new Mine(engine), 100, 100);
		frames(0.05f);
		// Touching component 1 explodes the mine: no energy, a miss effect.
		assertTrue(energyFromTap(touched.components.get(1)) <= 0);
		assertFalse(level.targets.contains(touched));
		assertTrue(level.missEffect > 0);

		// The untouched mine expires between about 4.6 and 5.1 s after spawning.
		frames(4.5f);
		assertTrue(level.targets.contains(alone));
		frames(0.5f);
		assertFalse(level.targets.contains(alone));
	}

	@Test
	public void sizerShrinksWithEachHitAndDiesWhenSmall() {
		Sizer sizer = spawn(new Sizer(engine), 250, 400);
		frames(0.05f);
		tap(sizer.components.get(0));
		frames(0.05f);
		// One hit shrinks it to 0.7.
		assertEquals(0.7f, sizer.components.get(0).getNode().getZScale(), 0.05f);
		tap(sizer.components.get(0));
		frames(0.05f);
		assertTrue(level.targets.contains(sizer));
		frames(1.0f);
		assertEquals("it grows back", 0.65f, sizer.components.get(0).getNode().getZScale(), 0.05f);
		// Two taps before one frame both count and kill it.
		tap(sizer.components.get(0));
		tap(sizer.components.get(0));
		frames(0.05f);
		assertFalse(level.targets.contains(sizer));
	}

	@Test
	public void fireflyFadesInThenOut() {
		Firefly firefly = spawn(new Firefly(engine), 250, 400);
		Prop prop = (Prop) firefly.components.get(0).getNode().getSceneData();
		frames(0.5f);
		// Half faded in after 0.5 s; by 1.1 s it is no longer visible and its alpha keeps falling.
		assertEquals(0.5f, prop.getDiffuse().getAlpha(), 0.05f);
		frames(0.6f);
		assertFalse(firefly.isVisible);
		float alpha = prop.getDiffuse().getAlpha();
		frames(0.3f);
		assertTrue(prop.getDiffuse().getAlpha() < alpha);
	}

	@Test
	public void batonReversesItsSpinOnAHitAndDiesWhenBothWeakEndsAreHit() {
		Baton baton = spawn(new Baton(engine), 250, 400);
		frames(0.05f);
		assertTrue(baton.getAngularVelocity() > 0);
		// Hitting the first arm's weak end takes one hit and turns the spin the other way; the
		// second arm's end kills it.
		tap(baton.components.get(0).components.get(0));
		frames(0.05f);
		assertEquals(1, baton.getNumHits());
		assertTrue(baton.getAngularVelocity() < 0);
		tap(baton.components.get(1).components.get(0));
		frames(0.05f);
		assertFalse(level.targets.contains(baton));
	}

	@Test
	public void pelletGivesThirtyEnergy() {
		PelletLow pellet = spawn(new PelletLow(engine), 250, 400);
		frames(0.05f);
		// Within 1 of 30 energy, from a bar at 30.
		assertEquals(30, energyFromTap(pellet.components.get(0)), 1);
		assertFalse(level.targets.contains(pellet));
	}

	@Test
	public void spiderBossShowsEachTipsHitsLeftAndSpawnsMinionsWhileFewerThanFour() {
		SpiderBoss boss = spawn(new SpiderBoss(engine), 250, 400);
		frames(0.05f);
		// The tip sits four components deep; the boss has 8 hits, and this tip goes from weak4 to
		// weak3.
		Component tip = boss.components.get(0).components.get(0).components.get(0).components.get(0);
		assertEquals(8, boss.getNumHits());
		assertSame(loaded(R.drawable.weak4), texture(tip));
		tap(tip);
		frames(0.05f);
		assertEquals(7, boss.getNumHits());
		assertSame(loaded(R.drawable.weak3), texture(tip));

		frames(1.3f);
		// Within 1.3 s one minion appears; after 12 s more the boss lives and there are at most
		// four targets.
		assertEquals(2, level.getNumTargets());
		frames(12);
		assertTrue(level.targets.contains(boss));
		assertTrue(level.getNumTargets() <= 4);
	}

	@Test
	public void squidBossHasOneWeakPointAtTheFirstArmsTip() {
		SquidBoss squid = spawn(new SquidBoss(engine), 260, 380);
		frames(0.05f);
		assertEquals(1, squid.getNumHits());
		// The boss plus four tentacles make five targets.
		assertEquals("its four tentacles", 5, level.getNumTargets());
		// The second arm's tip doesn't kill it; after settle the first arm's tip does.
		tap(squid.components.get(1).components.get(0));
		frames(0.05f);
		assertTrue(level.targets.contains(squid));
		settle();
		tap(squid.components.get(0).components.get(0));
		frames(0.05f);
		assertFalse(level.targets.contains(squid));
	}
}
