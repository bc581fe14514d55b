package com.ez.eclient.configuration;

import java.util.List;
import java.util.Map;

/**
 * Configuration tree read by property path: keys joined by '.'.
 */
public interface Configuration {
	/**
	 * @return Null if missing or not a map.
	 */
	Map getMapObject(String path);

	/**
	 * @return Null if missing or not a list.
	 */
	List getListObject(String path);

	/**
	 * @return Null if missing.
	 */
	Object getObject(String path);

	/**
	 * For tree configurations this is a Map, and it is null once closed.
	 */
	Object getRootObject();

	void refresh();

	/**
	 * Closing saves a mutable configuration and drops its tree; do not read it afterwards.
	 */
	void close();
}
