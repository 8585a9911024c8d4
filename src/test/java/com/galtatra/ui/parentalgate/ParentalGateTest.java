package com.galtatra.ui.parentalgate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.galtatra.AppTest;
import com.galtatra.GaltatraFrameActivity;
import com.galtatra.R;
import com.galtatra.ui.settings.SettingsDialog;
import com.galtatra.utils.LSUserHandlerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The gate in front of the carousel's settings: 3, 6 and 9 in any order pass it, nothing else. */
@RunWith(RobolectricTestRunner.class)
public class ParentalGateTest extends AppTest {

    @Test
    public void only369OpensTheDialogBehindIt() {
        LSUserHandlerUtil.setFirstStartFalse();
        GaltatraFrameActivity frame = launch(new Intent(RuntimeEnvironment.getApplication(), GaltatraFrameActivity.class));
        View settings = frame.findViewById(R.id.settings_button);

        // A wrong button, even after a right one, closes the gate without the dialog; so does close
        for (int[] buttons : new int[][]{{R.id.button3, R.id.button5}, {R.id.closeButton}}) {
            settings.performClick();
            Dialog gate = ShadowDialog.getLatestDialog();
            assertTrue(gate instanceof ParentalGateDialog && gate.isShowing());
            for (int button : buttons) {
                gate.findViewById(button).performClick();
            }
            assertFalse(gate.isShowing());
            assertSame(gate, ShadowDialog.getLatestDialog());
        }

        // 9, 3 and 6, a right one twice on the way
        settings.performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        for (int button : new int[]{R.id.button9, R.id.button9, R.id.button3}) {
            gate.findViewById(button).performClick();
        }
        assertTrue(gate.isShowing());
        gate.findViewById(R.id.button6).performClick();
        assertFalse(gate.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SettingsDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
