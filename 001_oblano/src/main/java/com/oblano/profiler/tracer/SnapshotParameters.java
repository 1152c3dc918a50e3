/*
 * Holds four snapshot flags, all false by default. They can be set through plain setters or
 * through with methods that return this, so the calls can be chained. The stack-trace flag reads
 * as true only when the thread-dump flag is also set, and toString reports that combined value.
 */
package com.oblano.profiler.tracer;

/**
 * A data holder for the Profiler's snapshot operation parameters.
 */
public class SnapshotParameters
{
  private boolean mphServiceCountersIncluded = false;

  public void setServiceCountersIncluded (boolean newValue) { mphServiceCountersIncluded = newValue; }
  public boolean isServiceCountersIncluded () { return mphServiceCountersIncluded; }

  
  private boolean mphServiceCountersReset = false;

  public void setServiceCountersReset (boolean newValue) { mphServiceCountersReset = newValue; }
  public boolean isServiceCountersReset () { return mphServiceCountersReset; }
  
  
  private boolean mphThreadDumpIncluded = false;

  public void setThreadDumpIncluded (boolean newValue) { mphThreadDumpIncluded = newValue; }
  public boolean isThreadDumpIncluded () { return mphThreadDumpIncluded; }


  private boolean mphJavaStackTraceIncluded = false;

  public void setJavaStackTraceIncluded (boolean newValue) { mphJavaStackTraceIncluded = newValue; }
  
  /**
   * Reads true only together with the thread-dump flag, so setting this flag alone leaves the
   * reading false.
   */
  public boolean isJavaStackTraceIncluded () { return mphThreadDumpIncluded && mphJavaStackTraceIncluded; }
  

  /**
   * Chainable: new
   * SnapshotParameters().withThreadDumpIncluded(true).withJavaStackTraceIncluded(true) sets both
   * flags on the same instance.
   */
  public SnapshotParameters withServiceCountersIncluded (boolean newValue) 
  {
    mphServiceCountersIncluded = newValue;
    
    return this;
  }

  public SnapshotParameters withServiceCountersReset (boolean newValue) 
  {
    mphServiceCountersReset = newValue;
    
    return this;
  }

  public SnapshotParameters withThreadDumpIncluded (boolean newValue) 
  {
    mphThreadDumpIncluded = newValue;
    
    return this;
  }


  public SnapshotParameters withJavaStackTraceIncluded (boolean newValue) 
  {
    mphJavaStackTraceIncluded = newValue;
    
    return this;
  }
  

  /**
   * Writes the class name and "={", then one [name=value] pair per flag, then "}". For example:
   * ...SnapshotParameters={[isServiceCountersIncluded=false][isServiceCountersReset=false][isThreadDumpIncluded=true][isJavaStackTraceIncluded=false]}.
   */
  public String toString ()
  {
    StringBuffer xBuffer = new StringBuffer (getClass ().getName ()).append ("={");
    
    xBuffer.append (toStringProp ("isServiceCountersIncluded", ""+isServiceCountersIncluded ()));
    
    xBuffer.append (toStringProp ("isServiceCountersReset", ""+isServiceCountersReset ()));
    
    xBuffer.append (toStringProp ("isThreadDumpIncluded", ""+isThreadDumpIncluded ()));
    
    xBuffer.append (toStringProp ("isJavaStackTraceIncluded", ""+isJavaStackTraceIncluded ()));
    
    xBuffer.append ('}');

    return xBuffer.toString ();
  }


  private static String toStringProp (String name, String value)
  {
    StringBuffer xBuffer = new StringBuffer ().append ('[');
    
    xBuffer.append (name).append ('=').append (value);
    
    xBuffer.append (']');
    
    return xBuffer.toString ();
  }

}
