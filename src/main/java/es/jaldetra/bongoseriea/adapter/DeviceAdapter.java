/*
 * Shows Bluetooth devices found by a scan in a list. setData swaps in a new list of
 * BluetoothProperties and redraws it. getView inflates or reuses each row and fills in the name,
 * the MAC address, a fixed detected status and a signal icon chosen by RSSI.
 */
package es.jaldetra.bongoseriea.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.ble.BluetoothProperties;

import java.util.List;

public class DeviceAdapter extends ArrayAdapter {

    /**
     * Kept for the layout inflater in getView, together with the row layout id passed to the
     * constructor.
     */
    private Context context;
    private int resource;


    public DeviceAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
    }

    /**
     * 更新数据
     * @param devices 新的设备列表
     */
    public void setData(List<BluetoothProperties> devices){
        //更新数据前清空现有数据
        clear();
        //最新的数据加入，更新数据
        addAll(devices);
        //刷新
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceHolder holder ;
        // A new row is inflated and its views looked up once; recycled rows reuse the holder
        // stored in the view tag.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(resource,parent,false);
            holder=new DeviceHolder();
            holder.name_text=convertView.findViewById(R.id.tv_model);
            holder.mac_text=convertView.findViewById(R.id.tv_macaddr);
            holder.signal_image=convertView.findViewById(R.id.iv_signal);
            holder.state_text=convertView.findViewById(R.id.tv_device_state);
            convertView.setTag(holder);
        }else {
            holder = (DeviceHolder) convertView.getTag();
        }

        BluetoothProperties bluetoothProperties  = (BluetoothProperties) getItem(position);
        try {
            holder.name_text.setText(bluetoothProperties.getBtname());//设备名字
            holder.mac_text.setText(bluetoothProperties.getMacaddr());//设备mac
            holder.state_text.setText(R.string.device_detect);//设备状态
            //根据信号强度显示图标
            if (bluetoothProperties.getRssi() <= 0 && bluetoothProperties.getRssi() >= -60) {
                holder.signal_image.setImageResource(R.mipmap.ic_bluetooth_white);

            } else if (bluetoothProperties.getRssi() >= -70 && bluetoothProperties.getRssi() < -60) {
                holder.signal_image.setImageResource(R.mipmap.ic_bluetooth_white);

            }else if (bluetoothProperties.getRssi() >= -80 && bluetoothProperties.getRssi() < -70) {
                holder.signal_image.setImageResource(R.mipmap.ic_bluetooth_white);

            }else {
                holder.signal_image.setImageResource(R.mipmap.ic_bluetooth_white);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Caches the four row views so recycled rows skip findViewById.
     */
    class DeviceHolder {

        /**
         * 名字
         */
        TextView name_text;

        /**
         * mac
         */
        TextView mac_text;

        /**
         * 设备状态
         */
        TextView state_text;
        /**
         * 设备信号
         */
        ImageView signal_image;
        

    }


}
