/*
 * Serializes profiling data to XML through one XmlPrinter: a data sample's metadata becomes the
 * attributes of a service-counters element, inside which its root invocation trees are printed
 * recursively, followed by the running-threads group. Each thread in that group is written with
 * its counters tree, its call-stack frames and its thread info with Java stack trace. Each method
 * closes every tag it opens before returning, so the XML nesting follows the call nesting of the
 * print overloads. Times are written twice, as epoch milliseconds and as text formatted with
 * XML_TIMEFORMAT_PATTERN.
 */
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

  /**
   * Single output sink shared by all print overloads; the order of calls on it fixes the element
   * order and nesting of the document.
   */
  private final XmlPrinter m_currentPrinter;

  public ProfilerXmlPrintHelper(final XmlPrinter i_target) {
    m_currentPrinter = i_target;
  }

  /**
   * A null group writes nothing, while a null thread-state array still gives an empty
   * running-threads element.
   */
  public void print(final IProfiledThreadsStateGroup threadsStateGroup) throws IOException {
    if (threadsStateGroup != null) {
      m_currentPrinter.openTag(XML_RUNNING_THREADS);
      IProfiledThreadState[] xThreadStateList = threadsStateGroup.getThreadsState();
      if (xThreadStateList != null) {
        for (int i = 0; i < xThreadStateList.length; i++) {
          print(xThreadStateList[i]);
        }
      }
      m_currentPrinter.closeTag(XML_RUNNING_THREADS);
    }
  }

  /**
   * A null state writes nothing. Without a last invocation event the attribute array is null, so
   * the thread name is not written either, since it only travels in that array.
   */
  public void print(final IProfiledThreadState source) throws IOException {
    if (source != null) {
      ProfiledThreadInvocationEvent xLastInvocationEvent = source.getLastInvocationEvent();
      String[][] xLastInvocationEventAttribs;
      if (xLastInvocationEvent == null) {
        xLastInvocationEventAttribs = null;
      } else {
        // Read once so the millisecond and text attributes describe the same instant.
        long lastEventMillis = xLastInvocationEvent.getEventEarthTimeMillis();
        xLastInvocationEventAttribs = new String[][] {
            new String[] {
            XML_THREAD_NAME, XmlPrinter.encodedText(source.getThreadName())
        }, new String[] {
            XML_LASTEVENT_THREADCPU_TIME_NS,
            xLastInvocationEvent.getEventThreadCpuTimeNanos() + ""
        },
            new String[] {
                XML_LASTEVENT_SYSTEM_TIME_MS, lastEventMillis + ""
            }, new String[] {
                XML_LASTEVENT_SYSTEM_TIME_TXT, formattedTime(lastEventMillis)
            }
        };
      }
      // Children of the running-thread element come in a fixed order: counters, then call stack,
      // then thread info.
      m_currentPrinter.openTag(XML_RUNNING_THREAD, xLastInvocationEventAttribs);
      m_currentPrinter.openTag(XML_THREAD_COUNTERS);
      // A null root invocation is skipped by the node overload, leaving the counters element
      // empty.
      print(source.getRootInvocation());
      m_currentPrinter.closeTag(XML_THREAD_COUNTERS);
      IInvocationStackFrame[] xStackFrames = source.getFrames();
      // The call-stack element is written only when there is at least one frame; null and empty
      // arrays both omit it.
      if ((xStackFrames != null) && (xStackFrames.length > 0)) {
        m_currentPrinter.openTag(XML_THREAD_CALL_STACK);
        for (int i = 0; i < xStackFrames.length; i++) {
          print(xStackFrames[i]);
        }
        m_currentPrinter.closeTag(XML_THREAD_CALL_STACK);
      }

      IProfiledThreadInfo xThreadInfo = source.getThreadInfo();
      if (xThreadInfo != null) {
        final String trueValue = "true";

        // The attribute count varies with the thread info, so pairs are collected here and turned
        // into a String[][] when the tag is opened.
        Vector xAttr = new Vector();
        xAttr.add(new String[] {
            XML_THI_ID, xThreadInfo.getThreadId() + ""
        });
        xAttr.add(new String[] {
            XML_THI_STATE, XmlPrinter.encodedText(xThreadInfo.getThreadStateText())
        });
        if (xThreadInfo.isSuspended()) {
          xAttr.add(new String[] {
              XML_THI_SUSPENDED, trueValue
          });
        }
        // An owner id of -1 means no lock owner. Lock name, owner name and the deadlock flag are
        // written only when an owner exists, so a lock name with owner id -1 is dropped.
        if (xThreadInfo.getLockOwnerId() != -1L) {
          xAttr.add(new String[] {
              XML_THI_LOCK_OWNER_ID, xThreadInfo.getLockOwnerId() + ""
          });
          if (xThreadInfo.getLockName() != null) {
            xAttr.add(new String[] {
                XML_THI_LOCK_NAME, XmlPrinter.encodedText(xThreadInfo.getLockName())
            });
          }
          if (xThreadInfo.getLockOwnerName() != null) {
            xAttr.add(new String[] {
                XML_THI_LOCK_OWNER_NAME, XmlPrinter.encodedText(xThreadInfo.getLockOwnerName())
            });
          }
          if (xThreadInfo.isDeadlocked()) {
            xAttr.add(new String[] {
                XML_THI_DEADLOCKED, trueValue
            });
          }
        }
        m_currentPrinter.openTag(XML_THREAD_INFO, (String[][]) xAttr.toArray(new String[][] {}));

        // Only a null trace omits the element; an empty array still writes an empty stack-trace
        // element.
        StackTraceElement[] xTraceElements = xThreadInfo.getStackTrace();
        if (xTraceElements != null) {
          m_currentPrinter.openTag(XML_THREAD_JAVA_STACK_TRACE);
          for (int xIdx = 0; xIdx < xTraceElements.length; xIdx++) {
            // A fresh vector per trace element keeps attributes from piling up across elements.
            xAttr = new Vector();
            xAttr.add(new String[] {
                XML_TJST_CLASS_NAME, XmlPrinter.encodedText(xTraceElements[xIdx].getClassName())
            });
            xAttr.add(new String[] {
                XML_TJST_METHOD_NAME, XmlPrinter.encodedText(xTraceElements[xIdx].getMethodName())
            });
            // StackTraceElement reports negative line numbers when the line is unknown or the
            // method is native, so only values of 0 or more are written.
            if (xTraceElements[xIdx].getLineNumber() > -1) {
              xAttr.add(new String[] {
                  XML_TJST_LINE_NUMBER, xTraceElements[xIdx].getLineNumber() + ""
              });
            }
            if (xTraceElements[xIdx].isNativeMethod()) {
              xAttr.add(new String[] {
                  XML_TJST_IS_NATIVE_METHOD, trueValue
              });
            }
            if (xTraceElements[xIdx].getFileName() != null) {
              xAttr.add(new String[] {
                  XML_TJST_SOURCE_FILE_NAME, XmlPrinter.encodedText(xTraceElements[xIdx].getFileName())
              });
            }
            // Each trace element is a leaf with no children, hence putElement rather than an
            // open/close pair.
            m_currentPrinter.putElement(XML_TJST_ELEMENT, (String[][]) xAttr.toArray(new String[][] {}));
          }
          m_currentPrinter.closeTag(XML_THREAD_JAVA_STACK_TRACE);
        }

        m_currentPrinter.closeTag(XML_THREAD_INFO);
      }

      m_currentPrinter.closeTag(XML_RUNNING_THREAD);
    }
  }

  /**
   * The frame and its invocation node must be non-null, as no null check is made here.
   * Concatenating with "" turns a null service name into the text "null" before encoding.
   */
  public void print(final IInvocationStackFrame source) throws IOException {
    long xBeginTimeMillis = source.getBeginEarthTimeMillis();
    m_currentPrinter.putElement(XML_THREAD_CALL_STACK_FRAME, new String[][] {
        new String[] {
            XML_SERVICE, XmlPrinter.encodedText(source.getInvocationNode().getServiceName() + "")
        },
        new String[] {
            XML_BEGIN_SYSTEM_TIME_TXT, formattedTime(xBeginTimeMillis)
        }, new String[] {
            XML_BEGIN_SYSTEM_TIME_MS, xBeginTimeMillis + ""
        }, new String[] {
            XML_BEGIN_THREADCPU_TIME_NS, source.getBeginThreadCpuTimeNanos() + ""
        }
    });
  }

  /**
   * The metadata and both sampling times must be non-null, because formatting or reading a null
   * Date throws. The life-cycle key fills sampler-lifecycle and the sampler name sampler-name. A
   * missing sampler id gives empty strings.
   */
  public void print(final IProfilingDataSample source) throws IOException {
    // One formatter serves both sampling times of this call.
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
    // The tag stays open while stats and thread states are printed, so both nest inside the
    // service-counters element.
    m_currentPrinter.openTag(XML_SERVICE_COUNTERS, new String[][] {
        new String[] {
            STRUCT_VERSION, "1.1"
        },
        new String[] {
            META_SAMPLE_KEY, XmlPrinter.encodedText(xMetaData.getId()) + ""
        },
        new String[] {
            META_SERVER_NAME, XmlPrinter.encodedText(xMetaData.getServerName()) + ""
        },
        new String[] {
            SAMPLER_LIFECYCLE, XmlPrinter.encodedText(StrTool.nullAsEmpty(xSamplerLifecycleKey))
        },
        new String[] {
            SAMPLER_NAME, XmlPrinter.encodedText(StrTool.nullAsEmpty(xSamplerName))
        },
        new String[] {
            META_MAX_THREAD_COUNT, xMetaData.getThreadMaxCount() + ""
        },
        new String[] {
            META_BEGIN_TIME_TXT, xTimeFmt.format(xSampleBeginTime)
        }, new String[] {
            META_END_TIME_TXT, xTimeFmt.format(xSampleEndTime)
        }, new String[] {
            META_BEGIN_TIME_MS, xSampleBeginTime.getTime() + ""
        }, new String[] {
            META_END_TIME_MS, xSampleEndTime.getTime() + ""
        }
    });

    // Invocation trees come before the running threads in the output.
    print(source.getInvocationStats());
    print(source.getRunningServicesState());

    m_currentPrinter.newLine();

    m_currentPrinter.closeTag(XML_SERVICE_COUNTERS);
  }

  /**
   * Writes one node's counters as attributes and recurses into its children, so the output depth
   * equals the tree depth.
   */
  public void print(final IInvocationNode source) throws IOException {
    if (source != null) {
      long xCallCount = source.getInvocationCount();
      int xAggregatedCount = source.getAggregatedCount();
      String xCallingServiceName = null;

      // only root invocations carry the calling service
      if (source.getParent() == null) {
        xCallingServiceName = XmlPrinter.encodedText(source.getCallingServiceName());
      }

      // These six attributes are always present; for non-root nodes the calling-service value
      // stays null.
      String[][] xAttribs4Always = new String[][] {
          new String[] {
              XML_SERVICE, XmlPrinter.encodedText(source.getServiceName())
          },
          new String[] {
              XML_CALLINGSERVICE, xCallingServiceName
          }, new String[] {
              XML_CALL_COUNT, xCallCount + ""
          }, new String[] {
              XML_EXCEPTION_COUNT, source.getExceptionCount() + ""
          }, new String[] {
              XML_ELAPSED_MS, source.getTotalElapsedTimeMillis() + ""
          }, new String[] {
              XML_CPU_NS, source.getTotalConsumedCpuTimeNanos() + ""
          }
      };

      String[][] xAttribs4CallsCompleted;

      // Min and max values are added only after at least one call; with a call count of 0 the node
      // carries just the six attributes above.
      if (xCallCount > 0L) {
        xAttribs4CallsCompleted = new String[][] {
            new String[] {
                XML_MIN_ELAPSED_MS, source.getMinElapsedTimeMillis() + ""
            }, new String[] {
                XML_MIN_CPU_NS, source.getMinConsumedCpuTimeNanos() + ""
            }, new String[] {
                XML_MAX_ELAPSED_MS, source.getMaxElapsedTimeMillis() + ""
            }, new String[] {
                XML_MAX_CPU_NS, source.getMaxConsumedCpuTimeNanos() + ""
            }
        };
      } else {
        xAttribs4CallsCompleted = new String[0][];
      }

      String[][] xAttribs4Licensed;

      // An aggregated count above 1 adds the count and an unlicensed flag of "true". With 5 calls
      // and an aggregated count of 3, the node gets 6 + 4 + 2 = 12 attributes.
      if (xAggregatedCount > 1) {
        xAttribs4Licensed = new String[][] {
            new String[] {
                XML_AGGREGATED_COUNT, xAggregatedCount + ""
            }, new String[] {
                XML_UNLICENSED, "true"
            }
        };
      } else {
        xAttribs4Licensed = new String[0][];
      }

      // The three groups are concatenated in fixed order: always, calls completed, licensing.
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

      // A node with children opens and closes an invocation element around a child-invocations
      // wrapper; a node without children becomes a single leaf element with the same attributes.
      IInvocationNode[] xChildNodes = source.getChildNodes();
      if ((xChildNodes != null) && (xChildNodes.length > 0)) {
        m_currentPrinter.openTag(XML_INVOCATION, xAttribs);
        int xChildCount = xChildNodes.length;
        if (xChildCount > 0) {
          m_currentPrinter.newLine();
          m_currentPrinter.openTag(XML_CHILD_INVOCATIONS);
          for (int i = 0; i < xChildCount; i++) {
            m_currentPrinter.newLine();
            print(xChildNodes[i]);
          }
          m_currentPrinter.newLine();
          m_currentPrinter.closeTag(XML_CHILD_INVOCATIONS);
        }
        m_currentPrinter.newLine();
        m_currentPrinter.closeTag(XML_INVOCATION);
      } else {
        m_currentPrinter.putElement(XML_INVOCATION, xAttribs);
      }
    }
  }

  /**
   * A new formatter on every call, so no formatter instance is shared between calls or threads.
   */
  private final static SimpleDateFormat getTimeFormat() {
    return new SimpleDateFormat(XML_TIMEFORMAT_PATTERN);
  }

  private final static String formattedTime(long timeMillis) {
    return getTimeFormat().format(new Date(timeMillis));
  }

  /**
   * Writes each root invocation tree after a line break; null stats or a null root array write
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
