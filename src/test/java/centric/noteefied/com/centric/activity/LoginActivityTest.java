package centric.noteefied.com.centric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import centric.noteefied.com.centric.R;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginWithEmptyFieldsMarksThemAndSendsNothing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MaterialEditText agency = activity.findViewById(R.id.agencyIdEditText);
        MaterialEditText user = activity.findViewById(R.id.usernameEditText);
        MaterialEditText password = activity.findViewById(R.id.passwordEditText);
        user.setText("nurse1");

        activity.findViewById(R.id.loginButton).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Required field", String.valueOf(agency.getError()));
        assertNull(user.getError());
        assertEquals("Required field", String.valueOf(password.getError()));
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());
    }
}
