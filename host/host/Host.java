/*
 * Drives the app from standard input under Robolectric, as one JUnit test that main runs. A list
 * of Screen records stands in for the back stack. push builds an activity from an intent and puts
 * it on top. settle runs the main looper and turns activities started by the top screen into
 * pushes and finishing ones into closes. close hands a result to the screen below when that screen
 * is the recorded opener. Each input line goes through command, which acts on the window in front,
 * then settles and prints the view tree plus, on game screens, the level's targets and parts.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import engine.Engine;
import engine.math.Vector;
import engine.render.GameRenderer;
import engine.resourceManager.Resource;
import engine.scene.Prop;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import main.StaticMotionDemo.Texture2D;
import main.level.Level;
import main.level.target.Component;
import main.level.target.Target;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubs.GL10StandIn;

/**
 * The app's host as a command: Robolectric launches the activity that the manifest names as
 * launcher and prints what each screen shows. Commands on standard input work the screens the way
 * a player would:
 *   click WORD    press the button, check box or radio showing WORD
 *   type TEXT     type into the text field
 *   tap X Y       touch the game view at pixel X, Y
 *   frames N      draw N frames (1/60 s each) through the game's renderer
 *   wait S        let S seconds pass
 *   back          press the Back key
 *   show          print the screen again
 *   quit          stop
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "engine")
public class Host
{
	/**
	 * Runs the one test method through JUnit, prints each failure's trace and exits with 0 only on
	 * success. The properties are set before JUnit starts so Robolectric reads them: no
	 * preinstrumented Android jars, and logging on standard error so standard output carries only
	 * screens.
	 */
	public static void main(String[] args)
	{
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("robolectric.logging", "stderr");
		Result result = new JUnitCore().run(Host.class);
		for(org.junit.runner.notification.Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
	
	/** One activity on the back stack, with the screen that opened it and the intent it came by. */
	static class Screen
	{
		ActivityController<? extends Activity> controller;
		Activity activity;
		/**
		 * The screen that receives this one's result when it closes; with a forwarded result it is
		 * the opener's own opener.
		 */
		Screen opener;
		/**
		 * Passed back to receiveResult, so it must be the intent the result receiver started;
		 * forwarded screens reuse their opener's.
		 */
		Intent request;
	}
	
	/**
	 * Bottom of the back stack at index 0, top at the end; once it empties the input loop stops.
	 */
	final List<Screen> stack = new ArrayList<Screen>();
	final GL10StandIn gl = new GL10StandIn();
	
	@Test
	public void run() throws Exception
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity the package manager matches; with none, get(0) throws before
		// any screen opens.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		push(launcher, null);
		// The logo screen runs by itself and closes when its fade ends.
		settle();
		
		// Standard input is opened again under a descriptor of its own: under Robolectric, closing
		// a raw resource stream can close descriptor 0.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("/dev/stdin")));
		String line;
		while(!stack.isEmpty() && (line = in.readLine()) != null)
		{
			line = line.trim();
			if(line.isEmpty()) continue;
			if(line.equals("quit")) break;
			System.out.println("> " + line);
			try
			{
				// A bad argument or a missing view ends only this command and prints can't. For
				// example, tap 100 with no second number throws ArrayIndexOutOfBoundsException,
				// frames x throws NumberFormatException, and frames without a renderer field
				// throws NoSuchFieldException.
				command(line);
			}
			catch(RuntimeException | ReflectiveOperationException cannot)
			{
				System.out.println("can't \"" + line + "\" here");
			}
		}
	}
	
	Screen top() { return stack.get(stack.size() - 1); }
	
	void command(String line) throws Exception
	{
		// Splits into at most two parts, so type hello world types hello world. An unknown verb,
		// or show, matches no branch and just settles and prints.
		String[] words = line.split("\\s+", 2);
		String arg = words.length > 1 ? words[1] : "";
		Activity activity = top().activity;
		if(words[0].equals("click"))
		{
			if(!click(arg)) System.out.println("no \"" + arg + "\" on this screen");
		}
		else if(words[0].equals("type"))
		{
			EditText field = find(front(), EditText.class);
			if(field != null) field.setText(arg);
		}
		else if(words[0].equals("tap"))
		{
			// Only a down event is sent. Without a shown game view, view is null and the dispatch
			// throws.
			String[] xy = arg.split("\\s+");
			View view = find(front(), GLSurfaceView.class);
			MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
					Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
			view.dispatchTouchEvent(down);
			// The game takes the touch on a background task; wait until it reaches the level.
			Thread.sleep(100);
		}
		else if(words[0].equals("frames"))
		{
			GameRenderer renderer = (GameRenderer) field(activity, "renderer");
			int frames = Integer.parseInt(arg);
			// Each frame advances the main looper clock 16 ms, draws once and settles. The loop
			// stops as soon as another screen reaches the top, so no further frames are drawn for
			// a screen that has left it.
			for(int i = 0; i < frames && top().activity == activity; i++)
			{
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				renderer.onDrawFrame(gl.gl);
				settle();
			}
			// The game loop posts the level's result to the screen from its own thread.
			Thread.sleep(50);
		}
		else if(words[0].equals("wait"))
		{
			// Seconds become milliseconds, truncated: wait 1.5 idles 1500 ms, wait 0.0001 idles 0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Float.parseFloat(arg) * 1000)));
		}
		else if(words[0].equals("back"))
		{
			// Down and up share one dispatcher state so the up is matched to the down it follows.
			KeyEvent.DispatcherState keys = new KeyEvent.DispatcherState();
			new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(activity, keys, activity);
			// The key comes up in whichever window is in front by then.
			KeyEvent.Callback inFront = frontDialog() != null ? frontDialog() : activity;
			new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(inFront, keys, inFront);
		}
		// When the command changed the top screen, push or close has already printed it, so this
		// prints only if the same activity is still on top.
		settle();
		if(!stack.isEmpty() && top().activity == activity) print();
	}
	
	/**
	 * Sees only fields declared on the object's own runtime class; an inherited field throws
	 * NoSuchFieldException.
	 */
	Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
	
	/** The latest dialog of the top activity still showing, if any. */
	Dialog frontDialog()
	{
		// Walked from the end so the newest wins; dialogs of activities below the top fail the
		// owner check.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for(int i = dialogs.size() - 1; i >= 0; i--)
		{
			if(dialogs.get(i).isShowing() && owner(dialogs.get(i)) == top().activity)
			{
				return dialogs.get(i);
			}
		}
		return null;
	}
	
	/** The window in front: the top activity's dialog, or its own. */
	View front()
	{
		return (frontDialog() != null ? frontDialog().getWindow() : top().activity.getWindow()).getDecorView();
	}
	
	/**
	 * Unwraps context wrappers until an Activity is reached; a chain that ends in anything else
	 * makes the cast throw.
	 */
	Activity owner(Dialog dialog)
	{
		Context context = dialog.getContext();
		while(context instanceof ContextWrapper && !(context instanceof Activity))
		{
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) context;
	}
	
	<T extends View> T find(View view, Class<T> type)
	{
		if(type.isInstance(view) && view.isShown()) return type.cast(view);
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if(found != null) return found;
			}
		}
		return null;
	}
	
	/**
	 * Preferences match by title, ignoring case, among the screen's direct preferences only;
	 * performClick acts as a tap would, such as toggling a check box.
	 */
	boolean click(String word)
	{
		if(top().activity instanceof PreferenceActivity)
		{
			PreferenceScreen screen = ((PreferenceActivity) top().activity).getPreferenceScreen();
			for(int i = 0; i < screen.getPreferenceCount(); i++)
			{
				Preference preference = screen.getPreference(i);
				if(word.equalsIgnoreCase(String.valueOf(preference.getTitle())))
				{
					preference.performClick(screen);
					return true;
				}
			}
			return false;
		}
		return click(front(), word);
	}
	
	/**
	 * CompoundButton extends Button, so check boxes and radios match by their text. A disabled
	 * match reports locked and still returns true, which stops the search and keeps command from
	 * printing that the word is missing.
	 */
	boolean click(View view, String word)
	{
		if(view instanceof Button && view.isShown() && word.equalsIgnoreCase(((Button) view).getText().toString()))
		{
			if(!view.isEnabled())
			{
				System.out.println("\"" + word + "\" is locked");
				return true;
			}
			view.performClick();
			return true;
		}
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				if(click(((ViewGroup) view).getChildAt(i), word)) return true;
			}
		}
		return false;
	}
	
	/**
	 * The opener is paused and stopped before the new activity is built. For example, a game
	 * opened by level select starts an end screen with FLAG_ACTIVITY_FORWARD_RESULT. The end
	 * screen then takes level select as opener and the game's intent as request, so its result
	 * lands in level select.
	 */
	void push(Intent intent, Screen opener) throws Exception
	{
		if(opener != null)
		{
			opener.controller.pause().stop();
		}
		Screen screen = new Screen();
		// A forwarded result goes where the opener's own result would have gone, as on Android.
		boolean forward = opener != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0;
		screen.opener = forward ? opener.opener : opener;
		screen.request = forward ? opener.request : intent;
		screen.controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		screen.activity = screen.controller.get();
		stack.add(screen);
		print();
	}
	
	/** Opens what the screen in front started and closes what finished, until nothing changes. */
	void settle() throws Exception
	{
		boolean changed = true;
		while(changed && !stack.isEmpty())
		{
			changed = false;
			shadowOf(Looper.getMainLooper()).idle();
			Screen top = top();
			IntentForResult next = shadowOf(top.activity).getNextStartedActivityForResult();
			if(next != null)
			{
				if(next.intent.getComponent() == null)
				{
					System.out.println("(opens " + next.intent.getData() + ")");
				}
				else
				{
					push(next.intent, top);
				}
				changed = true;
				continue;
			}
			for(int i = stack.size() - 1; i >= 0; i--)
			{
				Screen screen = stack.get(i);
				if(screen.activity.isFinishing())
				{
					close(screen);
					changed = true;
					break;
				}
			}
		}
	}
	
	/**
	 * A screen below the top is only destroyed. The revealed screen gets the result only if it is
	 * the recorded opener, and before restart and resume, as onActivityResult comes before
	 * onResume on Android.
	 */
	void close(Screen screen)
	{
		boolean wasTop = screen == top();
		if(wasTop) screen.controller.pause().stop();
		screen.controller.destroy();
		stack.remove(screen);
		if(!wasTop || stack.isEmpty()) return;
		Screen back = top();
		if(back == screen.opener)
		{
			shadowOf(back.activity).receiveResult(screen.request, shadowOf(screen.activity).getResultCode(), shadowOf(screen.activity).getResultIntent());
		}
		back.controller.restart().resume();
		print();
	}
	
	/**
	 * Preferences print with [x] or [ ] for two-state ones. The engine comes from a declared
	 * gameEngine field; screens without it throw and print views only.
	 */
	void print()
	{
		Activity activity = top().activity;
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
		if(activity instanceof PreferenceActivity)
		{
			PreferenceScreen screen = ((PreferenceActivity) activity).getPreferenceScreen();
			for(int i = 0; i < screen.getPreferenceCount(); i++)
			{
				Preference preference = screen.getPreference(i);
				out.append(preference instanceof TwoStatePreference ? (((TwoStatePreference) preference).isChecked() ? "[x] " : "[ ] ") : "")
					.append(preference.getTitle()).append('\n');
			}
		}
		else
		{
			describe(front(), out);
		}
		try
		{
			Engine engine = (Engine) field(activity, "gameEngine");
			if(engine != null) describe(engine, out);
		}
		catch(Exception notAGame)
		{
		}
		System.out.print(out);
	}
	
	/**
	 * Branch order matters: CompoundButton extends Button, and Button and EditText extend
	 * TextView. A hidden view skips its whole subtree. Buttons whose parent has 20 or more
	 * children share one line, which the group then ends: 24 level buttons print as [1] [2] ...
	 * [24].
	 */
	void describe(View view, StringBuilder out)
	{
		if(!view.isShown()) return;
		if(view instanceof CompoundButton)
		{
			CompoundButton button = (CompoundButton) view;
			out.append(button.isChecked() ? "(*) " : "( ) ").append(button.getText()).append('\n');
		}
		else if(view instanceof Button)
		{
			out.append('[').append(((Button) view).getText()).append(view.isEnabled() ? "" : " locked").append("] ");
			if(!(view.getParent() instanceof ViewGroup) || ((ViewGroup) view.getParent()).getChildCount() < 20) out.append('\n');
		}
		else if(view instanceof EditText)
		{
			out.append("<").append(((EditText) view).getText()).append(">\n");
		}
		else if(view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			out.append(((TextView) view).getText()).append('\n');
		}
		else if(view instanceof ProgressBar)
		{
			out.append("energy ").append(((ProgressBar) view).getProgress()).append('\n');
		}
		else if(view instanceof ImageView)
		{
			out.append("(picture)\n");
		}
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				describe(((ViewGroup) view).getChildAt(i), out);
			}
			if(((ViewGroup) view).getChildCount() >= 20) out.append('\n');
		}
	}
	
	/** What the game view shows: the level's state and each target and its parts, at their screen pixels. */
	void describe(Engine engine, StringBuilder out)
	{
		Level level = engine.level;
		out.append("level ").append(level.currentLevel).append(", ").append(level.getLevelState())
			.append(", energy ").append((int) level.getEnergy()).append(level.missEffect > 0 ? ", miss!" : "").append('\n');
		for(int i = 0; i < level.getNumTargets(); i++)
		{
			Target target = level.getTarget(i);
			out.append("  ").append(target.getClass().getSimpleName()).append(" at ").append(pixel(engine, target)).append('\n');
			describe(engine, target, "    ", out);
		}
	}
	
	/** Each part under a target or part: the picture it shows now, by name, at its screen pixel. */
	void describe(Engine engine, Component owner, String indent, StringBuilder out)
	{
		for(int i = 0; i < owner.getNumComponents(); i++)
		{
			Component part = owner.components.get(i);
			Prop prop = (Prop) part.getNode().getSceneData();
			out.append(indent).append(name(engine, prop.getTexture())).append(" at ").append(pixel(engine, part))
				.append(prop.getDiffuse().getAlpha() == 0 ? " hidden" : "").append('\n');
			describe(engine, part, indent + "  ", out);
		}
	}
	
	/** The screen pixel of a target or part: its world position, scaled down to the screen. */
	String pixel(Engine engine, Component shown)
	{
		Vector at = shown.getNode().getWorldPosition();
		return Math.round(at.x * engine.screenScaleDown) + " " + Math.round(at.y * engine.screenScaleDown);
	}
	
	/** The drawable's resource name that the texture was made from. */
	String name(Engine engine, Texture2D texture)
	{
		for(Resource resource : engine.resourceManager.resources)
		{
			if(resource != null && resource.getData() == texture)
			{
				return engine.resourceManager.androidResources.getResourceEntryName(resource.getID());
			}
		}
		return "(no picture)";
	}
}
