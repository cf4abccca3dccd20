/*
 * Runs the launch screen. It sets the font and push messaging, empties the stored ads, reads the
 * saved sign-in flag and, when a network is active, asks the server for the app's status. The
 * reply decides what happens next. A status of 0 shows the server's message and an optional button
 * that opens a link or continues to AoMain. Any other status stores the ads, then either goes
 * straight to AoMain for a signed-in user or shows the login and guest choices. The ad store is
 * cleared in onCreate before the request, so ads written by StoreAds come from this launch's
 * reply.
 */
package com.norvinex.anime4up;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvinex.anime4up.app_api.AoAdItem;
import com.norvinex.anime4up.app_api.AoApiBase;
import com.norvinex.anime4up.app_api.AoApiLinks;
import com.norvinex.anime4up.app_api.AoAppStatusAll;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AoSplash extends AppCompatActivity {
    private ProgressBar loading;
    private Button goToDo;
    private LinearLayout  login_area;
    private Button login ,guest  ;
    private TextView messageScreen;
    /**
     * Sign-in flag read from the "user" store in onCreate. The status callback uses it to choose
     * between going straight to AoMain and showing the login area.
     */
    private boolean isAuth;
    private SharedPreferences adSharedPreferences;
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao_splash);

        AoHomeFont.overrideFont(this , "SERIF", "fonts/ff.ttf");
        loading = findViewById(R.id.loadBooked);
        goToDo = findViewById(R.id.goToDo);
        messageScreen = findViewById(R.id.messageScreen);
        login_area = findViewById(R.id.login_area);
        login = findViewById(R.id.login);
        guest = findViewById(R.id.guest);

        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        // This file is wiped on every launch. StoreAds refills it after a successful status reply
        // with a non-zero status, or when button 2 continues to AoMain; otherwise it stays empty.
        adSharedPreferences = getSharedPreferences("ads", Context.MODE_PRIVATE);
        adSharedPreferences.edit().clear().apply();

        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // On first launch this creates the flag as false. Because apply updates the in-memory
        // values at once, the getBoolean below then reads false, so its default of true is never
        // reached.
        if(!sharedPreferences.contains("isAuth")){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isAuth",false);
            editor.apply();
        }
        isAuth = sharedPreferences.getBoolean("isAuth",true);

        // Without an active connection no request is made. The user sees a toast, the spinner is
        // hidden and nothing retries, so the screen stays as it is.
        if( isNetworkAvailable()){
            getStatus();
        }else {
            Toast.makeText(getApplicationContext() , R.string.ao_check_connection , Toast.LENGTH_LONG).show();
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the sign-in screen and finishes the splash so Back does not return here.
     */
    private void GoToLogin(){
        Intent i = new Intent(getApplicationContext() , AoSignIn.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Asks for the status of this package at this build's version name. Retrofit runs the call in
     * the background and delivers the callbacks on the main thread, so they can change views
     * directly.
     */
    private void getStatus(){

        AoApiLinks apiService = AoApiBase.getRetrofit().create(AoApiLinks.class) ;
        Call<AoAppStatusAll> call = apiService.getServerStatus(getPackageName() , BuildConfig.VERSION_NAME);
        call.enqueue(new Callback<AoAppStatusAll>() {
            @Override
            public void onResponse(Call<AoAppStatusAll> call, Response<AoAppStatusAll> response) {
                final AoAppStatusAll serverStatus = response.body() ;
                // an error response carries no body
                if (serverStatus == null){
                    loading.setVisibility(View.INVISIBLE);
                    return;
                }
                // A status of 0 stops here with the server message. Ads are stored only when the
                // button continues to AoMain, whose screens read them.
                if (serverStatus.getApp_status() == 0){
                    messageScreen.setText(serverStatus.getApp_message());
                    messageScreen.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    // Button mode from the server: 0 keeps the button hidden; 1 opens the button
                    // link through ACTION_VIEW and leaves the splash open; 2 stores the ads and
                    // moves on to AoMain.
                    final int btn = serverStatus.getApp_button_status() ;
                    if(btn!=0){
                        goToDo.setText(serverStatus.getApp_button_label());
                        goToDo.setVisibility(View.VISIBLE);
                        goToDo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(btn == 1){
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(serverStatus.getApp_button_link())));
                                }else if(btn == 2) {
                                    StoreAds(serverStatus.getAds());
                                    Intent i = new Intent(getApplicationContext() , AoMain.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    finish();
                                }
                            }
                        });
                    }
                }else{
                    // Ads are stored before either path is taken, so they are in place whether
                    // AoMain is reached directly, as a guest, or later after signing in.
                    StoreAds(serverStatus.getAds());
                    // A user who is not signed in chooses here: login goes to AoSignIn, and guest
                    // goes to AoMain without signing in.
                    if (isAuth == false){
                        login_area.setVisibility(View.VISIBLE);
                        login.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GoToLogin();
                            }
                        });
                        guest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(getApplicationContext() , AoMain.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                            }
                        });
                        loading.setVisibility(View.GONE);
                    }else {
                        Intent i = new Intent(getApplicationContext() , AoMain.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                }
               // Runs after every branch, including those that already called finish, and sets the
               // spinner to INVISIBLE even where it was just set to GONE.
               loading.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onFailure(Call<AoAppStatusAll> call, Throwable t) {
                // A network or parsing failure only hides the spinner. No message is shown and the
                // user stays on the splash.
                loading.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * True only when there is an active network that reports itself connected; a null result means
     * no active network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Writes each ad as Gson JSON under the ad's own name, so an ad with a repeated name replaces
     * the earlier one and an empty list writes nothing. A reader finds an ad by its name and
     * parses the JSON back into an AoAdItem.
     */
    private void StoreAds(List<AoAdItem> aoAdItems){
        SharedPreferences.Editor editor = adSharedPreferences.edit();
        for (int i = 0; i < aoAdItems.size(); i++) {
            String json = new Gson().toJson(aoAdItems.get(i));
            editor.putString(aoAdItems.get(i).getName(), json);
            editor.apply();
        }
    }

}
