/*
 * Static access to Commons Logging loggers; the private constructor keeps the class from being
 * instantiated.
 */
package com.oblano.profiler.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands out the profiler's loggers.
 */
public class LogTool
{
    private LogTool()
    {
    }

    public static Log getLog(Class i_class)
    {
        return LogFactory.getLog(i_class);
    }
}
