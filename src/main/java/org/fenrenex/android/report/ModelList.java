package org.fenrenex.android.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.fenrenex.android.MarketConfig;
import org.fenrenex.game.model.GameModel;

/**
 * A list of models that keeps only the last models in memory in *compressed* form. Size is about 2MByte total.
 */
public class ModelList
{
   private int memory;

   private final static int LIMIT = 2 * 1024 * 1024;

   private final List<byte[]> serializedModels = new ArrayList<byte[]>();

   // model is null for models that have not been decompressed yet (lazy instantiating models)
   private final List<GameModel> models = new ArrayList<GameModel>();

   public void add(GameModel gameModel)
   {
      try
      {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         GZIPOutputStream gzip = new GZIPOutputStream(baos);
         ObjectOutputStream oos = new ObjectOutputStream(gzip);
         oos.writeObject(gameModel);
         oos.close();
         byte[] data = baos.toByteArray();
         serializedModels.add(data);

         // we keep the models list in sync, with null elements
         memory += data.length;
         models.add(null);

         // Dropping from index 0 keeps the two lists in step. The newest model is always kept,
         // even if it is larger than LIMIT on its own.
         while (memory > LIMIT)
         {
            models.remove(0);
            byte[] oldData = serializedModels.remove(0);
            // an inflated entry has no bytes left and is no longer counted
            if (oldData != null)
               memory -= oldData.length;
         }
      }
      catch (IOException exc)
      {
         System.err.println("Could not capture model: " + exc.getMessage());
      }
   }

   public void clear()
   {
      if (MarketConfig.hasBilling() || MarketConfig.isTestBuild())
      {
         System.err.println("TOTAL MEMORY IN MODEL LIST: " + memory);
      }
      models.clear();
      serializedModels.clear();
      memory = 0;
   }

   public int size()
   {
      return models.size();
   }

   public boolean isEmpty()
   {
      return size() == 0;
   }

   public GameModel get(int index)
   {
      GameModel result = models.get(index);
      if (result == null)
      {
         // we have to instantiate this model now
         try
         {
            byte[] bytes = serializedModels.get(index);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            GZIPInputStream gzipInputStream = new GZIPInputStream(bais);
            ObjectInputStream ois = new ObjectInputStream(gzipInputStream);
            result = (GameModel) ois.readObject();
            // After inflating, the compressed bytes are released and no longer counted.
            models.set(index, result);
            // release the serialized form
            serializedModels.set(index, null);
            memory -= bytes.length;
         }
         catch (IOException exc)
         {
            // A model that cannot be read back is treated as fatal and is not removed from the
            // list.
            throw new RuntimeException(exc);
         }
         catch (ClassNotFoundException exc)
         {
            // unexpected error, no recovery
            throw new RuntimeException(exc);
         }
      }
      return result;
   }

   @Override
   public String toString()
   {
      return "ModelList[count=" + serializedModels.size() + ", memory=" + memory + "]";
   }

}
