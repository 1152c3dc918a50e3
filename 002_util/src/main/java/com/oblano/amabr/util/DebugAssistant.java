package com.oblano.amabr.util;

/**
 * Interface used to simplified <i>trigger execution</i> of Debug methods.
 * @see Debug#execute(DebugAssistant)
 * @see com.oblano.amabr.util.Debug
 */
public interface DebugAssistant
{
  /**
   * Builds the text to be printed by the debugging system.
   * @return the debug output, the contents of a localized inner debug dump
   *         method
   * @see com.oblano.amabr.util.Debug#execute(DebugAssistant)
   * @see com.oblano.amabr.util.Debug#execute(DebugAssistant, String)
   */
   String debugOutput(String section);
}
