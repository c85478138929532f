/*
 * Lists the Bluetooth devices already bonded to the default adapter and returns the address of the
 * one the user taps. One loop fills two parallel lists, the shown labels and the bare addresses,
 * so a list position indexes both. The result stays cancelled unless a row is tapped.
 */
package co.briberix.pockets;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

/**
 * 페어링된 블루투스 장치 중 하나를 골라 그 주소를 EXTRA_DEVICE_ADDRESS 로 돌려준다(RESULT_OK).
 */
public class DeviceListActivity extends AppCompatActivity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private ArrayList<String> mAddresses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Set before anything else so that leaving with Back, without tapping a row, reports
        // RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);

        ArrayList<String> names = new ArrayList<>();
        // Each label is the name, a newline, then the address. The address goes into mAddresses at
        // the same index, and onItemClick relies on that index.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            names.add(device.getName() + "\n" + device.getAddress());
            mAddresses.add(device.getAddress());
        }

        ListView lstv = (ListView) findViewById(R.id.list_main);
        lstv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
