/*
 * Stateless pipeline services that turn string arrays into one delimited string and back. Each
 * call builds a fresh StringOfItems from an optional "config" IData. convertToString reads
 * "values" and optional parallel "keys" and writes "result". parse reads "source" and writes
 * "values", plus "keys" when any item has a key. getPropertyDefaults reports an unconfigured
 * instance's settings under "default", in the same shape that "config" is read, and each service
 * destroys its pipeline cursor before returning, including on the size-mismatch error path.
 */
package wia.util.items;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.oblano.amabr.util.StringOfItems;

public final class direct
{
   static final direct _instance = new direct();

   static direct _newInstance() { return new direct(); }

   static direct _cast(Object o) { return (direct)o; }

   public static final void convertToString(IData pipeline)
      throws ServiceException
   {
      IDataCursor xPipeline_CUR = pipeline.getCursor();

      String[] xValues = IDataUtil.getStringArray(xPipeline_CUR, "values");

      // A missing or empty "values" array leaves the pipeline untouched: no "result" is written,
      // and neither "keys" nor "config" is read.
      if (xValues != null && xValues.length > 0)
      {
         StringOfItems xSOI = 
            getNewWorkingInstance(IDataUtil.getIData(xPipeline_CUR, "config"));

         String[] xKeys = IDataUtil.getStringArray(xPipeline_CUR, "keys");

         // Without keys, every value is added as a keyless item, in array order.
         if (xKeys == null)
         {
            xSOI.set(xValues);
         }
         else
         {
            // Keys pair with values by position, so the lengths must match; the cursor is
            // destroyed here because the throw skips the destroy at the end of the method.
            if (xKeys.length != xValues.length)
            {
               xPipeline_CUR.destroy();
               throw new ServiceException("The 'keys' and 'values' array must be the same size.");
            }

            for (int xIdx = 0; xIdx < xKeys.length; xIdx++)
            {
               // A null, empty or blank key (for example "  ") makes that item keyless, so keyed
               // and keyless items can be mixed in one call; a non-blank key is passed untrimmed.
               if (xKeys[xIdx] != null && xKeys[xIdx].trim().length() > 0)
                  xSOI.set(xKeys[xIdx], xValues[xIdx]);
               else
                  xSOI.set(xValues[xIdx]);
            }
         }

         IDataUtil.put(xPipeline_CUR, "result", xSOI.toString());
      }

      xPipeline_CUR.destroy();
   }

   public static final void getPropertyDefaults(IData pipeline)
      throws ServiceException
   {
      // This instance is never configured, so its getters report the built-in defaults of
      // StringOfItems.
      StringOfItems xAux = new StringOfItems();

      IData xValueDelimiters_IDAT = IDataFactory.create();
      IDataCursor xValueDelimiters_CUR = xValueDelimiters_IDAT.getCursor();
      IDataUtil.put(xValueDelimiters_CUR, "start", xAux.getStartDelimiter());
      IDataUtil.put(xValueDelimiters_CUR, "end", xAux.getEndDelimiter());
      xValueDelimiters_CUR.destroy();

      IData xDefault_IDAT = IDataFactory.create();
      IDataCursor xDefault_CUR = xDefault_IDAT.getCursor();
      IDataUtil.put(xDefault_CUR, "separator", xAux.getItemSeparator());
      // The booleans are boxed because IData holds objects; getNewWorkingInstance casts these same
      // keys back to Boolean.
      IDataUtil.put(xDefault_CUR, "isDropLastSeparator", new Boolean(xAux.getDropLastSeparator()));
      IDataUtil.put(xDefault_CUR, "checkDuplicateKeys", new Boolean(xAux.isCheckDuplicateKeys()));
      IDataUtil.put(xDefault_CUR, "keyValueSeparator", xAux.getKeyValueSeparator());
      // Delimiters are nested exactly as getNewWorkingInstance reads them, so the "default"
      // document can be passed back unchanged as "config".
      IDataUtil.put(xDefault_CUR, "valueDelimiters", xValueDelimiters_IDAT);
      xDefault_CUR.destroy();

      IDataCursor xPipeline_CUR = pipeline.getCursor();
      IDataUtil.put(xPipeline_CUR, "default", xDefault_IDAT);
      xPipeline_CUR.destroy();
   }

   public static final void parse(IData pipeline)
      throws ServiceException
   {
      IDataCursor xPipeline_CUR = pipeline.getCursor();

      String xSource = IDataUtil.getString(xPipeline_CUR, "source");

      // A null source writes nothing, while an empty string still goes through set.
      if (xSource != null)
      {
         StringOfItems xSOI = 
            getNewWorkingInstance(IDataUtil.getIData(xPipeline_CUR, "config"));

         xSOI.set(xSource);

         String[] xKeys = new String[xSOI.count()];
         String[] xValues = new String[xKeys.length];

         boolean xHasKeys = false;

         for (int xIdx = 0; xIdx < xKeys.length; xIdx++)
         {
            xKeys[xIdx] = xSOI.keyOf(xIdx);
            xValues[xIdx] = xSOI.valueOf(xIdx);

            if (xKeys[xIdx] != null)
               xHasKeys = true;
         }

         // Keys are written only when at least one item has one, and null keys become "" so the
         // keys array stays aligned with values; for example, a keyed item "a" followed by a
         // keyless one gives keys ["a", ""].
         if (xHasKeys)
         {
            for (int xIdx = 0; xIdx < xKeys.length; xIdx++)
            {
               if (xKeys[xIdx] == null)
                  xKeys[xIdx] = "";
            }

            IDataUtil.put(xPipeline_CUR, "keys", xKeys);
         }

         IDataUtil.put(xPipeline_CUR, "values", xValues);
      }

      xPipeline_CUR.destroy();
   }

   /**
    * Overrides only the settings present in config, so absent entries keep the instance's defaults
    * and a null config returns a default instance.
    */
   private static StringOfItems getNewWorkingInstance(IData config)
   {
      StringOfItems xResult = new StringOfItems();

      if (config != null)
      {
         IDataCursor xConfig_CUR = config.getCursor();

         String xSeparator = IDataUtil.getString(xConfig_CUR, "separator");
         String xKeyValueSeparator = IDataUtil.getString(xConfig_CUR, "keyValueSeparator");
         // These entries must hold Boolean objects, not strings, or the cast throws
         // ClassCastException.
         Boolean xIsDropLastSeparator = (Boolean)IDataUtil.get(xConfig_CUR, "isDropLastSeparator");
         Boolean xCheckDuplicateKeys = (Boolean)IDataUtil.get(xConfig_CUR, "checkDuplicateKeys");
         IData xValueDelimiters = IDataUtil.getIData(xConfig_CUR, "valueDelimiters");

         xConfig_CUR.destroy();

         if (xSeparator != null)
            xResult.setItemSeparator(xSeparator);

         if (xKeyValueSeparator != null)
            xResult.setKeyValueSeparator(xKeyValueSeparator);

         if (xIsDropLastSeparator != null)
            xResult.setDropLastSeparator(xIsDropLastSeparator.booleanValue());

         if (xCheckDuplicateKeys != null)
            xResult.setCheckDuplicateKeys(xCheckDuplicateKeys.booleanValue());

         if (xValueDelimiters != null)
         {
            IDataCursor xValueDelimiters_CUR = xValueDelimiters.getCursor();

            // When valueDelimiters is present, both delimiters are set, so a missing start or end
            // is passed as null instead of keeping its default.
            xResult.setStartDelimiter(IDataUtil.getString(xValueDelimiters_CUR, "start"));
            xResult.setEndDelimiter(IDataUtil.getString(xValueDelimiters_CUR, "end"));

            xValueDelimiters_CUR.destroy();
         }
      }

      return xResult;
   }
}
