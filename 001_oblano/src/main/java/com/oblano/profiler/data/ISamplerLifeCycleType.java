/*
 * Supplies a sampler life-cycle key and defines two shared key constants.
 */
package com.oblano.profiler.data;

public interface ISamplerLifeCycleType
{
	static final String NOT_APPLIABLE = "NOT_APPLIABLE";

	static final String ADHOC_LEGACY = "ADHOC_LEGACY";

	String getLifeCyleKey();
}
