/*
 * Runs a reader firmware update. The simulated M35 is connected and recorded in TransferStation,
 * MposFirmWareFragment is opened inside SDKMainLayoutActivity, and the test waits until the screen
 * finishes or sets a result. It then expects result code 1, the stored reader version still the
 * one the reader reported, and the reader disconnected. The @After closes the M35 so later tests
 * connect afresh.
 */
package com.landania.pay.sdks.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.landania.pay.sdks.invoke.CashierTest;
import com.landania.pay.sdks.mpos.base.MposConnectHelper;
import com.landania.pay.sdks.mpos.base.MposHelper;
import com.landania.pay.sdks.mpos.base.MposHelperFactory;
import com.landania.pay.sdks.mpos.base.TransferStation;
import com.landania.pay.sdks.mpos.ui.firmware.MposFirmWareFragment;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderFirmwareTest {

    @After
    public void disconnect() {
        new MposConnectHelper().closeDevice(MposConnectHelper.M35MODEL);
    }

    @Test
    public void olderReaderFirmwareIsUpdatedToTheEnd() throws Exception {
        // the reader reports CMBC-A-V20160601, the SDK ships CMBC-A-V20160619: the image is downloaded
        // to the end, then the reader restarts (disconnects)
        Application app = RuntimeEnvironment.getApplication();
        MposHelper landi = MposHelperFactory.getMposHelperInstance(MposConnectHelper.M35MODEL);
        landi.initDevice(app, "");
        assertTrue(landi.openDevice(CommunicationManagerBase.READER_ADDRESS));
        TransferStation.setMposModel(app, MposConnectHelper.M35MODEL);

        Intent intent = new Intent(app, SDKMainLayoutActivity.class).putExtra("fragmentBody", MposFirmWareFragment.class.getName())
                .putExtra("hideWindowTitle", true).putExtra("hideBottom", true);
        Activity screen = Robolectric.buildActivity(SDKMainLayoutActivity.class, intent).setup().get();
        // the loading dialog shows while the image downloads: wait for the result, not for any dialog
        CashierTest.waitFor(() -> screen.isFinishing() || shadowOf(screen).getResultCode() != 0);
        // Code 1 equals Activity.RESULT_FIRST_USER, the code this flow sets on completion.
        assertEquals(1, shadowOf(screen).getResultCode());
        // TransferStation keeps the version the reader reported before the update.
        assertEquals("CMBC-A-V20160601", TransferStation.getPosVersion(app));
        // The reader restarted after the update and no longer counts as connected.
        assertTrue(!landi.isConnected());
    }
}
