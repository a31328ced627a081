/*
 * Runs one test scenario inside this activity, chosen and configured by intent extras, and can
 * save PNG screenshots of the content view at named marks. onCreate builds an EventLoop, lets
 * buildScreenshotAction register screenshot hooks on it from the SCREENSHOT and WHEN extras, then
 * prepareScenario loads the scenario and runScenario runs it on a new thread with the loop as its
 * executor. When the scenario returns, the end screenshot and the result reporting are queued onto
 * the loop in that order. markCounts and stepCount are updated on every call to expandTemplate, so
 * screenshot file names depend on the order of all captures.
 */
package org.fenrenex.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.fenrenex.android.util.EventLoop;
import org.fenrenex.game.test.AbstractScenario;
import org.fenrenex.game.test.TestEnvironment;
import org.fenrenex.schedule.ControlledScheduler;

public class ScenarioActivity extends FenreNexActivity {

    /**
     * Set in onContentReady and read by saveScreenshot.
     */
    private View scenarioView;

    /**
     * How many screenshot paths have been expanded for each mark name, used for {count}.
     */
    private final Map<String, Integer> markCounts = new HashMap<String, Integer>();

    /**
     * Number of screenshot paths expanded so far across all marks, used for {total}.
     */
    private int stepCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Hooks are registered on this loop before the scenario starts, so marks reached early
        // still trigger screenshots.
        EventLoop scheduler = new EventLoop();
        Runnable done = buildScreenshotAction(scheduler);
        prepareScenario(scheduler, done);
    }

    /**
     * Returns the screenshot for the "end" mark and registers every other WHEN mark as a hook on
     * the scheduler; without a WHEN extra, only an end screenshot is made.
     */
    private Runnable buildScreenshotAction(ControlledScheduler scheduler) {
        Intent myIntent = getIntent();
        final String screenshotPath = myIntent.getStringExtra("SCREENSHOT");
        String when = myIntent.getStringExtra("WHEN");

        Runnable result = null;

        if (screenshotPath != null) {
            if (when == null) {
                result = new Runnable() {
                    @Override
                    public void run() {
                        saveScreenshot(expandTemplate(screenshotPath, "end"));
                    }
                };
            } else {
                // WHEN is a comma-separated list of marks, each trimmed, for example "<jump, land,
                // end".
                StringTokenizer st = new StringTokenizer(when, ",");
                while (st.hasMoreTokens()) {
                    // Each Runnable captures its own final mark, so the file name uses the mark
                    // that fired it.
                    final String mark = st.nextToken().trim();

                    Runnable screenshot = new Runnable() {
                        @Override
                        public void run() {
                            saveScreenshot(expandTemplate(screenshotPath, mark));
                        }
                    };

                    // The end mark is not registered as a hook; it is handed back to onCreate and
                    // later queued by runScenario after the scenario returns.
                    if (mark.equals("end")) {
                        result = screenshot;
                    } else {
                        char first = mark.charAt(0);
                        if (first == '<') {
                            // A '<' prefix passes the screenshot as the first hook argument, '>'
                            // as the second and '^' as both, always with the prefix removed from
                            // the mark name.
                            scheduler.enqueueWithHooks(mark.substring(1), screenshot, null);
                        } else if (first == '>') {
                            scheduler.enqueueWithHooks(mark.substring(1), null, screenshot);
                        } else if (first == '^') {
                            scheduler.enqueueWithHooks(mark.substring(1), screenshot, screenshot);
                        } else {
                            // A mark with no prefix is handled like '>' but keeps its whole text
                            // as the name.
                            scheduler.enqueueWithHooks(mark, null, screenshot);
                        }
                    }
                }
            }
        }
        // Null when SCREENSHOT is absent or WHEN does not list "end".
        return result;
    }

    /**
     * The SCENARIO class name is checked before SCENARIO_INDEX; if neither extra is present, or
     * the class cannot be loaded or instantiated, a RuntimeException is thrown from onCreate.
     */
    private void prepareScenario(ControlledScheduler scheduler, Runnable done) {
        Intent myIntent = getIntent();
        String className = myIntent.getStringExtra("SCENARIO");
        final String resultFile = myIntent.getStringExtra("DONE");

        final AbstractScenario scenario;
        if (className != null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor.
                scenario = (AbstractScenario) Class.forName(className).newInstance();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        } else {
            String indexStr = myIntent.getStringExtra("SCENARIO_INDEX");
            if (indexStr != null) {
                List<AbstractScenario> scenarios = Collections.emptyList();
                scenario = scenarios.get(Integer.parseInt(indexStr));
            } else {
                throw new RuntimeException("NO SCENARIO SPECIFIED");
            }
        }

        // Only the exact string "true" makes the activity finish when the scenario is done.
        final boolean finish = "true".equals(myIntent.getStringExtra("FINISH"));
        System.err.println("finishWhenDone: " + finish);

        runScenario(scheduler, done, resultFile, finish, scenario);
    }

    /**
     * Runs the scenario off the UI thread. The scheduler's queue is cleared, then the done action and the
     * reporting step are queued on it, so they run on its loop in that order.
     */
    private void runScenario(final ControlledScheduler scheduler, final Runnable done, final String resultFile,
            final boolean finish, final AbstractScenario scenario) {
        // The environment gets its listener and executor before the thread starts, so the
        // scenario's work goes through this scheduler from its first step.
        configureTestRunner(scenario.getEnvironment(), scheduler);

        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                System.err.println("Running: " + scenario.getName());
                String resultText;
                int resultCode;
                try {
                    scenario.runScenario();
                    resultText = "Scenario finished in " + (System.currentTimeMillis() - start) + " ms.";
                    // Code 1 marks success and 2 failure; the code becomes the activity result
                    // when FINISH is "true".
                    resultCode = 1;
                } catch (Exception e) {
                    System.err.println("EXCEPTION IN SCENARIO:");
                    e.printStackTrace();
                    resultText = "Scenario failed in " + (System.currentTimeMillis() - start) + "ms.:" + e.getMessage();
                    resultCode = 2;
                }
                System.err.println(resultText);

                // Clearing the queue first lets the scheduler run the queued work below; clearing it
                // after would drop it.
                scheduler.clearQueue();

                if (done != null) {
                    scheduler.execute(done);
                }

                final String message = resultText;
                final int code = resultCode;
                // Queued after done, so an end screenshot is taken before the activity finishes.
                scheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (finish) {
                            // should finish
                            Intent result = new Intent();
                            result.putExtra("RESULT", message);
                            // setResult comes before finish so the caller receives the code and
                            // the RESULT message.
                            setResult(code, result);
                            finish();
                        }
                        if (resultFile != null) {
                            // should write result
                            File resultFileNode = new File(resultFile);
                            // Parent directories are created first so that PrintWriter can open a
                            // file in a directory that does not exist yet.
                            resultFileNode.getParentFile().mkdirs();
                            try {
                                PrintWriter writer = new PrintWriter(resultFileNode);
                                writer.println(message);
                                writer.close();
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void configureTestRunner(TestEnvironment testEnv, ControlledScheduler uiScheduler) {
        // Gives the test environment a game handler bound to this activity and the UI loop.
        testEnv.setListener(getGameApplication().createGameHandler(this, uiScheduler));
        testEnv.setExecutor(uiScheduler);
    }

    /**
     * Captures the content view's drawing cache as a PNG file. This needs onContentReady to have
     * run already, because scenarioView is set there.
     */
    void saveScreenshot(String screenshotPath) {
        File file = new File(screenshotPath);
        file.getParentFile().mkdirs();
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            scenarioView.setDrawingCacheEnabled(true);
            Bitmap bm = Bitmap.createBitmap(scenarioView.getDrawingCache());
            scenarioView.setDrawingCacheEnabled(false);
            // PNG is lossless, so the quality value 60 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 60, fos);
            fos.close();

        } catch (FileNotFoundException e1) {
            throw new RuntimeException(e1);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void onContentReady(View contentView) {
        // Keeps the view that saveScreenshot captures.
        super.setContentView(contentView);
        scenarioView = contentView;
    }

    /**
     * Fills {mark}, {count} and {total} in a path template. For example,
     * "shots/{total}-{mark}-{count}.png" with marks jump, jump, end gives "0-jump-1", "1-jump-2"
     * and "2-end-1".
     */
    String expandTemplate(String string, String markName) {
        Integer stored = markCounts.get(markName);
        int count = stored == null ? 0 : stored.intValue();
        // Incremented before substitution, so a mark's first use gives count 1.
        markCounts.put(markName, ++count);

        String result = string.replace("{mark}", markName).replace("{count}", String.valueOf(count))
                .replace("{total}", String.valueOf(stepCount));

        // Incremented after substitution, so {total} starts at 0 while {count} starts at 1.
        stepCount++;

        return result;
    }
}
