/*
 * Identity, server, time window and thread cap of a profiling sample. UNKNOWN_SERVER is the name
 * used when no real server name is given.
 */
package com.oblano.profiler.data;

import java.util.Date;

public interface IProfilingMetadata
{
	public static final String UNKNOWN_SERVER = "UNKNOWN";

	String getId();

	String getName();

	Date getSamplingBeginTime();

	long getSamplingBeginTimeMillis();

	Date getSamplingEndTime();

	long getSamplingEndTimeMillis();

	String getServerName();

	ProfilingSamplerId getSamplerId();

	int getThreadMaxCount();
}
