/*
 * Pipeline services that manage a StringOfItems object kept in the pipeline under "stringOfItems",
 * so it can be built once and then changed and read across several calls. create builds it from an
 * optional "config" and "source". addItem, removeItem and removeAll change it in place, and
 * getItem looks up one item by key or index. convertToArray and convertToString turn it back into
 * arrays or a "result" string, and reconfigure applies new settings. Every service except create
 * does nothing when "stringOfItems" is absent, and since the object is changed in place, later
 * calls see each change.
 */
package wia.util.items;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.oblano.amabr.util.StringOfItems;

public final class instance
{
   static final instance _instance = new instance();

   static instance _newInstance() { return new instance(); }

   static instance _cast(Object o) { return (instance)o; }

   public static final void addItem(IData pipeline)
      throws ServiceException
   {
      IDataCursor xPipeline_CUR = pipeline.getCursor();

      // The cast requires the entry to be a StringOfItems, such as the one create stores.
      StringOfItems xSOI = (StringOfItems)IDataUtil.get(xPipeline_CUR, "stringOfItems");

      if (xSOI != null)
      {
         String xValue = IDataUtil.getString(xPipeline_CUR, "value");

         // A missing value adds nothing, even when a key is given.
         if (xValue != null)
         {
            String xKey = IDataUtil.getString(xPipeline_CUR, "key");

            // A null or blank key adds a keyless item, as in the array-based services.
            if (xKey != null && xKey.trim().length() > 0)
               xSOI.set(xKey, xValue);
            else
               xSOI.set(xValue);
         }
      }

      xPipeline_CUR.destroy();
   }

   public static final void convertToArray(IData pipeline)
      throws ServiceException
   {
      IDataCursor xPipeline_CUR = pipeline.getCursor();

      StringOfItems xSOI = (StringOfItems)IDataUtil.get(xPipeline_CUR, "stringOfItems");

      if (xSOI != null)
      {
         // Uses the same layout as parse in direct: keys only when some item has one, with nulls
         // turned into "" so positions line up with values.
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

   public static final void convertToString(IData pipeline)
      throws ServiceException
   {
      IDataCursor xPipeline_CUR = pipeline.getCursor();

      StringOfItems xSOI = (StringOfItems)IDataUtil.get(xPipeline_CUR, "stringOfItems");

      if (xSOI != null)
         IDataUtil.put(xPipeline_CUR, "result", xSOI.toString());

      xPipeline_CUR.destroy();
   }

   public static final void create(IData pipeline)
      throws ServiceException
   {
      IDataCursor xPipeline_CUR = pipeline.getCursor();

      // create always writes a new instance to "stringOfItems", replacing any existing one, even
      // when no source is given.
      StringOfItems xSOI = getNewWorkingInstance(IDataUtil.getIData(xPipeline_CUR, "config"));

      String xSource = IDataUtil.getString(xPipeline_CUR, "source");

      if (xSource != null)
         xSOI.set(xSource);

      IDataUtil.put(xPipeline_CUR, "stringOfItems", xSOI);

      xPipeline_CUR.destroy();
   }

   public static final void getItem(IData pipeline)
      throws ServiceException
   {
      IDataCursor xPipeline_CUR = pipeline.getCursor();

      StringOfItems xSOI = (StringOfItems)IDataUtil.get(xPipeline_CUR, "stringOfItems");

      if (xSOI != null)
      {
         // These defaults stand for a miss: index -1, with no key or value written.
         int xOutIndex = -1;
         String xOutKey = null;
         String xOutValue = null;

         String xKey = IDataUtil.getString(xPipeline_CUR, "key");

         // A non-blank key takes precedence, and "index" is read only when the key is null or
         // blank.
         if (xKey != null && xKey.trim().length() > 0)
         {
            xOutIndex = xSOI.indexOf(xKey);

            // An indexOf result of -1 means not found; on a hit the value is fetched by key and
            // the caller's key is echoed back.
            if (xOutIndex != -1)
            {
               xOutValue = xSOI.valueOf(xKey);
               xOutKey = xKey;
            }
         }
         else
         {
            Integer xIndex = (Integer)IDataUtil.get(xPipeline_CUR, "index");
   
            if (xIndex != null)
            {
               int xFetchIndex = xIndex.intValue();
   
               // Negative indexes are skipped, and a null from valueOf is treated as no item,
               // leaving index at -1 with no key written.
               if (xFetchIndex > -1)
               {
                  xOutValue = xSOI.valueOf(xFetchIndex);

                  if (xOutValue != null)
                  {
                     xOutIndex = xFetchIndex;
                     xOutKey = xSOI.keyOf(xFetchIndex);
                  }
               }
            }
         }

         // Key and value are written only on a hit, so after a miss any "key" or "value" already
         // in the pipeline stays as it was, while "index" is always overwritten.
         if (xOutKey != null)
            IDataUtil.put(xPipeline_CUR, "key", xOutKey);

         if (xOutValue != null)
            IDataUtil.put(xPipeline_CUR, "value", xOutValue);

         IDataUtil.put(xPipeline_CUR, "index", new Integer(xOutIndex));
      }

      xPipeline_CUR.destroy();
   }

   public static final void reconfigure(IData pipeline)
      throws ServiceException
   {
      IDataCursor xPipeline_CUR = pipeline.getCursor();

      StringOfItems xSOI = (StringOfItems)IDataUtil.get(xPipeline_CUR, "stringOfItems");

      // Settings are applied to the existing object, so the pipeline entry stays the same object
      // and only the settings present in config change.
      if (xSOI != null)
         reconfigureInstance(xSOI, IDataUtil.getIData(xPipeline_CUR, "config"));

      xPipeline_CUR.destroy();
   }

   public static final void removeAll(IData pipeline)
      throws ServiceException
   {
      IDataCursor xPipeline_CUR = pipeline.getCursor();

      StringOfItems xSOI = (StringOfItems)IDataUtil.get(xPipeline_CUR, "stringOfItems");

      // The cursor can be released before clearing, because only the object is modified, not the
      // pipeline.
      xPipeline_CUR.destroy();

      if (xSOI != null)
         xSOI.removeAll();
   }

   public static final void removeItem(IData pipeline)
      throws ServiceException
   {
      IDataCursor xPipeline_CUR = pipeline.getCursor();

      StringOfItems xSOI = (StringOfItems)IDataUtil.get(xPipeline_CUR, "stringOfItems");

      if (xSOI != null)
      {
         int xOutIndex = -1;
         String xOutKey = null;

         String xKey = IDataUtil.getString(xPipeline_CUR, "key");

         // Removal by a non-blank key wins over "index"; a missing or negative index removes
         // nothing, and nothing is written back to the pipeline.
         if (xKey != null && xKey.trim().length() > 0)
            xSOI.remove(xKey);
         else
         {
            Integer xIndex = (Integer)IDataUtil.get(xPipeline_CUR, "index");
   
            if (xIndex != null)
            {
               int xFetchIndex = xIndex.intValue();
   
               if (xFetchIndex > -1)
                  xSOI.remove(xFetchIndex);
            }
         }
      }

      xPipeline_CUR.destroy();
   }

   /**
    * Shares reconfigureInstance so that create and reconfigure apply config in the same way.
    */
   private static StringOfItems getNewWorkingInstance(IData config)
   {
      StringOfItems xResult = new StringOfItems();

      return reconfigureInstance(xResult, config);
   }

   /**
    * Overrides only the settings present in config and returns the same object it was given, and a
    * null config leaves it untouched. The Boolean entries must be Boolean objects for the casts. A
    * present valueDelimiters sets both delimiters, passing null for a missing start or end.
    */
   private static StringOfItems reconfigureInstance(StringOfItems soi, IData config)
   {
      if (config != null)
      {
         IDataCursor xConfig_CUR = config.getCursor();

         String xSeparator = IDataUtil.getString(xConfig_CUR, "separator");
         String xKeyValueSeparator = IDataUtil.getString(xConfig_CUR, "keyValueSeparator");
         Boolean xIsDropLastSeparator = (Boolean)IDataUtil.get(xConfig_CUR, "isDropLastSeparator");
         Boolean xCheckDuplicateKeys = (Boolean)IDataUtil.get(xConfig_CUR, "checkDuplicateKeys");
         IData xValueDelimiters = IDataUtil.getIData(xConfig_CUR, "valueDelimiters");

         xConfig_CUR.destroy();

         if (xSeparator != null)
            soi.setItemSeparator(xSeparator);

         if (xKeyValueSeparator != null)
            soi.setKeyValueSeparator(xKeyValueSeparator);

         if (xIsDropLastSeparator != null)
            soi.setDropLastSeparator(xIsDropLastSeparator.booleanValue());

         if (xCheckDuplicateKeys != null)
            soi.setCheckDuplicateKeys(xCheckDuplicateKeys.booleanValue());

         if (xValueDelimiters != null)
         {
            IDataCursor xValueDelimiters_CUR = xValueDelimiters.getCursor();

            soi.setStartDelimiter(IDataUtil.getString(xValueDelimiters_CUR, "start"));
            soi.setEndDelimiter(IDataUtil.getString(xValueDelimiters_CUR, "end"));

            xValueDelimiters_CUR.destroy();
         }
      }

      return soi;
   }
}
