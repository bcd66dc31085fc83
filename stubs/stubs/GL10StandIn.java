/*
 * Every int-returning GL method gives 0 here and every boolean one false, no matter what came
 * before, while a real GL context answers from its state.
 */
package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES 1.0 (GL10), which only a device has. It draws nothing: it
 * records each call made on it, in order, and hands out texture names from glGenTextures.
 */
public class GL10StandIn implements InvocationHandler
{
	/** One recorded call: the GL method's name and its arguments. */
	public static class Call
	{
		public final String name;
		public final Object[] args;
		
		Call(String _name, Object[] _args)
		{
			name = _name;
			args = _args == null ? new Object[0] : _args;
		}
	}
	
	public final List<Call> calls = new ArrayList<Call>();
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	private int nextName = 1;
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		calls.add(new Call(method.getName(), args));
		if(method.getName().equals("glGenTextures"))
		{
			int[] names = (int[]) args[1];
			for(int i = 0; i < (Integer) args[0]; i++)
			{
				names[(Integer) args[2] + i] = nextName++;
			}
		}
		Class<?> type = method.getReturnType();
		return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
	}
	
	/** The calls of the given GL method, in the order they were made. */
	public List<Call> callsOf(String name)
	{
		List<Call> result = new ArrayList<Call>();
		for(Call call : calls)
		{
			if(call.name.equals(name))
			{
				result.add(call);
			}
		}
		return result;
	}
}
