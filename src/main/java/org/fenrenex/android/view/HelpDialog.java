/*
 * Shows in-game help in a panel dialog that is 85% of the screen tall, with a title, a WebView, a
 * close button, an optional next-tip button and a spinner. The static entry points build a page
 * URL from the game-store base URL plus device and app query parameters, then load it with a
 * 10-second timeout. A load error, an SSL error or the timeout falls back to showVersionInfo,
 * which loads a bundled asset page after replacing its translation tags. The WebView tag holds the
 * Handler of the latest timed load, so only that load's timeout can act.
 */
package org.fenrenex.android.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.MarketConfig;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.util.IoUtil;

public class HelpDialog extends ActivityDialog implements
        View.OnClickListener {

    private final TextView titleView;
    private final WebView webView;
    private final ImageButton closeButton;
    private final ImageButton nextTipButton;
    private final ProgressBar progressBar;

    /**
     * New players get the bundled help page. Everyone else gets an online tip, but only while a
     * network is connected or connecting; otherwise nothing is shown and null is returned, so
     * callers must handle null.
     */
    public static HelpDialog showHelp(final FenreNexActivity activity) {
        if (activity.getGameApplication().isNewPlayer()) {
            return showDefaultHelp(activity);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager
                    .getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null
                    && activeNetwork.isConnectedOrConnecting();
            if (isConnected) {
                return showTip(activity);
            }
            return null;
        }
    }

    public static HelpDialog showTip(final FenreNexActivity activity) {
        String title = activity.getResources().getString(R.string.g4a_tip_title);
        return showHelpPage(activity, title, "tip", null, true);
    }

    /**
     * Passes the given tip text as the "tip" query parameter, URL-encoded by showHelpPage, and
     * hides the next-tip button.
     */
    public static HelpDialog showTipText(final FenreNexActivity activity, int stringId, final String tip) {
        String title = activity.getResources().getString(stringId);
        Map<String,String> params = new HashMap<String, String>();
        params.put("tip", tip);
        return showHelpPage(activity, title, "tip", params, false);
    }

    /**
     * Builds the URL as codeBase + "fenrenex-doc/" + path + a fixed query (game, size, locale,
     * density, version, versionNumber, logins, platform) followed by any extra params. Only the
     * extra param values are URL-encoded; keys and the fixed values are appended as they are.
     */
    public static HelpDialog showHelpPage(final FenreNexActivity activity, final String title, final String path, Map<String,String> params, boolean nextTipButton) {
        String size = activity.getResources().getString(R.string.g4a_screen_size);
        final GameApplication application = activity.getGameApplication();

        // where to fetch the html pages from
        String codeBase = application.getGameStoreClient().getBaseUrl();
        // Keeps everything up to and including the last '/', so "a/b/store" becomes "a/b/". With
        // no '/' at all, lastIndexOf gives -1 and codeBase becomes empty.
        codeBase = codeBase.substring(0, codeBase.lastIndexOf('/') + 1);

        final StringBuilder tipUrl = new StringBuilder(codeBase);
        tipUrl.append("fenrenex-doc/");
        tipUrl.append(path);
        tipUrl.append("?game=");
        tipUrl.append(application.getGameId());
        tipUrl.append("&size=");
        tipUrl.append(size);
        tipUrl.append("&locale=");
        tipUrl.append(Locale.getDefault().getLanguage());
        tipUrl.append("&density=");
        tipUrl.append(getDensityName(activity));
        tipUrl.append("&version=");
        tipUrl.append(application.getVersion());
        tipUrl.append("&versionNumber=");
        tipUrl.append(application.getVersionCode());
        int logins = application.getStoreConnection().getLoginCount();
        tipUrl.append("&logins=");
        tipUrl.append(logins);
        tipUrl.append("&platform=");
        tipUrl.append(MarketConfig.getDefaultStore());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    tipUrl.append('&');
                    tipUrl.append(entry.getKey());
                    tipUrl.append('=');
                    tipUrl.append(URLEncoder.encode(entry.getValue(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return showHelpUrl(activity, title, tipUrl.toString(), nextTipButton);
    }

    /**
     * Maps the display density to a folder-style name for the query string; any density other than
     * high, medium or low, such as xhdpi, is reported as "mdpi".
     */
    private static String getDensityName(FenreNexActivity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                return "hdpi";

            case DisplayMetrics.DENSITY_MEDIUM:
                return "mdpi";

            case DisplayMetrics.DENSITY_LOW:
                return "ldpi";

            default:
                return "mdpi";
        }

    }

    /**
     * Shows the bundled asset help at once, with no network request and no timeout.
     */
    public static HelpDialog showDefaultHelp(final FenreNexActivity activity) {
        HelpDialog helpDialog = new HelpDialog(activity);
        helpDialog.showVersionInfo();
        helpDialog.show();
        return helpDialog;
    }

    /**
     * When showNextTipButton is true, the next-tip button is made visible. The spinner
     * is shown by loadUrlWithTimeout in every case.
     */
    public static HelpDialog showHelpUrl(final FenreNexActivity activity, final String title, final String url, boolean showNextTipButton) {
        HelpDialog helpDialog = new HelpDialog(activity);
        if (showNextTipButton) {
            helpDialog.showNextTipButton();
        }
        helpDialog.loadUrlWithTimeout(title, url);
        helpDialog.show();
        return helpDialog;
    }

    /**
     * Creates the dialog but does not show it; the static factories load content and then call
     * show().
     */
    public HelpDialog(final FenreNexActivity activity) {
        super(activity, android.R.style.Theme_Panel);

        setContentView(R.layout.g4a_help);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        // This FILL_PARENT height is overwritten a few lines below by the 85% value.
        params.height = WindowManager.LayoutParams.FILL_PARENT;

        // the dialog takes 85% of the screen height
        DisplayMetrics m = getContext().getResources().getDisplayMetrics();
        // For example, a 1920-pixel-tall screen gives (int) (0.85 * 1920) = 1632 pixels.
        params.height = (int) (0.85d * m.heightPixels);

        getWindow().setAttributes(params);

        titleView = (TextView) findViewById(R.id.g4a_helpTitle);
        webView = (WebView) findViewById(R.id.g4a_helpContent);

        // Stores the WebView's user agent string in the shared MarketConfig field each time a
        // HelpDialog is built.
        MarketConfig.userAgent = webView.getSettings().getUserAgentString();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner once a page finishes, whether the page came from a URL or from
                // local HTML.
                hideProgress();
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                System.err.println("ERROR: " + description);
                // Any load error replaces the remote page with the bundled help page.
                showVersionInfo();
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancelling stops the page with the certificate problem from loading; the bundled
                // help is shown instead.
                handler.cancel();
                showVersionInfo();
            }

            // Returns true on every path, so the WebView never navigates by itself: store, mailto
            // and "#blank" links go to other apps, and everything else is loaded into this same
            // WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("market:")
                        || url.startsWith("https://play.google.com/store/apps/details")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch(Exception e) {
                        // url cannot be opened -> ignore
                    }
                    // Failures to open store links are ignored, so a device with no store app just
                    // stays on the current page.
                    return true;
                }
                if (url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent intent = createEmailIntent(activity, mailTo.getTo(),
                            mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    try {
                        activity.startActivity(intent);
                    } catch(ActivityNotFoundException e) {
                        // no mail app -> ignore
                    }
                    // Reloads the current page after handing the mail off, whether or not a mail
                    // app was found.
                    view.reload();
                    return true;
                }
                if (url.endsWith("#blank")) {
                    // open page in default browser
                    String realUrl = url.substring(0, url.length() - 6);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl));
                    activity.startActivity(intent);
                    return true;
                }
                if (url.startsWith("amzn://apps/android?p=")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch(Exception e) {
                        // url cannot be opened -> ignore
                    }
                    return true;
                }

                view.loadUrl(url);
                return true;
            }
        });
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Calls setLayerType(LAYER_TYPE_SOFTWARE, null) through reflection; if the platform has no
        // such method, the exception is swallowed and the view keeps its default layer.
        useSoftwareLayer(webView);

        closeButton = (ImageButton) findViewById(R.id.g4a_closeButton);
        closeButton.setOnClickListener(this);
        nextTipButton = (ImageButton) findViewById(R.id.g4a_nextTipButton);
        nextTipButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.g4a_helpContentProgress);
    }

    private void useSoftwareLayer(View view) {
        Class cls = view.getClass();
        Method method;
        try {
            method = cls.getMethod("setLayerType", Integer.TYPE, Paint.class);
            if (method != null) {
                method.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tries the language-specific folder first, for example "help-de/index.html" for a German
     * locale, and then the plain "help/index.html". If both are missing, it returns without
     * changing the title or the content.
     */
    public void loadAssetPage(final String title, final String page) {

        final String langCode = Locale.getDefault().getLanguage();
        AssetManager assets = getContext().getResources().getAssets();
        InputStream html;
        try {
            html = assets.open(page + "-" + langCode + "/index.html");
        } catch (IOException e) {
            try {
                html = assets.open(page + "/index.html");
            } catch (IOException x) {
                x.printStackTrace();
                return;
            }
        }

        loadHtml(title, html);
    }

    /**
     * Sets the title from the game name and the installed version name, then loads the bundled
     * "help" page. A missing package info is rethrown unchecked, since the app's own package is
     * being looked up.
     */
    void showVersionInfo() {
        final FenreNexActivity activity = getGameActivity();
        final Resources resources = activity.getResources();
        ResourceHelper helper = new ResourceHelper(activity);
        final String gameName = helper
                .getString("g4a_game");
        PackageInfo info;
        final String versionName;
        try {
            info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        String title = resources.getString(R.string.g4a_help_title,
                gameName, versionName);

        // A long press on the title opens an alert with the game name, app label, version, default
        // store, edition and package name.
        titleView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int labelResource = activity.getApplicationInfo().labelRes;
                String appLabel = activity.getString(labelResource);
                String message = resources.getString(R.string.g4a_version_info_message, gameName, appLabel,
                        versionName, MarketConfig.getDefaultStore(),
                        MarketConfig.getEdition(), activity.getGameApplication().getPackageName());

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.g4a_version_info_title);
                builder.setMessage(message);
                builder.setNeutralButton(R.string.g4a_closeButton, null);
                builder.show();

                return true;
            }
        });

        loadAssetPage(title, "help");
    }

    /**
     * Each call creates a new Handler and stores it as the WebView tag. Any timeout scheduled by
     * an earlier call then finds a different tag and does nothing.
     */
    public void loadUrlWithTimeout(final String title, final String url) {
        titleView.setText(title);
        webView.loadUrl(url);
        final Handler handler = new Handler();
        webView.setTag(handler);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadTimeout(handler);
            }
        }, 10000);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only if the page is still below 100% progress and no newer timed load has replaced the
     * tag. It then stops loading and shows the bundled help.
     */
    public void onLoadTimeout(Handler handler) {
        if (webView.getProgress() != 100 && webView.getTag() == handler) {
            webView.stopLoading();
            showVersionInfo();
        }
    }

    void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the title even when html is null, but then loads no content.
     */
    private void loadHtml(final String title, final InputStream html) {
        titleView.setText(title);

        try {
            DisplayMetrics dm = new DisplayMetrics();
            getGameActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            String res;
            switch (dm.densityDpi) {
                case DisplayMetrics.DENSITY_HIGH:
                    res = "hdpi";
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    res = "mdpi";
                    break;

                case DisplayMetrics.DENSITY_LOW:
                    res = "ldpi";
                    break;

                default:
                    // Unlike getDensityName, unknown densities use the hdpi images here.
                    res = "hdpi";
                    break;
            }

            // Relative links in the asset HTML, such as images, resolve against the
            // density-specific asset folder "img-<density>".
            String base = "file:///android_asset/img-" + res + "/index.html";

            if (html != null) {
                String content = IoUtil.readAll(html);
                content = replaceTranslations(content);
                webView.loadDataWithBaseURL(base, content, "text/html", "UTF-8",
                        null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces each <g4a:trans>key</g4a:trans> with the string resource named key. For example,
     * "a<g4a:trans>ok</g4a:trans>b" becomes "a" + value + "b". The loop stops when no tag is left
     * or after 10000 replacements.
     */
    private String replaceTranslations(String content) {
        ResourceHelper helper = new ResourceHelper(getContext());
        String prefix = "<g4a:trans>";
        String postfix = "</g4a:trans>";

        StringBuilder builder = new StringBuilder(content);
        int index = 0;
        for (int i=0; i<10000; i++) {
            // The search resumes where the last replacement began, so tags inside a replaced value
            // are expanded too.
            index = builder.indexOf(prefix, index);
            if (index >= 0) {
                int start = index+prefix.length();
                int end = builder.indexOf(postfix, start);

                String key = builder.substring(start, end);
                String value = helper.getString(key);

                builder.replace(index, end+postfix.length(), value);
            } else {
                break;
            }
        }

        return builder.toString();
    }

    /**
     * Shows the next-tip button, not the progress bar.
     */
    public void showNextTipButton() {
        nextTipButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            System.err.println("closing help window at: " + System.currentTimeMillis());
            getWindow().closeAllPanels();
            cancel();
        } else if (v == nextTipButton) {
            // Reloads the same URL with the spinner visible; onPageFinished hides it again. No new
            // timeout is scheduled for this reload.
            progressBar.setVisibility(View.VISIBLE);
            webView.reload();
        }
    }

    /**
     * Builds an ACTION_SEND intent of type message/rfc822. The recipient and the CC are each
     * wrapped in a one-element array, and a null CC stores a null extra.
     */
    public static Intent createEmailIntent(Context context, String to,
                                            String subject, String body, String cc) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{to});
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        emailIntent
                .putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // CC is passed as an array, as the recipient is.
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
        emailIntent.setType("message/rfc822");

        return emailIntent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs when the dialog starts and stops, with the current time in milliseconds, to
        // standard error.
        System.err.println("HELP ON START: " + System.currentTimeMillis());
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.err.println("HELP ON STOP: " + System.currentTimeMillis());
    }

}
