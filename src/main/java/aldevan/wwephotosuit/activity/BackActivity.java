/*
 * Exit screen with yes/no buttons, a grid of other apps loaded from the server and an optional
 * banner ad. onCreate binds the buttons, starts the app-list download and schedules the ad; yes
 * finishes with RESULT_OK and no finishes without a result, while the back key does nothing. Ad
 * data comes from AppConfig fields that the static fetchAds fills on a background thread. The app
 * list comes from three parallel AppConfig lists that fetchMoreApps fills before handing them to
 * the grid adapter. A RESULT_OK for request code 5 is passed on the same way as yes.
 */
package aldevan.wwephotosuit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import aldevan.wwephotosuit.ApiClient;
import aldevan.wwephotosuit.R;
import aldevan.wwephotosuit.adapters.ThumbnailAdapter;
import aldevan.wwephotosuit.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends Activity {

    TextView yesButton;
    TextView noButton;
    GridView moreAppsGrid;
    private ImageView bannerView;

    private ImageView closeButton;


    /**
     * Resets the ad fields to empty, then requests ads/<appId> on a new thread; parsing happens in
     * the callback, so the fields stay empty until a response arrives, and scheduleAdDialog run
     * before that shows no banner.
     */
    public static void fetchAds() {
        AppConfig.adsName = "";
        AppConfig.bannerUrl = "";
        AppConfig.adsLink = "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.request("", "ads/" + AppConfig.appId, false, new ApiClient.ApiCallback() {
                    @Override
                    public void onResponse(int statusCode, String response) {
                        String ads_link, ads_name, banner;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + statusCode);
                        Log.e("Alex v Response-", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // data is read before status, so a response without a data array
                            // throws before adStatus changes and leaves the banner fields empty.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            AppConfig.adStatus = jsonObject.getString("status");
                            // Each entry overwrites the same three fields, so only the last ad in
                            // the array is kept; an empty array leaves them empty.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                ads_link = obj.getString("ads_link");
                                banner = AppConfig.serverUrl + "images/banner/" + obj.getString("banner");
                                ads_name = obj.getString("ads_name");
                                System.out.println("ads_link -" + ads_link);
                                System.out.println("banner -" + banner);
                                System.out.println("ads_name -" + ads_name);
                                AppConfig.bannerUrl = banner;
                                AppConfig.adsLink = ads_link;
                                AppConfig.adsName = ads_name;
                            }
                        } catch (JSONException e) {
                            // A JSON error is only printed; fields already written keep their
                            // values.
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onError(int statusCode, String response) {

                    }
                });
            }
        }).start();
    }

    /**
     * Shows the banner only when adStatus is exactly "true" and a banner URL is known. A progress
     * dialog then runs for 2000 ms, after which a Handler on the calling thread cancels it and
     * opens the banner dialog.
     */
    private void scheduleAdDialog() {
        Log.e("Alex v", AppConfig.adStatus);
        if (AppConfig.adStatus != null && AppConfig.adStatus.matches("true")) {
            if (!AppConfig.bannerUrl.matches("")) {
                Log.e("Alex vv", AppConfig.adStatus);
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                        showBannerDialog();
                    }
                };
                int delay = 2000;
                Handler handler = new Handler();
                handler.postDelayed(runnable, delay);
            }
        }
    }

    private void showBannerDialog() {
        // Translucent full-screen dialog, sized below to the display's pixel width and height.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowmanager = getWindowManager();
        windowmanager.getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_ad);

        dialog.getWindow().setLayout(width, height);
        dialog.setCanceledOnTouchOutside(true);
        bannerView = (ImageView) dialog.findViewById(R.id.set_banner);
        // Glide loads the banner image asynchronously into the view.
        Glide.with(getApplicationContext())
                .load(AppConfig.bannerUrl)
                .into(bannerView);

        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBannerLink();
            }
        });
        closeButton = (ImageView) dialog.findViewById(R.id.ic_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The checks are repeated after the delay, and the dialog is shown only while the activity
        // is not finishing, since the user may have left during the 2000 ms wait.
        if (AppConfig.adStatus.matches("true")) {
            if (!AppConfig.bannerUrl.matches("")) {
                if (!isFinishing())
                    dialog.show();
            }
        }
    }

    /**
     * Empties the shared lists and then, finding them empty, goes on to fetchMoreApps to download
     * them again.
     */
    private void initMoreApps() {
        AppConfig.iconLinks.clear();
        AppConfig.appNames.clear();
        AppConfig.appLinks.clear();
        if (AppConfig.iconLinks.size() > 0)
            showMoreAppsGrid();
        else fetchMoreApps();
    }

    private void bindViews() {
        yesButton = (TextView) findViewById(R.id.btnYes);
        noButton = (TextView) findViewById(R.id.btnNo);
        moreAppsGrid = (GridView) findViewById(R.id.grid_More_Apps);
    }

    /**
     * Downloads the app list on a new thread and appends each entry's icon, name and link to the
     * three AppConfig lists at the same index; the adapter and the click handler rely on those
     * lists staying aligned.
     */
    private void fetchMoreApps() {
        AppConfig.iconLinks.clear();
        AppConfig.appNames.clear();
        AppConfig.appLinks.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.request("", "/app_link/exit1_live_ok/" + AppConfig.appId, false, new ApiClient.ApiCallback() {
                    @Override
                    public void onResponse(int statusCode, String response) {
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + statusCode);

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            String appName, appLink, icon;

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject obj = jsonArray.getJSONObject(i);

                                appName = obj.getString("application_name");
                                appLink = obj.getString("application_link");
                                icon = obj.getString("icon_link");

                                System.out.println("application_name -" + appName);
                                System.out.println("application_link -" + appLink);
                                System.out.println("icon_link -" + icon);

                                AppConfig.iconLinks.add(icon);
                                AppConfig.appNames.add(appName);
                                AppConfig.appLinks.add(appLink);
                            }

                            // Reached once all entries are added; a JSON error skips it and leaves
                            // the grid without an adapter.
                            showMoreAppsGrid();
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onError(int statusCode, String response) {

                    }
                });
            }
        }).start();
    }

    /**
     * Builds the adapter over the three lists and attaches it through runOnUiThread, since this
     * may run from the download callback. A tap opens the link at the tapped index with
     * ACTION_VIEW and shows a toast when no app can handle it.
     */
    private void showMoreAppsGrid() {
        final ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter(this, AppConfig.appLinks, AppConfig.iconLinks, AppConfig.appNames);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                moreAppsGrid.setAdapter(thumbnailAdapter);
            }
        });

        moreAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = Uri.parse(AppConfig.appLinks.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void openBannerLink() {
        // String.valueOf turns a null adsLink into the text "null" instead of throwing; an
        // ACTION_VIEW with no app to handle it ends in a toast.
        Uri uri = Uri.parse(String.valueOf(AppConfig.adsLink));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 finishing with RESULT_OK is forwarded as this screen's own RESULT_OK,
        // closing it as yes does.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // back is ignored; the user leaves through the yes/no buttons
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        // bindViews must run before initMoreApps and the listeners, since both use the views it
        // looks up.
        bindViews();
        initMoreApps();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller gets RESULT_CANCELED.
                finish();
            }
        });
        // Uses whatever ad data fetchAds has stored by now; nothing is fetched here.
        scheduleAdDialog();
    }
}
