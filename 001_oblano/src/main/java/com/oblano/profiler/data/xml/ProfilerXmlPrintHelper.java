package com.oblano.profiler.data.xml;

import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.data.IInvocationStackFrame;
import com.oblano.profiler.data.IProfiledThreadInfo;
import com.oblano.profiler.data.IProfiledThreadState;
import com.oblano.profiler.data.IProfiledThreadsStateGroup;
import com.oblano.profiler.data.IProfilingDataSample;
import com.oblano.profiler.data.IProfilingInvocationStats;
import com.oblano.profiler.data.IProfilingMetadata;
import com.oblano.profiler.data.ProfiledThreadInvocationEvent;
import com.oblano.profiler.data.ProfilingSamplerId;
import com.oblano.profiler.util.XmlPrinter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Format helper for invocation stats XML marshalling.
 */
public class ProfilerXmlPrintHelper implements XmlConstants {

  private final XmlPrinter m_currentPrinter;

  /**
   * Every print method writes through this printer in call order, so callers must not interleave
   * other output inside an open tag.
   */
  public ProfilerXmlPrintHelper(final XmlPrinter i_target) {
    m_currentPrinter = i_target;
  }

  /**
   * A null group writes nothing. A null thread array still writes an empty running-threads
   * element.
   */
  public void print(final IProfiledThreadsStateGroup threadsStateGroup) throws IOException {
    if (threadsStateGroup != null) {
      m_currentPrinter.openTag("running-threads");
      IProfiledThreadState[] xThreadStateList = threadsStateGroup.getThreadsState();
      if (xThreadStateList != null) {
        for (int i = 0; i < xThreadStateList.length; i++) {
          print(xThreadStateList[i]);
        }
      }
      m_currentPrinter.closeTag("running-threads");
    }
  }

  public void print(final IProfiledThreadState source) throws IOException {
    if (source != null) {
      ProfiledThreadInvocationEvent xLastInvocationEvent = source.getLastInvocationEvent();
      String[][] xLastInvocationEventAttribs;
      // Without a last invocation event the running-thread tag gets no attributes at all, not even
      // thread-name.
      if (xLastInvocationEvent == null) {
        xLastInvocationEventAttribs = null;
      } else {
        long lastEventMillis = xLastInvocationEvent.getEventEarthTimeMillis();
        // Event time is written both as formatted local time and as raw milliseconds, and CPU time
        // is written in nanoseconds.
        xLastInvocationEventAttribs = new String[][] {
            new String[] {
            "thread-name", XmlPrinter.encodedText(source.getThreadName())
        }, new String[] {
            "lastevent-threadcpu-time-ns",
            xLastInvocationEvent.getEventThreadCpuTimeNanos() + ""
        },
            new String[] {
                "lastevent-system-time-ms", lastEventMillis + ""
            }, new String[] {
                "lastevent-system-time", formattedTime(lastEventMillis)
            }
        };
      }
      // The counters block is always written for a thread, even when the root invocation is null
      // and prints nothing.
      m_currentPrinter.openTag("running-thread", xLastInvocationEventAttribs);
      m_currentPrinter.openTag("counters");
      print(source.getRootInvocation());
      m_currentPrinter.closeTag("counters");
      IInvocationStackFrame[] xStackFrames = source.getFrames();
      // The call-stack element is written only when there is at least one frame.
      if ((xStackFrames != null) && (xStackFrames.length > 0)) {
        m_currentPrinter.openTag("call-stack");
        for (int i = 0; i < xStackFrames.length; i++) {
          print(xStackFrames[i]);
        }
        m_currentPrinter.closeTag("call-stack");
      }

      IProfiledThreadInfo xThreadInfo = source.getThreadInfo();
      if (xThreadInfo != null) {
        final String trueValue = "true";

        // Optional attributes are collected in a Vector so that flags that are false or absent are
        // simply not emitted. The list is then turned into the String[][] that the printer
        // expects.
        Vector xAttr = new Vector();
        xAttr.add(new String[] {
            "thread-id", xThreadInfo.getThreadId() + ""
        });
        xAttr.add(new String[] {
            "state-text", XmlPrinter.encodedText(xThreadInfo.getThreadStateText())
        });
        if (xThreadInfo.isSuspended()) {
          xAttr.add(new String[] {
              "is-suspended", trueValue
          });
        }
        // A lock owner id of -1 means no owner. Lock name, owner name and deadlock flag are
        // reported only when an owner exists.
        if (xThreadInfo.getLockOwnerId() != -1L) {
          xAttr.add(new String[] {
              "lock-owner-id", xThreadInfo.getLockOwnerId() + ""
          });
          if (xThreadInfo.getLockName() != null) {
            xAttr.add(new String[] {
                "lock-name", XmlPrinter.encodedText(xThreadInfo.getLockName())
            });
          }
          if (xThreadInfo.getLockOwnerName() != null) {
            xAttr.add(new String[] {
                "lock-owner-name", XmlPrinter.encodedText(xThreadInfo.getLockOwnerName())
            });
          }
          if (xThreadInfo.isDeadlocked()) {
            xAttr.add(new String[] {
                "is-deadlocked", trueValue
            });
          }
        }
        m_currentPrinter.openTag("thread-info", (String[][]) xAttr.toArray(new String[][] {}));

        StackTraceElement[] xTraceElements = xThreadInfo.getStackTrace();
        // Only a null trace is skipped. An empty array still writes an empty java-stack-trace
        // element, unlike call-stack above, which is omitted when it has no frames.
        if (xTraceElements != null) {
          m_currentPrinter.openTag("java-stack-trace");
          for (int xIdx = 0; xIdx < xTraceElements.length; xIdx++) {
            xAttr = new Vector();
            xAttr.add(new String[] {
                "class-name", XmlPrinter.encodedText(xTraceElements[xIdx].getClassName())
            });
            xAttr.add(new String[] {
                "method-name", XmlPrinter.encodedText(xTraceElements[xIdx].getMethodName())
            });
            // A negative line number means the line is unknown, or the method is native, so the
            // attribute is left out.
            if (xTraceElements[xIdx].getLineNumber() > -1) {
              xAttr.add(new String[] {
                  "line-number", xTraceElements[xIdx].getLineNumber() + ""
              });
            }
            if (xTraceElements[xIdx].isNativeMethod()) {
              xAttr.add(new String[] {
                  "is-native-method", trueValue
              });
            }
            if (xTraceElements[xIdx].getFileName() != null) {
              xAttr.add(new String[] {
                  "file-name", XmlPrinter.encodedText(xTraceElements[xIdx].getFileName())
              });
            }
            m_currentPrinter.putElement("stack-element", (String[][]) xAttr.toArray(new String[][] {}));
          }
          m_currentPrinter.closeTag("java-stack-trace");
        }

        m_currentPrinter.closeTag("thread-info");
      }

      m_currentPrinter.closeTag("running-thread");
    }
  }

  /**
   * Unlike the other print methods, this one has no null check. The frame and its invocation node
   * must be non-null. Appending "" turns a null service name into the text "null" rather than
   * failing.
   */
  public void print(final IInvocationStackFrame source) throws IOException {
    long xBeginTimeMillis = source.getBeginEarthTimeMillis();
    m_currentPrinter.putElement("frame", new String[][] {
        new String[] {
            "service", XmlPrinter.encodedText(source.getInvocationNode().getServiceName() + "")
        },
        new String[] {
            "begin-system-time", formattedTime(xBeginTimeMillis)
        }, new String[] {
            "begin-system-time-ms", xBeginTimeMillis + ""
        }, new String[] {
            "begin-threadcpu-time-ns", source.getBeginThreadCpuTimeNanos() + ""
        }
    });
  }

  /**
   * The metadata and both sampling times must be non-null, because formatting or reading a null
   * Date throws. The life-cycle key fills sampler-lifecycle and the sampler name sampler-name. A
   * missing sampler id gives empty strings.
   */
  public void print(final IProfilingDataSample source) throws IOException {
    SimpleDateFormat xTimeFmt = getTimeFormat();
    IProfilingMetadata xMetaData = source.getMetadata();
    ProfilingSamplerId xSamplerId = xMetaData.getSamplerId();
    Date xSampleBeginTime = xMetaData.getSamplingBeginTime();
    Date xSampleEndTime = xMetaData.getSamplingEndTime();
    String xSamplerName;
    String xSamplerLifecycleKey;
    if (xSamplerId != null) {
      xSamplerName = xSamplerId.getName();
      xSamplerLifecycleKey = xSamplerId.getLifeCycleKey();
    } else {
      xSamplerName = null;
      xSamplerLifecycleKey = null;
    }
    m_currentPrinter.openTag("service-counters", new String[][] {
        new String[] {
            "version", "1.1"
        },
        new String[] {
            "sample-key", new StringBuffer().append(XmlPrinter.encodedText(xMetaData.getId())).toString()
        },
        new String[] {
            "server-name", new StringBuffer().append(XmlPrinter.encodedText(xMetaData.getServerName())).toString()
        },
        new String[] {
            "sampler-lifecycle", new StringBuffer().append(
                XmlPrinter.encodedText(StrTool.nullAsEmpty(xSamplerLifecycleKey))).toString()
        },
        new String[] {
            "sampler-name", new StringBuffer().append(XmlPrinter.encodedText(StrTool.nullAsEmpty(xSamplerName))).toString()
        },
        new String[] {
            "sample-max-thread-count", new StringBuffer().append(xMetaData.getThreadMaxCount()).toString()
        },
        new String[] {
            "sample-begin-time", xTimeFmt.format(xSampleBeginTime)
        }, new String[] {
            "sample-end-time", xTimeFmt.format(xSampleEndTime)
        }, new String[] {
            "sample-begin-time-ms", new StringBuffer().append(xSampleBeginTime.getTime()).toString()
        }, new String[] {
            "sample-end-time-ms", new StringBuffer().append(xSampleEndTime.getTime()).toString()
        }
    });

    // The body order is fixed: invocation counters first, then running threads, then the closing
    // tag.
    print(source.getInvocationStats());
    print(source.getRunningServicesState());

    m_currentPrinter.newLine();

    m_currentPrinter.closeTag("service-counters");
  }

  public void print(final IInvocationNode source) throws IOException {
    if (source != null) {
      long xCallCount = source.getInvocationCount();
      int xAggregatedCount = source.getAggregatedCount();
      String xCallingServiceName = null;

      // only root invocations carry the calling service
      if (source.getParent() == null) {
        xCallingServiceName = XmlPrinter.encodedText(source.getCallingServiceName());
      }

      String[][] xAttribs4Always = new String[][] {
          new String[] {
              "service", XmlPrinter.encodedText(source.getServiceName())
          },
          new String[] {
              "calling-service", xCallingServiceName
          }, new String[] {
              "call-count", xCallCount + ""
          }, new String[] {
              "exception-count", source.getExceptionCount() + ""
          }, new String[] {
              "elapsed-ms", source.getTotalElapsedTimeMillis() + ""
          }, new String[] {
              "cpu-ns", source.getTotalConsumedCpuTimeNanos() + ""
          }
      };

      String[][] xAttribs4CallsCompleted;

      // Min and max attributes are written only once at least one call is counted, because with
      // zero calls there is no completed call to take a minimum or maximum from.
      if (xCallCount > 0L) {
        xAttribs4CallsCompleted = new String[][] {
            new String[] {
                "min-elapsed-ms", source.getMinElapsedTimeMillis() + ""
            }, new String[] {
                "min-cpu-ns", source.getMinConsumedCpuTimeNanos() + ""
            }, new String[] {
                "max-elapsed-ms", source.getMaxElapsedTimeMillis() + ""
            }, new String[] {
                "max-cpu-ns", source.getMaxConsumedCpuTimeNanos() + ""
            }
        };
      } else {
        xAttribs4CallsCompleted = new String[0][];
      }

      String[][] xAttribs4Licensed;

      // Nodes that merged more than one invocation are flagged "unlicensed" and carry their
      // aggregated count. A count of 0 or 1 adds neither attribute.
      if (xAggregatedCount > 1) {
        xAttribs4Licensed = new String[][] {
            new String[] {
                "aggregated-count", xAggregatedCount + ""
            }, new String[] {
                "unlicensed", "true"
            }
        };
      } else {
        xAttribs4Licensed = new String[0][];
      }

      // The attribute arrays are concatenated in a fixed order: the always-present ones, then
      // min/max, then licensing. For example, 6 + 4 + 2 gives 12 entries when there are calls and
      // aggregation, and 6 + 0 + 0 gives 6 for a node with no calls.
      String[][] xAttribs = new String[xAttribs4Always.length +
          xAttribs4CallsCompleted.length + xAttribs4Licensed.length][];

      System.arraycopy(xAttribs4Always, 0, xAttribs, 0, xAttribs4Always.length);
      if (xAttribs4CallsCompleted.length > 0) {
        System.arraycopy(xAttribs4CallsCompleted, 0, xAttribs,
            xAttribs4Always.length, xAttribs4CallsCompleted.length);
      }
      if (xAttribs4Licensed.length > 0) {
        System.arraycopy(xAttribs4Licensed, 0, xAttribs,
            xAttribs4Always.length + xAttribs4CallsCompleted.length, xAttribs4Licensed.length);
      }

      // Leaf nodes are written as a single self-contained element. Nodes with children get an open
      // tag, a nested child-invocations block printed recursively, and a close tag.
      IInvocationNode[] xChildNodes = source.getChildNodes();
      if ((xChildNodes != null) && (xChildNodes.length > 0)) {
        m_currentPrinter.openTag("invocation", xAttribs);
        int xChildCount = xChildNodes.length;
        if (xChildCount > 0) {
          m_currentPrinter.newLine();
          m_currentPrinter.openTag("child-invocations");
          for (int i = 0; i < xChildCount; i++) {
            m_currentPrinter.newLine();
            print(xChildNodes[i]);
          }
          m_currentPrinter.newLine();
          m_currentPrinter.closeTag("child-invocations");
        }
        m_currentPrinter.newLine();
        m_currentPrinter.closeTag("invocation");
      } else {
        m_currentPrinter.putElement("invocation", xAttribs);
      }
    }
  }

  /**
   * A new SimpleDateFormat is built on every call because SimpleDateFormat instances are not
   * thread-safe, so one shared instance could garble output from concurrent writers. The pattern
   * uses the JVM default time zone. For example, 0 ms prints as "1970-01-01 00:00:00.000" only
   * under UTC.
   */
  private final static SimpleDateFormat getTimeFormat() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  }

  private final static String formattedTime(long timeMillis) {
    return getTimeFormat().format(new Date(timeMillis));
  }

  /**
   * Each root invocation starts on a new line. A null stats object or a null root array writes
   * nothing.
   */
  private void print(IProfilingInvocationStats i_invocationStats) throws IOException {
    if (i_invocationStats != null) {
      IInvocationNode[] rootInvocations = i_invocationStats.getRootInvocations();
      if (rootInvocations != null) {
        for (int i = 0; i < rootInvocations.length; i++) {
          m_currentPrinter.newLine();
          print(rootInvocations[i]);
        }
      }
    }
  }

}
