package com.oblano.profiler.tracer.samplers;

import com.oblano.profiler.data.ISamplerLifeCycleType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.NullArgumentException;

/**
 * A singleton used to register and look-up the known 
 * {@link ISamplerLifeCycleType} objects.
 */
public class SamplerLifeCycleTypeRegistry {
	
	/**
	 * Single shared registry; the map is not synchronized, so concurrent calls to register need
	 * outside locking.
	 */
	public static SamplerLifeCycleTypeRegistry INSTANCE = new SamplerLifeCycleTypeRegistry();
	
	private final Map m_lifeCycleTypesByKey;
	
	private SamplerLifeCycleTypeRegistry() {
		m_lifeCycleTypesByKey = new HashMap();
	}
	
	public ISamplerLifeCycleType getLifeCycleTypeByKey(final String i_lifeCycleKey) {
		return (ISamplerLifeCycleType)m_lifeCycleTypesByKey.get(i_lifeCycleKey);
	}	
	
	/**
	 * Register a {@link ISamplerLifeCycleType} object.
	 * Each type has a distinct key, no duplicates.
	 * @param i_lifeCycleType: Sampler lifecycle type to register.
	 */
	public void register(final ISamplerLifeCycleType i_lifeCycleType) {
		// Rejects a null type, a null key and a duplicate key, so each key maps to exactly one
		// type and the first registration is never overwritten.
		if(i_lifeCycleType == null) {
			throw new NullArgumentException("lifeCycleType");
		}
		final String key = i_lifeCycleType.getLifeCyleKey();
		if(key == null) {
			throw new IllegalArgumentException("lifeCycleType's key can NOT be null");
		}
		// The message carries the clashing key to show which registration came second.
		if(m_lifeCycleTypesByKey.containsKey(key)) {
			throw new IllegalArgumentException(new StringBuffer("A lifeCycleType with that key was already registered (key=\"").append(key).append("\")").toString());
		}
		m_lifeCycleTypesByKey.put(key, i_lifeCycleType);
	}
}
