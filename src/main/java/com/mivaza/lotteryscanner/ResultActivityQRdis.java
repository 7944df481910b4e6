/*
 * Displays the result for a scanned code passed in as the "code" extra. onCreate sends a Volley
 * GET to a first product lookup service, and showData handles the reply. If that reply is
 * unparseable or carries too short a product name, sendSecondRequest queries a second service and
 * showNewData renders that reply. The progress dialog shown in onCreate is cancelled by whichever
 * step ends the lookup. A banner ad and an interstitial load at creation, and the interstitial is
 * shown when the user presses back.
 */
package com.mivaza.lotteryscanner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivityQRdis extends AppCompatActivity {
    /**
     * Scanned text from the launching Intent, reused to build both lookup URLs and the web search.
     */
    String barcode;
    LinearLayout moreinfo,namerow,pricerow,content;
    TextView barcodenumber,finalresult,rtv;
    /**
     * Lookup URL for the first service, tried first.
     */
    String url;
    /**
     * Lookup URL for the second service, used only by sendSecondRequest.
     */
    String url2;

    ProgressDialog progressDialog;
    InterstitialAd interstitialAd;
    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultqr);
        moreinfo = (LinearLayout)findViewById(R.id.moreinfo);
        barcodenumber = (TextView)findViewById(R.id.barcodenumber);

        // The launching Intent is expected to carry the scanned text under the key "code".
        Bundle b = getIntent().getExtras();
        barcode=b.getString("code");
        barcodenumber.setText(barcode);
        namerow = (LinearLayout)findViewById(R.id.namerow);
        pricerow=(LinearLayout)findViewById(R.id.pricerow);
        content = (LinearLayout)findViewById(R.id.content);
        finalresult = (TextView)findViewById(R.id.finalresult);
        rtv=(TextView)findViewById(R.id.rtv);
        // Both rows start shown; showNewData hides them when neither service yields a description.
        pricerow.setVisibility(View.VISIBLE);
        namerow.setVisibility(View.VISIBLE);
        // The code is URI-encoded so spaces or '&' cannot break the query; for example "12 34"
        // becomes "12%2034".
        url = "http://www.searchupc.com/handlers/upcsearch.ashx?request_type=3&access_token=YOUR_SEARCHUPC_ACCESS_TOKEN&upc=" + Uri.encode(barcode);
        // The second service takes the encoded code as the last path segment instead of a query
        // parameter.
        url2 = "https://api.upcdatabase.org/json/YOUR_UPCDATABASE_API_KEY/" + Uri.encode(barcode);

        progressDialog =  new ProgressDialog(this);
        progressDialog.setMessage("Fetching result");
        progressDialog.show();
        // A new queue is built for this single request and stopped in each listener once the
        // response or error arrives.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        showData(response);
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // On a network error the user only gets a toast, and the second service is not
                // tried.
                progressDialog.cancel();
                Toast.makeText(getApplicationContext(), "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
        );
        requestQueue.add(stringRequest);

        // rtv shows the raw code whatever the lookup result is.
        rtv.setText(barcode);

        moreinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The encoded code is appended as the search query and opened in whatever app
                // handles ACTION_VIEW.
                i.setData(Uri.parse("https://www.google.co.in/?ion=1&espv=2#q="+Uri.encode(barcode)));
                startActivity(i);
            }
        });
        adView = (AdView) findViewById(R.id.adView);
        interstitialAd=new InterstitialAd(this);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        // The same AdRequest instance serves both the banner and the interstitial.
        interstitialAd.loadAd(adRequest);

    }

    @Override
    public void onBackPressed() {
        // The interstitial is shown before the default back handling finishes this activity.
        interstitialAd.show();
        super.onBackPressed();
    }

    // Fallback lookup used when the first service returns no usable product name
    private void sendSecondRequest(){
        // Mirrors the first request, but its error listener only cancels the dialog, so no toast
        // appears and the result panel keeps its layout visibility.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,url2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        showNewData(response);
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                progressDialog.cancel();
            }
        }
        );
        requestQueue.add(stringRequest);
    }
    private void showData(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONParser jsonParser = new JSONParser(jsonObject);
            String product_name = jsonParser.getProductname();
            String imageurl=jsonParser.getImageurl();

            // Names of two characters or fewer count as missing: "AB" triggers the fallback, while
            // "ABC" is displayed.
            if(product_name.equals("") || product_name.equals(" ") || product_name.length()<=2){
                sendSecondRequest();
            }
            else{
                progressDialog.cancel();
                content.setVisibility(View.VISIBLE);
                moreinfo.setVisibility(View.VISIBLE);
                // Price and currency are joined with a space; for example 1.99 and USD give "1.99
                // USD".
                String price=jsonParser.getPrice()+" "+jsonParser.getCurrency();
                TextView productname = (TextView)findViewById(R.id.productname);
                TextView productprice = (TextView)findViewById(R.id.price);
                // The image is fetched on a background thread because getBitmapFromURL does
                // blocking network I/O.
                DownloadImage downloadImage=new DownloadImage();
                downloadImage.execute(imageurl);
                productname.setText(product_name);
                productprice.setText(price);
                finalresult.setText("Genuine");
                finalresult.setBackgroundColor(Color.argb(216, 3, 139, 10));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON from the first service also falls through to the second lookup.
            sendSecondRequest();
        }

    }
    private void showNewData(String response) {
        try {
            // The dialog is cancelled and the panel shown before parsing, so a parse failure still
            // leaves a visible panel with the red "Scanned" status.
            progressDialog.cancel();
            content.setVisibility(View.VISIBLE);
            moreinfo.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject(response);
            JSONNewParser jsonParser = new JSONNewParser(jsonObject);

            String description = jsonParser.getDescription();
            String price = jsonParser.getPrice();

            TextView productname = (TextView)findViewById(R.id.productname);
            TextView productprice = (TextView)findViewById(R.id.price);


            // A description of zero or one character counts as missing, and the status turns red.
            if(description.length()<=1 || description.equals(" ")) {
                pricerow.setVisibility(View.GONE);
                namerow.setVisibility(View.GONE);
                finalresult.setText("Scanned");
                finalresult.setBackgroundColor(Color.RED);
            }else{
                productname.setText(description);
                productprice.setText(price);
                finalresult.setText("Genuine");
                finalresult.setBackgroundColor(Color.argb(216, 3, 139, 10));

            }
            // No image is downloaded on this path, so the app logo fills the image slot.
            ImageView im=(ImageView)findViewById(R.id.productimage);
            im.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
        } catch (JSONException e) {
            e.printStackTrace();
            pricerow.setVisibility(View.GONE);
            namerow.setVisibility(View.GONE);
            finalresult.setText("Scanned");
            finalresult.setBackgroundColor(Color.RED);
        }
    }

    /**
     * Blocking download and decode of an image, so it must run off the main thread. It returns
     * null on any IOException, including a malformed URL, and BitmapFactory.decodeStream may
     * itself return null for undecodable data.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs getBitmapFromURL in the background and sets the result on productimage on the UI
     * thread; only the first URL argument is used.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            return getBitmapFromURL(url);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            ImageView im=(ImageView)findViewById(R.id.productimage);
            // A null bitmap from a failed download clears the image view.
            im.setImageBitmap(bitmap);
        }
    }



}
