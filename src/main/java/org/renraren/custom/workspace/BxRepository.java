/*
 * Base for a workspace's keyed stores: a string-keyed map with put, get, remove and listing calls.
 * Each subclass must create the map in its constructor, since every method here uses it without a
 * null check.
 */
package org.renraren.custom.workspace;

import java.util.HashMap;
import java.util.Set;

import org.red5.server.adapter.ApplicationAdapter;

public abstract class BxRepository {
	protected HashMap<String, Object> repository;

	public void put(String sKey, Object oValue) {
		repository.put(sKey, oValue);
	}

	public Object get(String sKey) {
		return repository.get(sKey);
	}

	public void remove(String sKey) {
		repository.remove(sKey);
	}

	public boolean exists(String sKey) {
		return repository.containsKey(sKey);
	}

	public void removeAll() {
		repository.clear();
	}

	public int getSize() {
		return repository.size();
	}

	public Set<String> getKeys() {
		// This is the map's live key set, so removing entries while iterating it fails.
		return repository.keySet();
	}

	public abstract HashMap toArray();

	protected abstract void serializeObject(ApplicationAdapter oApplication, String sDstFileName);
}
