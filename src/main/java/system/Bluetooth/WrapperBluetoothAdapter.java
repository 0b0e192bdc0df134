package system.Bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.VallaLio.TaterMenu;

public class WrapperBluetoothAdapter
{
	private BluetoothAdapter mBluetoothAdapter	= null;
	public String strName						= null;
	
	public WrapperBluetoothAdapter(){}
	
	public void getBluetoothName(){
		// With no adapter, strName and the TaterMenu values stay unchanged.
		if(mBluetoothAdapter!= null){
				strName = mBluetoothAdapter.getName();
				TaterMenu.setNickName(strName, false);
				TaterMenu.g_Bluetooth_MAC = mBluetoothAdapter.getAddress();
		}return;
	}
	
	public void startBluetooth(){
		// Only the first call fetches the default adapter and pushes its name and address to
		// TaterMenu; later calls do nothing.
		if(mBluetoothAdapter == null){
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			getBluetoothName();
		}
		
	}
	//-1==ERROR|0==disabled|1==enabled
	public int startBluetoothAdapter()
	{
		{
			startBluetooth();
		}
		return (mBluetoothAdapter == null ?
				-1: !mBluetoothAdapter.isEnabled() ?
				0:1);
	}
			
			
	/**
	 * check whether the phone's bluetooth is discoverable
	 * @return true if its already discoverable
	 */
	public boolean isDiscoverable() 
    {
        // startBluetooth must have found an adapter before this is called.
        return (mBluetoothAdapter.getScanMode() == 
        		BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE ? 
        				true:false);
    }
	
	/**
     * Look up a remote bluetooth device by its MAC address
     */
    public void wRequest_Connect_Device(String strMAC) 
    {
         mBluetoothAdapter.getRemoteDevice(strMAC);
    }
    
    /**
     * return bluetooth adapter name;
     * @return string of bluetooth name
     */
    public String getName()
    {
    	// Reads the adapter directly, so it can differ from the cached strName.
    	return mBluetoothAdapter.getName();
    }
}
