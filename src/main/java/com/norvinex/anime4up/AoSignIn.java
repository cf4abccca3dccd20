/*
 * Signs the user in from an email and password form. The tap sends the package name, app version,
 * email and password through Retrofit asynchronously. A reply with status 200 stores isAuth and
 * the email in the private "user" preferences, starts AoMain and closes this screen. Any other
 * reply, or an empty body, shows a refusal toast, and a transport failure shows a connection
 * toast.
 */
package com.norvinex.anime4up;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvinex.anime4up.app_api.AoApiBase;
import com.norvinex.anime4up.app_api.AoApiLinks;
import com.norvinex.anime4up.app_api.AoLoginAll;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the email and password to login. A match signs the user in through the "user"
 * preferences and opens AoMain; a refusal stays here with a message.
 */
public class AoSignIn extends AppCompatActivity {
    private EditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao_sign_in);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        findViewById(R.id.sign_in).setOnClickListener(v -> signIn(email.getText().toString(), password.getText().toString()));
    }

    private void signIn(String _email, String _password) {
        AoApiBase.getRetrofit().create(AoApiLinks.class).Login(getPackageName(), BuildConfig.VERSION_NAME, _email, _password).enqueue(new Callback<AoLoginAll>() {
            @Override
            public void onResponse(Call<AoLoginAll> call, Response<AoLoginAll> response) {
                AoLoginAll login = response.body();
                // For an HTTP error Retrofit leaves body() null, so that case takes the refusal
                // branch instead of throwing.
                if (login != null && login.getStatus() == 200) {
                    // apply writes to disk in the background, but the new values can be read from
                    // the preferences at once.
                    getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                            .putBoolean("isAuth", true)
                            .putString("email", _email)
                            .apply();
                    Intent i = new Intent(getApplicationContext(), AoMain.class);
                    // Starting an activity from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    // Finishing removes the sign-in form, so Back from AoMain does not return to
                    // it.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.ao_login_refused, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<AoLoginAll> call, Throwable t) {
                // Transport errors such as no connection land here; HTTP error codes go to
                // onResponse instead.
                Toast.makeText(getApplicationContext(), R.string.ao_check_connection, Toast.LENGTH_LONG).show();
            }
        });
    }
}
