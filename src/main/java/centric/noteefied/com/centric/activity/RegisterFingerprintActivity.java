/*
 * Enrolls fingerprint unlock. On API 23 and up, with hardware present, permission granted, a
 * fingerprint enrolled and a secure lock screen, it creates an AES key in the Android Keystore
 * that needs user authentication. It then initialises a CBC cipher with that key and gives it to
 * FingerprintHandler. FingerprintHandler reports back through fingerprintCallback. Success stores
 * isFingerprintEnabled in shared preferences and reveals the button to the dashboard. The fifth
 * failure sends the user to the dashboard.
 */
package centric.noteefied.com.centric.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v13.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.security.FingerprintHandler;
import centric.noteefied.com.centric.utils.Msg;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class RegisterFingerprintActivity extends AppCompatActivity implements View.OnClickListener {
  /**
   * cipherInit looks the key up by the literal "centricKey", so a change to this alias must be
   * made there too.
   */
  private static final String KEY_NAME = "centricKey";

  Context context;

  @BindView(R.id.icon)
  ImageView icon;

  @BindView(R.id.errorText)
  TextView errorText;

  @BindView(R.id.desc)
  TextView desc;

  @BindView(R.id.fab)
  FloatingActionButton fab;
  KeyguardManager keyguardManager;
  FingerprintManager fingerprintManager;

  private KeyStore keyStore;
  private Cipher cipher;
  /**
   * Counts failed callbacks; it is never reset while this activity lives.
   */
  private int attempts = 0;
  private SharedPreferences prefs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    setContentView(R.layout.activity_register_fingerprint);
    initViews();
    initListeners();

    // prefs must be set before initFingerPrint, because fingerprintCallback writes to it. Mode 0
    // is MODE_PRIVATE.
    prefs = getSharedPreferences(getString(R.string.db_master), 0);
    // Below API 23 no fingerprint setup runs; the button is the only way on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      initFingerPrint();
    }
  }

  private void initViews() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window w = getWindow();
      w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    ButterKnife.bind(this);
  }

  private void initListeners() {
    fab.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.fab:
        startActivity(new Intent(context, DashboardActivity.class));
        finish();
        break;
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  private void initFingerPrint() {
    keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
    fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

    // Without hardware, or with no enrolled fingerprint or no secure lock screen, nothing starts
    // and no message is shown.
    if (fingerprintManager.isHardwareDetected()) {
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
        Msg.Toast("Fingerprint authentication permission not enabled", context);
      } else if (fingerprintManager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure()) {
        generateKey();
        // Authentication starts only if the cipher could be initialised with the stored key.
        if (cipherInit()) {
          FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
          new FingerprintHandler(this, getLocalClassName()).startAuth(fingerprintManager, cryptoObject);
        }
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  protected void generateKey() {
    try {
      keyStore = KeyStore.getInstance("AndroidKeyStore");
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    KeyGenerator keyGenerator;
    try {
      keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
    } catch (NoSuchAlgorithmException | NoSuchProviderException exc) {
      throw new RuntimeException("Failed to get KeyGenerator instance", exc);

    }
    try {
      // An AndroidKeyStore instance must be loaded with a null parameter before use.
      keyStore.load(null);
      // Because user authentication is required, the key can only be used once the fingerprint
      // prompt unlocks it through the CryptoObject.
      keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
      keyGenerator.generateKey();
    } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
      throw new RuntimeException(exc);

    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  public boolean cipherInit() {
    try {
      // The transformation must match the key's AES/CBC/PKCS7 settings, or cipher.init fails.
      cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw new RuntimeException("Failed to get Cipher", e);
    }

    try {
      keyStore.load(null);
      SecretKey key = (SecretKey) keyStore.getKey("centricKey", null);
      cipher.init(Cipher.ENCRYPT_MODE, key);
      return true;
    } catch (KeyPermanentlyInvalidatedException e) {
      return false;
    } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
        | NoSuchAlgorithmException | InvalidKeyException e) {
      throw new RuntimeException("Failed to init Cipher", e);
    }
  }

  @SuppressLint("SetTextI18n")
  public void fingerprintCallback(final String message, Boolean success) {
    if (success) {
      icon.setImageResource(R.drawable.ic_check_circle_teal_400_48dp);
      errorText.setText(Html.fromHtml("<font color=#00897B>" + message + "</font>"));
      desc.setText("Success! You can now unlock Centric using your fingerprint.");
      // This flag is the only state the enrollment leaves behind for the rest of the app.
      prefs.edit().putBoolean("isFingerprintEnabled", true).apply();
      fab.show();
    } else {
      attempts++;
      icon.setImageResource(R.drawable.ic_error_red_600_48dp);
      errorText.setText(message);

      // After 1.5 seconds the fingerprint icon comes back. The attempt limit is checked only then,
      // so the error stays visible first.
      new Handler().postDelayed(new Runnable() {
        public void run() {
          icon.setImageResource(R.drawable.ic_fingerprint_white_48dp);
          errorText.setText(message);
          // The fifth failure leaves for the dashboard without enabling fingerprint unlock.
          if (attempts >= 5) {
            startActivity(new Intent(context, DashboardActivity.class));
            Msg.Toast("Unable to enroll your fingerprint", context);
            finish();
          }
        }
      }, 1500);
    }
  }
}
