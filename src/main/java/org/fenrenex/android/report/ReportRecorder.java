/*
 * Records a game for bug reports. After setModel registers it for the model's game and stage
 * callbacks, it stores a compressed copy of the model in a ModelList at the first move start and
 * at every move end, when enabled. Screenshots taken through captureReport collect in a list. Both
 * lists are cleared at game start and whenever a different model is set.
 */
package org.fenrenex.android.report;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.broadcast.Registrations;
import org.fenrenex.game.lifecycle.Activatable;
import org.fenrenex.game.lifecycle.StageDispatcher;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.session.MatchSession;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.schedule.ControlledScheduler;

public class ReportRecorder extends StageDispatcher implements Activatable
{

   private GamePlayActivity activity;

   private GameModel model;

   private final List<ReportPayload> reports = new ArrayList<ReportPayload>();

   private final ModelList modelList = new ModelList();

   /**
    * These are handles on the current public model. setModel runs and clears them first, so the
    * previous model stops calling this object.
    */
   private final Registrations subscriptions = new Registrations();

   private final boolean enabled;

   public ReportRecorder(AccountManager connection, MatchSession context, ControlledScheduler scheduler, boolean enabled)
   {
      this.enabled = enabled;
   }

   public void setActivity(GamePlayActivity activity)
   {
      this.activity = activity;
   }

   public ModelList getModelList()
   {
      return modelList;
   }

   public List<ReportPayload> getReports()
   {
      return reports;
   }

   public void captureReport()
   {
      // setActivity must be called before this. A null screenshot is skipped.
      ReportPayload screenshot = activity.takeScreenshot(2);
      if (screenshot != null)
      {
         reports.add(screenshot);
      }
   }

   public void clearReports()
   {
      reports.clear();
      modelList.clear();
   }

   @Override
   protected void onGameStart()
   {
      clearReports();
   }

   @Override
   protected void onRoundEnd()
   {
   }

   @Override
   protected void onMoveStart()
   {
      // record the initial model if nothing has been recorded yet
      if (modelList.isEmpty())
      {
         recordModel();
      }
   }

   @Override
   protected void onMoveEnd()
   {
      recordModel();
   }

   void recordModel()
   {
      // When disabled, no models are recorded, but screenshots still are.
      if (enabled)
      {
         modelList.add(model);
      }
   }

   @Override
   public void activate()
   {
   }

   @Override
   public void deactivate()
   {
   }

   public GameModel getModel()
   {
      return model;
   }

   public void setModel(GameModel model)
   {
      subscriptions.runAndClear();
      GameModel previous = this.model;
      this.model = model;
      // The model must be non-null, since its public model is dereferenced here.
      PublicModel publicModel = model.getPublicModel();
      subscriptions.addHandle(publicModel.gameHandler(this));
      subscriptions.addHandle(publicModel.stageHandler(this));

      // The recorded reports are kept when the same model is set again, and cleared when it
      // changes.
      if (previous != model)
         clearReports();
   }
}
