// Stand-in for Adobe AIR's com.adobe.fre API (the AIR runtime is a host, not served): a plain stand-in of the host.
// An ActionScript value: an int, Number, Boolean or String, or an object of a named class,
// which is a plain dynamic object whose properties are set and read back.
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class FREObject {
	Object value;
	String className;
	FREObject[] constructorArgs;
	// a Function object's body
	Function<FREObject[], FREObject> function;
	final Map<String, FREObject> properties = new LinkedHashMap<String, FREObject>();

	FREObject() {
	}

	private FREObject(Object value) {
		this.value = value;
	}

	/**
	 * None of these factories checks the calling thread, unlike the AIR runtime, which throws
	 * FREWrongThreadException when an FREObject is used off the thread the extension function was
	 * called on.
	 */
	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(String className, FREObject[] constructorArgs)
			throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FREWrongThreadException {
		FREObject object = new FREObject();
		object.className = className;
		object.constructorArgs = constructorArgs;
		ActionScript.construct(object);
		return object;
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof Number))
			throw new FRETypeMismatchException("not a number: " + this);
		return ((Number) value).intValue();
	}

	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof Number))
			throw new FRETypeMismatchException("not a number: " + this);
		return ((Number) value).doubleValue();
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof Boolean))
			throw new FRETypeMismatchException("not a Boolean: " + this);
		return (Boolean) value;
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof String))
			throw new FRETypeMismatchException("not a String: " + this);
		return (String) value;
	}

	public FREObject getProperty(String name)
			throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FREWrongThreadException {
		return properties.get(name);
	}

	public void setProperty(String name, FREObject value)
			throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FREWrongThreadException {
		properties.put(name, value);
	}

	public FREObject callMethod(String methodName, FREObject[] methodArgs)
			throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FREWrongThreadException {
		try {
			return ActionScript.call(this, methodName, methodArgs);
		} catch (FREASErrorException e) {
			throw e;
		} catch (Exception e) {
			throw new FREASErrorException(e.toString());
		}
	}

	@Override
	public String toString() {
		if (className != null && value != null)
			return className.substring(className.lastIndexOf('.') + 1) + "(" + value + ")";
		if (value instanceof String)
			return "\"" + value + "\"";
		if (className == null && properties.isEmpty())
			return String.valueOf(value);
		StringBuilder text = new StringBuilder(className == null ? "Object" : className).append(" {");
		String separator = "";
		for (Map.Entry<String, FREObject> property : properties.entrySet()) {
			text.append(separator).append(property.getKey()).append(": ").append(property.getValue());
			separator = ", ";
		}
		return text.append("}").toString();
	}
}
