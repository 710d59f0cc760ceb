package com.lantador.airride.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantador.airride.activity.MainActivity;
import com.lantador.airride.standin.StandInBoard;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** What the Bluetooth tests share: the board recipe, the password dialog, the count-byte rule. */
final class BleKit {

    private BleKit() {
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** StandInBoard's recipe: a remembered board, the Vehicle tab, one scan: connected and unlocked. */
    static ActivityController<MainActivity> unlockedMain(StandInBoard board) {
        board.remember();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        board.advertise();
        idle(2000);
        return main;
    }

    /** Types into the latest password or name dialog and presses OK. */
    static void type(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
    }

    /** The writes made since the board had `from` of them. */
    static List<String> since(StandInBoard board, int from) {
        List<String> writes = board.getWrites();
        return writes.subList(from, writes.size());
    }

    /** "AA", the payload, the number of zero bits in the payload, "BB", in upper case. */
    static String frame(String payload) {
        int zeros = 0;
        for (int i = 0; i < payload.length(); i += 2) {
            zeros += 8 - Integer.bitCount(Integer.parseInt(payload.substring(i, i + 2), 16));
        }
        return ("AA" + payload + String.format("%02X", zeros) + "BB").toUpperCase();
    }

    /** The board notifies these bytes now, alone, as a board that reports one change does. */
    static void notify(byte[] value) {
        BluetoothGatt gatt = ReflectionHelpers.getField(BluetoothCore.getInstance(), "gatt");
        BluetoothGattCharacteristic config = new BluetoothGattCharacteristic(
                BleDefinedUUID.Characteristic.UUID_CONFIG, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        config.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, config);
        idle(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
