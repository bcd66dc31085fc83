package engine;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import engine.math.Vector;
import engine.physics.Body;
import engine.physics.PhysicsSystem;
import engine.render.GameRenderer;
import engine.render.TextureData;
import engine.resourceManager.Resource;
import engine.resourceManager.ResourceManager;
import engine.scene.Emitter;
import engine.scene.Node;
import engine.scene.Particle;
import engine.scene.Scene;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GL10StandIn;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	static final float EPS = 0.001f;

	static Texture2D texture() {
		return new Texture2D(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
	}

	/**
	 * With dt 0.5, velocity y becomes 0 + 4 x 0.5 = 2 and position x becomes 1 + 10 x 0.5 = 6.
	 * Position y becomes 2 + 2 x 0.5 = 3, using the new velocity rather than the old 0. Rotation
	 * becomes 90 x 0.5 = 45, and the old position keeps its value from before the step.
	 */
	@Test
	public void eulerStepUpdatesVelocityThenPosition() {
		PhysicsSystem physics = new PhysicsSystem();
		Body body = physics.addBody();
		body.setPosition(new Vector(1, 2, 0));
		body.setVelocity(new Vector(10, 0, 0));
		body.setAcceleration(new Vector(0, 4, 0));
		body.setAngularVelocity(90);
		physics.update(0.5f);
		assertEquals(2, body.getVelocity().y, EPS);
		assertEquals(6, body.getPosition().x, EPS);
		assertEquals(3, body.getPosition().y, EPS);
		assertEquals(45, body.getRotation(), EPS);
		assertEquals(1, body.getOldPosition().x, EPS);
	}

	@Test
	public void constrainedBodyIsPulledBackOntoItsRadius() {
		PhysicsSystem physics = new PhysicsSystem();
		Body body = physics.addBody();
		body.setConstraint(new Vector(100, 100, 0));
		body.setPosition(new Vector(250, 100, 0));
		// Zero velocity, so any movement in the step comes from the constraint alone.
		body.setVelocity(new Vector(0, 0, 0));
		physics.update(0.1f);
		assertEquals(200, body.getPosition().x, EPS);
		body.setPosition(new Vector(150, 100, 0));
		physics.update(0.1f);
		assertEquals("inside the radius it stays", 150, body.getPosition().x, EPS);
	}

	@Test
	public void childWorldPositionComposesItsParentsTransform() {
		Scene scene = new Scene();
		Node parent = scene.addNode();
		Node child = scene.addNode();
		// The child comes off the root first so it hangs only under the parent.
		scene.getRootNode().removeChild(child);
		parent.attachChild(child);
		parent.getBody().setPosition(new Vector(100, 50, 0));
		parent.getBody().setRotation(90);
		child.getBody().setPosition(new Vector(10, 0, 0));
		// The child's local 10, 0 rotated by 90 degrees is 0, 10; added to the parent's 100, 50 it
		// gives 100, 60. A step of 0 recomputes transforms without moving anything.
		scene.update(0);
		assertEquals(100, child.getWorldPosition().x, EPS);
		assertEquals(60, child.getWorldPosition().y, EPS);
		assertEquals(90, child.getWorldRotate(), EPS);
	}

	@Test
	public void removingANodeRemovesItsSubtreeAndTheirBodies() {
		Scene scene = new Scene();
		Node parent = scene.addNode();
		Node child = scene.addNode();
		scene.getRootNode().removeChild(child);
		parent.attachChild(child);
		int bodies = scene.physicsSystem.getNumBodies();
		scene.removeNode(parent);
		assertFalse(scene.nodes.contains(child));
		assertFalse(scene.nodes.contains(parent));
		// Only the root is left, and each removed node took one body with it.
		assertEquals(1, scene.getNumNodes());
		assertEquals(bodies - 2, scene.physicsSystem.getNumBodies());
		assertEquals(0, scene.getRootNode().getNumChildren());
	}

	@Test
	public void emitterDropsItsOldestParticleAtMaxAndParticlesPastTheirLifespan() {
		Scene scene = new Scene();
		Emitter emitter = (Emitter) scene.addEmitter(texture()).getSceneData();
		emitter.maxParticles = 3;
		Node oldest = emitter.emitParticle();
		// The fourth emit goes past maxParticles 3 and evicts the first particle from both the
		// emitter and the scene.
		for (int i = 0; i < 3; i++) emitter.emitParticle();
		assertEquals(3, emitter.getNumParticles());
		assertFalse(emitter.particles.contains(oldest));
		assertFalse(scene.nodes.contains(oldest));

		((Particle) emitter.particles.get(0).getSceneData()).setLifespan(0.1f);
		// The first update takes the particle past its 0.1 s lifespan; the count is read after a
		// further update.
		scene.update(0.2f);
		scene.update(0.01f);
		assertEquals(2, emitter.getNumParticles());
	}

	@Test
	public void resourceManagerKeepsOneTexturePerIdAndCleanupRecycles() {
		Context context = RuntimeEnvironment.getApplication();
		ResourceManager manager = new ResourceManager(context.getResources());
		manager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pyramid1);
		Texture2D first = (Texture2D) manager.getResourceByID(R.drawable.pyramid1);
		// Adding the same id again neither duplicates nor replaces the stored texture.
		manager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pyramid1);
		assertEquals(1, manager.getNumResources());
		assertSame(first, manager.getResourceByID(R.drawable.pyramid1));
		assertTrue(first.getWidth() > 0);

		manager.removeResource(R.drawable.pyramid1);
		assertNull(manager.getResourceByID(R.drawable.pyramid1));

		manager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pyramid2);
		Texture2D second = (Texture2D) manager.getResourceByID(R.drawable.pyramid2);
		Bitmap bitmap = second.mBitmap;
		// cleanup recycles each texture's bitmap, drops the reference and empties the manager.
		manager.cleanup();
		assertTrue(bitmap.isRecycled());
		assertNull(second.mBitmap);
		assertEquals(0, manager.getNumResources());

		// Only textures are built here: a sound id stores nothing, and lookups go on working.
		manager.addResource(Resource.ResourceType.SOUND, R.raw.sfx_button);
		assertEquals(0, manager.getNumResources());
		assertNull(manager.getResourceByID(R.raw.sfx_button));
		manager.cleanup();
	}

	@Test
	public void loadTexturesUploadsEachTextureUnderItsOwnNameWithoutMipmaps() {
		GL10StandIn gl = new GL10StandIn();
		ArrayList<TextureData> textures = new ArrayList<TextureData>();
		textures.add(new TextureData(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		textures.add(new TextureData(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// Each texture gets its own generated name, in order. One parameter call per texture sets
		// only the minifying filter to linear, so no mipmap setup is expected.
		new GameRenderer(RuntimeEnvironment.getApplication(), 1, null).loadTextures(gl.gl, textures);
		assertEquals(2, gl.callsOf("glGenTextures").size());
		assertEquals(1, textures.get(0).id);
		assertEquals(2, textures.get(1).id);
		for (GL10StandIn.Call call : gl.callsOf("glTexParameterf")) {
			assertEquals(GL10.GL_TEXTURE_MIN_FILTER, call.args[1]);
			assertEquals((float) GL10.GL_LINEAR, call.args[2]);
		}
		assertEquals(2, gl.callsOf("glTexParameterf").size());
	}

	@Test
	public void textureUploadsOnceAgainAfterLossAndDrawsTheGivenQuad() {
		GL10StandIn gl = new GL10StandIn();
		Texture2D texture = texture();
		texture.drawAtPoint(gl.gl, -5, -10, 30, 40);
		// The second draw reuses the uploaded name: two draws, one glGenTextures.
		texture.drawToRect(gl.gl, 0, 0, 800, 480);
		assertEquals(1, gl.callsOf("glGenTextures").size());
		assertEquals(1, texture._name);

		// A name of -1 marks a lost context and forces a fresh upload on the next draw.
		texture._name = -1;
		texture.drawAtPoint(gl.gl, -5, -10, 30, 40);
		assertEquals(2, gl.callsOf("glGenTextures").size());
		assertEquals(2, texture._name);
		assertEquals(2, gl.callsOf("glBindTexture").get(gl.callsOf("glBindTexture").size() - 1).args[1]);

		// Every draw passes the same vertex buffer, so this reads what the last draw wrote;
		// duplicate reads it without moving its position.
		FloatBuffer quad = (FloatBuffer) gl.callsOf("glVertexPointer").get(2).args[3];
		float[] corners = new float[8];
		quad.duplicate().get(corners);
		assertArrayEquals(new float[] { -5, -10, 25, -10, -5, 30, 25, 30 }, corners, EPS);
		assertEquals(4, gl.callsOf("glDrawArrays").get(2).args[2]);
	}
}
