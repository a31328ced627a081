/*
 * Handles uncaught exceptions by serializing a crash report into private app storage and then
 * passing the exception on to the handler that was the default when this object was built. A
 * report holds a JSON description (account name, app and device data, stack trace), a screenshot,
 * a game seed, the game model, the recorded moves and gzipped logs. writeReport stores these parts
 * and submitStoredReport reads them back in the same order. Upload runs on a new thread, and the
 * file is deleted only when the server returns a positive id, so unsent files stay on disk for
 * sendPendingReports. User reports go through submitReport into auto.data, and queueReport fills
 * up to five numbered slots.
 */
package org.fenrenex.android.report;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.UUID;

import org.fenrenex.account.PrincipalImpl;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.gamestore.client.GameServerClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.fenrenex.logging.LogLevel;

/**
 * An uncaught exception handler that tries to capture the exception and then
 * submit it to the server. If it does not succeed, it simply saves the report
 * for sending it later.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler
{

   /**
    * Captured in the constructor, so an instance must be created before it is installed as the
    * default handler; otherwise it chains to whatever handler was default at construction time.
    */
   private final Thread.UncaughtExceptionHandler defaultHandler;

   private final GamePlayActivity activity;

   public CrashReporter(final GamePlayActivity activity)
   {
      this.activity = activity;
      defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
   }

   @Override
   public void uncaughtException(Thread thread, Throwable exception)
   {
      // Exceptions from threads whose name starts with AdWorker are only logged and never reach
      // the default handler, so they produce no crash report.
      if (thread.getName().startsWith("AdWorker"))
      {
         // ignore exceptions in AdWorker thread
         Log.w("ADMOB", "AdWorker thread thrown an exception.", exception);
      }
      else
      {
         System.err.println("uncaughtException: " + exception.getMessage());
         // The report is logged and written before control passes to the default handler.
         try
         {
            // write a crash report to disk
            activity.getGameApplication().getLogger().log(LogLevel.FATAL, "Uncaught exception", exception);
            saveCrashReport(thread, exception);

            // and afterwards, call Androids handler
            defaultHandler.uncaughtException(thread, exception);
         }
         catch (Exception f)
         {
            // second error encountered, report the second, and allow the first to be printed
            // with Android
            f.addSuppressed(exception);
            defaultHandler.uncaughtException(thread, f);
         }
      }
   }

   private void saveCrashReport(Thread thread, Throwable exception) throws JSONException, IOException
   {
      // getMessage can be null, which gives a summary ending in "null".
      String summary = "Automatic report after crash: " + exception.getMessage();
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      exception.printStackTrace(printWriter);
      printWriter.close();

      // The full trace text is used both as the JSON details and for the decision below on whether
      // the game is cleared.
      String details = stringWriter.toString();

      JSONObject json = buildReportJson(activity, "Crash", summary, details);

      // A missing screenshot becomes an empty array, so the stored object is always a byte array
      // for the cast in submitStoredReport.
      ReportPayload rawScreenshot = activity.takeScreenshot(2);
      byte[] screenshot = rawScreenshot != null ? rawScreenshot.getData() : new byte[0];
      
      GameApplication application = activity.getGameApplication();
      
      GameModel model = application.getGameModel();      
      // With no model loaded, a default-constructed seed is stored and the model entry is written
      // as null.
      GameSeed seed = model == null ? new GameSeed() : GameSeed.fromModel(model);
      
      List<List<PlayerMove>> moves = application.getMoves();
      byte[] logs = application.getLogBuffer().toGzipBytes();
      
      // Every crash reuses crash.data, so only the latest crash report is kept.
      writeReport(activity, "crash.data", json, screenshot, seed, model, moves, logs);
      
      // The upload starts right away; if it fails, the file stays on disk for sendPendingReports
      // to retry.
      submitStoredReport(activity, "crash.data", false);


      System.err.println("DETAILS: " + details);
      // The game and match are cleared only when animations are on or the trace mentions
      // org.fenrenex.
      if (application.isAnimationEnabled() || details.contains("org.fenrenex"))
      {
         activity.clearGameAndMatch();
      }
   }

   /**
    * Submit a report on the current game.
    * 
    * @param activity
    *           activity to capture the report on
    * @param category
    *           category to report
    * @param summary
    *           summary
    * @param details
    *           report details
    */
   public static void submitReport(final FenreNexActivity activity, String category, String summary, String details)
   {
      try
      {
         final JSONObject json;
         // The JSON, screenshot and game state are captured on the calling thread, and only the
         // file write and upload move to the background thread.
         json = buildReportJson(activity, category, summary, details);
         final ReportPayload rawScreenshot = activity.takeScreenshot(2);
         final byte[] screenshot = rawScreenshot == null ? new byte[0] : rawScreenshot.getData();
         final GameApplication application = activity.getGameApplication();

         final GameModel model = application.getGameModel();
         final GameSeed seedCopy = model == null ? new GameSeed() : GameSeed.fromModel(model);
         final List moves = application.getMoves();
         final byte[] logs = application.getLogBuffer().toGzipBytes();
         
         Thread t = new Thread() 
         {
            @Override
            public void run()
            {
               try
               {
                  // auto.data is a single slot, so a later report that is written before an
                  // earlier one is sent replaces it.
                  writeReport(activity, "auto.data", json, screenshot, seedCopy, model, moves, logs);
                  submitStoredReport(activity, "auto.data", false);
               }
               catch (IOException f)
               {
                  // When the write fails, submitStoredReport is not reached and nothing is
                  // uploaded.
                  f.printStackTrace();
               }
            }
         };
         
         t.start();
      }
      catch (JSONException f)
      {
         // If building the JSON fails, nothing is written or sent.
         f.printStackTrace();
      }
   }

   private static void writeReport(Activity activity, String fileName, JSONObject json, byte[] screenshot,
         GameSeed seed, GameModel model, List<List<PlayerMove>> moves, byte[] logBuffer)
         throws IOException
   {
      // MODE_PRIVATE without append replaces any earlier file of the same name.
      FileOutputStream out = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
      ObjectOutputStream oos = new ObjectOutputStream(out);
      // The layout is the timestamp in milliseconds, then the JSON text, screenshot, seed, model,
      // moves and log bytes. submitStoredReport reads and casts them in exactly this order, so any
      // change here must be mirrored there.
      oos.writeLong(System.currentTimeMillis());
      oos.writeObject(json.toString());
      oos.writeObject(screenshot);
      oos.writeObject(seed);
      oos.writeObject(model);
      oos.writeObject(moves);
      oos.writeObject(logBuffer);
      oos.close();
   }

   /**
    * Store report to disk for submission when connection resumes.
    * 
    * @param json
    *           JSON part of this report
    * @param screenshot
    *           raw screenshot data
    * @param model
    *           game model
    * @param moves
    *           all moves
    */
   public static void queueReport(Activity activity, JSONObject json, byte[] screenshot, GameSeed seed,
         GameModel model, List<List<PlayerMove>> moves, byte[] logBuffer)
   {
      String uuid;
      try
      {
         // The uuid is only used in the log line below, and a missing key falls back to "?".
         uuid = json.getString("uuid");
      }
      catch (JSONException f)
      {
         f.printStackTrace();
         uuid = "?";
      }
      System.err.println("queueing report: " + uuid);
      // There are five slots, report.data-0 to report.data-4. The first slot with no existing file
      // is written.
      for (int i = 0; i < 5; i++)
      {
         String fileName = "report.data-" + i;
         File f = activity.getFileStreamPath(fileName);
         if (!f.exists())
         {
            try
            {
               writeReport(activity, fileName, json, screenshot, seed, model, moves, logBuffer);
               return;
            }
            catch (IOException e)
            {
               // A failed write does not return, so the loop goes on to try the next free slot.
               System.err.println("COULD NOT SAVE REPORT " + fileName);
               e.printStackTrace();
            }
         }
      }
      
      // Reached when every slot is already taken or each free slot failed to write.
      System.err.println("REPORT QUEUE FULL! DISCARDING REPORT.");
   }

   private static void submitStoredReport(final FenreNexActivity activity, final String fileName, final boolean showFeedback)
   {
      try
      {
         // The whole file is read on the calling thread, and only the server call runs on the new
         // thread.
         FileInputStream fis = activity.openFileInput(fileName);
         final ObjectInputStream ois = new ObjectInputStream(fis);
         long stored = ois.readLong();
         String jsonText = (String) ois.readObject();
         final JSONObject json = (JSONObject) new JSONTokener(jsonText).nextValue();
         final byte[] screenshot = (byte[]) ois.readObject();
         final GameSeed seed = (GameSeed) ois.readObject();
         final GameModel model = (GameModel) ois.readObject();
         final List moves = (List) ois.readObject();
         final byte[] logs = (byte[]) ois.readObject();         
         ois.close();
         
         // 72 * 60 * 60000 ms = 259,200,000 ms, i.e. 72 hours, measured from the timestamp written
         // by writeReport. Older reports are deleted without being sent.
         if (System.currentTimeMillis() - stored > 72 * 60 * 60000) 
         {
            // remove old reports
            activity.deleteFile(fileName);
            return;
         }
         
         final GameServerClient client = activity.getGameApplication().getGameStoreClient();
               
         Thread t = new Thread("CrashReport") 
         {
            @Override
            public void run()
            {
               try 
               {
                  // A non-positive id or an exception leaves the file in place for a later retry.
                  int reportId = client.submitCrash(json, screenshot, seed, model, moves, logs);
                  // remove report from disk, it is archived on the server now
                  if (reportId > 0)
                  {
                     System.err.println("REPORT " + fileName + " SUBMITTED SUCCESSFULLY");                  
                     activity.deleteFile(fileName);
                     if (showFeedback)
                     {
                        // Only sendPendingReports passes true, and only for queued slots, so crash
                        // and auto reports never show this notice.
                        ReportActivity.showReportSentNotice(activity, reportId);
                     }
                  }
               }
               catch (Exception f)
               {
                  System.err.println("REPORT SUBMIT " + fileName + " FAILED: " + f.getMessage());
                  f.printStackTrace();
               }
            }
         };
         
         t.start();
      }
      catch (Exception f)
      {
         // Any failure before the thread starts deletes the file, such as a missing, unreadable or
         // mismatched file or a failed cast. This means a broken file is not retried on every
         // launch.
         System.err.println("COULD NOT SUBMIT REPORT " + fileName + ", GIVING UP:");
         f.printStackTrace();
         activity.deleteFile(fileName);
      }
   }

   private static JSONObject buildReportJson(FenreNexActivity activity, String category, String summary, String details)
         throws JSONException
   {
      JSONObject result = new JSONObject();

      final GameApplication application = activity.getGameApplication();
      final AccountManager storeConnection = application.getStoreConnection();

      // if logged in, we use account name and mail 
      String name = "";
      String mail = "";
      // The name comes from the logged-in account (with email), else the last account (without
      // email), else the first saved account, else it stays empty.
      if (storeConnection.isLoggedIn())
      {
         PrincipalImpl account = storeConnection.getCurrentAccount();
         name = account.getName();
         mail = account.getEmail();
      }
      else if (storeConnection.getLastAccount() != null)
      {
         // else we try the last account (and don't provide the mail address)
         name = storeConnection.getLastAccount();
      }
      else
      {
         // as last resort, we take the first saved account
         List<String> savedAccounts = storeConnection.getSavedAccounts();
         if (!savedAccounts.isEmpty())
         {
            name = savedAccounts.get(0);
         }
      }

      result.put("version", getAppVersion(activity));
      // Each report gets a fresh random UUID, which queueReport uses in its log line.
      result.put("uuid", UUID.randomUUID().toString());
      result.put("category", category);
      result.put("name", name);
      result.put("displayName", "");
      result.put("email", mail);
      result.put("summary", summary);
      GameOptions options = application.getOptions();
      // The variant is an empty string when no options are set.
      result.put("variant", options == null ? "" : String.valueOf(options.getVariantId()));
      
      // This is the JSON creation time; the 72-hour age check uses the separate timestamp stored
      // by writeReport.
      result.put("creation", System.currentTimeMillis());

      result.put("package", activity.getPackageName());
      result.put("os", System.getProperty("os.version"));
      result.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
      result.put("device", android.os.Build.DEVICE);
      result.put("model", android.os.Build.MODEL);
      result.put("product", android.os.Build.PRODUCT);

      result.put("details", details);

      return result;
   }

   public void sendPendingReports()
   {
      // crash.data is sent without a notice, and each existing queued slot is sent with one. Every
      // call starts its own upload thread.
      if (activity.getFileStreamPath("crash.data").exists())
         submitStoredReport(activity, "crash.data", false);
      for (int i = 0; i < 5; i++)
      {
         String fileName = "report.data-" + i;
         File f = activity.getFileStreamPath(fileName);
         if (f.exists())
         {
            submitStoredReport(activity, fileName, true);
         }
      }
   }

   public static String getAppVersion(Context context)
   {
      try
      {
         PackageManager manager = context.getPackageManager();
         // GET_META_DATA is requested, but only versionName is read.
         PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
         return info.versionName;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         // Any failure, such as the package not being found, yields the version "0".
         return "0";
      }
   }

}
