/*
 * Stand-in for ksoap2-android (org.ksoap2), which no package registry here serves.
 * Written from the app's callers: only the members they use, plus the getters the transport needs.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** An XML element: namespace, name and its child elements as named properties in order. */
public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/**
	 * Only lookup by index exists here; ksoap2 also looks properties up by name.
	 */
	public Object getProperty(int index) {
		return values.get(index);
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	public int getPropertyCount() {
		return values.size();
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}
}
