/*
 * Stand-in for the JNI side of the native MsgProxy library: it calls the public instance methods
 * of the one com.zallania.support.JNIMsgProxy object the library made, looked up the way native
 * code does (GetMethodID with a name and a JNI signature such as "(IIJ)V"). A method that is not
 * there fails like GetMethodID does; an exception thrown by the Java callback is recorded (a
 * native caller would see it pending and clear it) and does not stop the library thread.
 */
package standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class JniCallbacks {

	static final String CALLBACK_CLASS = "com.zallania.support.JNIMsgProxy";

	private final Object target;
	private final Map<String, Method> methods = new ConcurrentHashMap<String, Method>();
	private final List<Throwable> errors;

	JniCallbacks(Object target, List<Throwable> errors) {
		this.target = target;
		this.errors = errors;
	}

	/** Creates the callback object in the class loader of the app code that loaded the library. */
	static Object newCallbackObject(ClassLoader loader) {
		try {
			Class<?> c = Class.forName(CALLBACK_CLASS, true, loader);
			return c.getConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + CALLBACK_CLASS, e);
		}
	}

	void call(String name, String signature, Object... args) {
		Method m = method(name, signature);
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			errors.add(new RuntimeException(name + signature + " threw", e.getCause()));
			e.getCause().printStackTrace();
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private Method method(String name, String signature) {
		String key = name + signature;
		Method m = methods.get(key);
		if (m != null) {
			return m;
		}
		for (Method candidate : target.getClass().getMethods()) {
			if (candidate.getName().equals(name) && descriptor(candidate).equals(signature)) {
				methods.put(key, candidate);
				return candidate;
			}
		}
		throw new NoSuchMethodError(CALLBACK_CLASS + "." + name + signature);
	}

	static String descriptor(Method m) {
		StringBuilder sb = new StringBuilder("(");
		for (Class<?> p : m.getParameterTypes()) {
			sb.append(descriptor(p));
		}
		return sb.append(')').append(descriptor(m.getReturnType())).toString();
	}

	private static String descriptor(Class<?> c) {
		if (c.isArray()) {
			return "[" + descriptor(c.getComponentType());
		}
		if (c == int.class) return "I";
		if (c == long.class) return "J";
		if (c == short.class) return "S";
		if (c == byte.class) return "B";
		if (c == boolean.class) return "Z";
		if (c == char.class) return "C";
		if (c == float.class) return "F";
		if (c == double.class) return "D";
		if (c == void.class) return "V";
		return "L" + c.getName().replace('.', '/') + ";";
	}

	static List<Throwable> newErrorList() {
		return new CopyOnWriteArrayList<Throwable>();
	}
}
