/*
 * Robolectric tests of the cell scanner. cells() fakes the LTE cells that the telephony service
 * reports, and lastScan() reads the latest line the scanner logged under its scan tag. One test
 * checks the logged cell list and the GridWatchService signal sent when every cell disappears. The
 * other checks that repeated starts share one timed scan loop and that destroying the service
 * stops that loop. It also checks that on battery the service registers an accelerometer listener
 * and removes it on destroy.
 */
package com.syronor.gridwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.syronor.gridwatch.CellStrengthChange.CellStrengthScannerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CellStrengthScannerServiceTest {
    /**
     * Shadow of the application's TelephonyManager, so setAllCellInfo changes what the service
     * under test reads.
     */
    private final ShadowTelephonyManager telephony = shadowOf((TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE));

    private void cells(int count) {
        List<CellInfo> cells = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Cell i gets CI 100+i and RSRP -90-i, so three cells log as 100|-90:101|-91:102|-92.
            cells.add(CellInfoLteBuilder.newBuilder()
                    .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(100 + i).build())
                    .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90 - i).build()).build());
        }
        telephony.setAllCellInfo(cells);
    }

    private static String lastScan() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("cellScannerService:scan");
        // Throws if the scanner has logged nothing yet under that tag.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void signalsWhenTheVisibleCellsVanish() {
        Phone.grantLocation();
        Phone.battery(BatteryManager.BATTERY_PLUGGED_AC);
        cells(4);
        Phone.start(CellStrengthScannerService.class, new Intent(Phone.app(), CellStrengthScannerService.class));
        // Each cell is logged as CI|RSRP, and the cells are joined by colons.
        assertEquals("100|-90:101|-91:102|-92:103|-93", lastScan());

        cells(0);
        // One second of virtual time lets the next scan run and see no cells.
        Phone.idle(1000);
        assertEquals("none", lastScan());
        Intent signal = Phone.nextStarted(GridWatchService.class);
        assertEquals("cell_change", signal.getStringExtra("manual_state"));
        // val carries the number of cells seen before they vanished, here 4.
        assertEquals("4", signal.getStringExtra("val"));
    }

    @Test
    public void aNewStartKeepsOneScanLoopAndDestroyEndsItAndTheAccelerometer() {
        Phone.grantLocation();
        Phone.battery(BatteryManager.BATTERY_PLUGGED_AC);
        ServiceController<CellStrengthScannerService> twice = Robolectric.buildService(CellStrengthScannerService.class)
                .create().startCommand(0, 1).startCommand(0, 2);
        ShadowLog.clear();
        Phone.idle(1000);
        // Exactly one scan runs in the following second, so the second start did not add a loop.
        assertEquals(1, ShadowLog.getLogsForTag("cellScannerService:scan").size());
        twice.destroy();
        // Ten idle seconds after destroy add no scan, so destroy removes the pending loop.
        Phone.idle(10000);
        assertEquals(1, ShadowLog.getLogsForTag("cellScannerService:scan").size());

        // on battery the service listens to the accelerometer before a scan
        Phone.battery(0);
        ShadowSensorManager sensors = shadowOf((SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceController<CellStrengthScannerService> onBattery = Robolectric.buildService(CellStrengthScannerService.class).create().startCommand(0, 1);
        // The listener is registered right after the start command, before any scan runs.
        assertTrue(sensors.hasListener(onBattery.get()));
        onBattery.destroy();
        assertFalse(sensors.hasListener(onBattery.get()));
    }
}
