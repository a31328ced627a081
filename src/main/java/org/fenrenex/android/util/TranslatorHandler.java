package org.fenrenex.android.util;

import android.content.Context;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import org.fenrenex.annotation2.EnumName;
import org.fenrenex.annotation2.Marker;
import org.fenrenex.util.VariableExpander;
import org.fenrenex.util.VariableResolver;

/**
 * Translates calls on a marker interface into string resource lookups.
 * 
 * The method name (with an optional prefix) is the resource key. Leading
 * parameters without the {@link EnumName} annotation are appended to the key,
 * separated by '_' (enums by their name). Annotated parameters must follow
 * them and are passed to MessageFormat to format the text.
 * 
 * Resource texts may refer to other resources with $[key] or
 * $[key(arg,...)]; #{n} in a key is replaced by the n-th message argument.
 * 
 * Methods returning another marker interface create a nested translator
 * whose prefix is built from the method name and its arguments.
 */
public class TranslatorHandler implements InvocationHandler, VariableResolver {
	
	/**
	 * Creates a translator corresponding to a marker interface.
	 * 
	 * @param cls the class of the marker interface
	 * @param context used to find string resources
	 * @return a translator.
	 */
	public static <T extends Marker> T create(final Class<T> cls, final Context context) {
		// With a null prefix, method names are used as resource keys unchanged.
		return create(cls, context, null);
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends Marker> T create(final Class<T> cls, 
			final Context context, 
			final String prefix) {
		// Each call makes a new handler, with its own spec cache, behind a proxy that implements
		// only cls.
		ClassLoader loader = cls.getClassLoader();
		TranslatorHandler handler = new TranslatorHandler(context, prefix);
		Object proxy = Proxy.newProxyInstance(loader, new Class[] {cls}, handler);
		return (T) proxy;
	}
	
	private final ResourceHelper resources;
	private final VariableExpander refExpander;
	private final VariableExpander argExpander;
	private final Context context;
	private final ArgumentResolver argResolver;
	private final String prefix;
	/**
	 * Specs are cached per handler and keyed by Method identity, so each nested translator builds
	 * its own cache. Access is not synchronized.
	 */
	private final Map<Method, MethodSpec> specCache;
	
	private static final Object[] NO_ARGS = new Object[0];
	
	public TranslatorHandler(Context context, String prefix) {
		this.context = context;
		this.resources = new ResourceHelper(context);
		this.prefix = prefix;
		this.refExpander = new VariableExpander("$[", "]", this);
		this.argResolver = new ArgumentResolver();
		this.argExpander = new VariableExpander("#{", "}", argResolver);	
		this.specCache = new IdentityHashMap<Method, MethodSpec>();
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] inputArgs) throws Throwable {
		// A call to a method without parameters passes null, which is replaced by an empty array
		// so that later indexing works the same way.
		Object[] args = (inputArgs == null) ? NO_ARGS : inputArgs;
		Class<?> resultCls = method.getReturnType();
		if (resultCls == String.class) {
			return translate(method, args);
		} else if (Marker.class.isAssignableFrom(resultCls)) {
			return createTranslator(method, args);
		} else {
			throw new RuntimeException("No translator method: " + method);
		}		
	}

	private String translate(Method method, Object[] args) {
		MethodSpec spec = specCache.get(method);
		if (spec == null) {
			spec = createSpec(method, args);
			specCache.put(method, spec);
		}
		// The leading key parameters are skipped when the message arguments are built. For
		// example, with one key parameter, title(RED, 5) looks up title_RED and formats it with
		// {0} = 5.
		int numIgnored = spec.getArgCount();
		return formatMessage(buildKey(spec.getKey(), spec.getArgCount(), args), args, numIgnored);
	}
	
	private String formatMessage(String resourceKey, Object[] args, int numIgnored) {
		// The resolver shares this call's arguments, so #{n} picks args[numIgnored + n], which is
		// the n-th message argument.
		argResolver.setArguments(args, numIgnored);		
		// #{n} in the key is expanded first, then the resource text is fetched and its $[...]
		// references are expanded. When no resource exists, ResourceHelper returns the key, so the
		// key itself becomes the pattern.
		resourceKey = argExpander.expand(resourceKey);
		try {
			String text = resources.getString(resourceKey);
			resourceKey = refExpander.expand(text);
		} catch (MissingResourceException e) {
		}
		Object messageArgs[] = new Object[args.length - numIgnored];
		for (int i = 0; i < messageArgs.length; i++) {
			messageArgs[i] = args[numIgnored + i];
		}
		// The text is parsed as a MessageFormat pattern, so {0} takes the first message argument
		// and single quotes act as escapes.
		MessageFormat format = new MessageFormat(resourceKey);
		StringBuffer sb = new StringBuffer();
		format.format(messageArgs, sb, null);
		return sb.toString();
	}
	
	
	private MethodSpec createSpec(final Method method, final Object[] args) {
		// Finds the index of the first parameter annotated with EnumName. If no parameter has it,
		// i ends at the parameter count and every parameter becomes part of the key.
		Annotation[][] paramAnnotations = method.getParameterAnnotations();
		boolean hasArgument = false;
		int i = 0;
		// find the first annotated parameter
		while (!hasArgument && i < paramAnnotations.length) {
			loop:
			for (Annotation a : paramAnnotations[i]) {
				if (a.annotationType() == EnumName.class) {
					hasArgument = true;
					break loop;
				}
			}
			if (!hasArgument) {
				i++;
			}
		}
		// Validate that all following parameters are annotated as well
		for (int j = i; j < paramAnnotations.length; j++) {
			// Every parameter from i onward must carry the annotation. For example, (a, @EnumName
			// b, c) throws, while (a, @EnumName b) gives a key count of 1.
			boolean valid = false;
			loop:
			for (Annotation a : paramAnnotations[j]) {
				if (a.annotationType() == EnumName.class) {
					valid = true;
					break loop;
				}
			}
			if (!valid) {
				throw new RuntimeException("illegal mix of index and argument parameters");
			}
		}
			
		return new MethodSpec(prefixKey(method.getName()), i);
	}

	@SuppressWarnings("unchecked")
	private Marker createTranslator(Method method, Object[] args) {
		MethodSpec spec = specCache.get(method);
		if (spec == null) {
			spec = createTranslatorSpec(method, args);
			specCache.put(method, spec);
		}
		// Every argument goes into the nested prefix: under the prefix menu, item(3) creates a
		// translator with the prefix menu_item_3.
		String prefix = buildKey(spec.getKey(), spec.getArgCount(), args);
		return create((Class<Marker>) method.getReturnType(), context, prefix);
	}
	
	private MethodSpec createTranslatorSpec(Method method, Object[] args) {
		for (Annotation[] paramAnnotations : method.getParameterAnnotations()) {
			for (Annotation a : paramAnnotations) {
				if (a.annotationType() == EnumName.class) {
					throw new RuntimeException("No argument parameters allowed in translator creation methods");
				}
			}
		}
		// Because no parameter is annotated, all of the arguments count as key parts.
		int numIgnored = args.length;
		return new MethodSpec(prefixKey(method.getName()), numIgnored);
	}
	
	private String prefixKey(String key) {
		if (prefix == null) {
			return key;
		} else {
			return prefix + "_" + key;
		}
	}
	
	private String buildKey(String resourceKey, int numIgnored,
			Object[] args) {
		StringBuilder key = new StringBuilder(resourceKey);
		for (int i = 0; i < numIgnored; i++) {
			// Enum arguments contribute name() and the others contribute toString(); a null
			// argument throws a NullPointerException here.
			Object arg = args[i];
			String argId;
			if (arg instanceof Enum) {
				argId = ((Enum<?>) arg).name();
			} else {
				argId = arg.toString();
			}
			key.append('_');
			key.append(argId);
		}
		return key.toString();
	}

	@Override
	public String resolve(String name) {
		// Called by refExpander with the body of each $[...] reference.
		int argsStart = name.indexOf('(');
		if (argsStart == -1) {
			// variable reference
			name = argExpander.expand(name);
			try {
				return resources.getString(name);
			} catch (MissingResourceException e) {
				return name;
			}
		} else {
			// We assume argument list
			String key = name.substring(0, argsStart);
			// The body must end with ')'; otherwise it is returned unchanged as literal text.
			if (name.lastIndexOf(')') != name.length() - 1) {
				return name;
			}
			name = name.substring(argsStart + 1, name.length() - 1);
			List<String> nameList = new ArrayList<String>();
			// Arguments are split on commas and trimmed, so $[greet(a, b)] formats the resource
			// greet with {0} = a and {1} = b. Empty tokens are skipped, and a comma inside an
			// argument cannot be written.
			StringTokenizer token = new StringTokenizer(name, ",");
			while (token.hasMoreTokens()) {
				nameList.add(token.nextToken().trim());
			}
			// formatMessage points the shared argument resolver at these tokens, so #{n} inside
			// this key resolves against them.
			return formatMessage(key, nameList.toArray(), 0);
			
		}
	}
	
	/**
	 * Supplies #{n} values from the arguments of the call being formatted, counting from the first
	 * argument that is not part of the key.
	 */
	static class ArgumentResolver implements VariableResolver {
		private Object[] args;
		private int offset;
		
		public void setArguments(Object[] args, int offset) {
			this.args = args;
			this.offset = offset;			
		}

		@Override
		public String resolve(String name) {
			// The name must be a decimal index. Non-numeric text throws NumberFormatException, and
			// an index past the end of the arguments throws ArrayIndexOutOfBoundsException.
			int argNo = Integer.parseInt(name);
			Object arg = args[offset + argNo];
			final String result;
			if (arg instanceof Enum) {
				result = ((Enum<?>) arg).name();
			} else {
				// A null argument becomes the text "null".
				result = String.valueOf(arg);
			}
			return result;
		}
	}
	
	/**
	 * Pairs the prefixed method name with the number of leading arguments that are appended to it
	 * to form the key.
	 */
	static class MethodSpec {
		private final String key;
		private final int argCount;
		
		public MethodSpec(String key, int argCount) {
			this.key = key;
			this.argCount = argCount;
		}

		public String getKey() {
			return key;
		}

		public int getArgCount() {
			return argCount;
		}
	}
}
