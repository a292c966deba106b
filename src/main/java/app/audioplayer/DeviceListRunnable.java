package app.audioplayer;

import com.lorvivan.exportitcli.R;
import com.lorvivan.exportitcli.activity.eXportitClient;

/**
 * Runs on the main thread after a SimpleBackgroundTask finishes. Code 0 means it completed and
 * code 1 means it was interrupted.
 */
public final class DeviceListRunnable implements Runnable {
    /** Code describing the type of task this is */
    public final int code;

    /** A handle to the object that instantiated this Runnable */
    public final SimpleBackgroundTask task;

    /**
     * Initialize the DeviceListRunnable
     *
     * @param task A handle to the object that instantiated this runnable.
     */
    public DeviceListRunnable(SimpleBackgroundTask task, int code) {
        this.code = code;
        this.task = task;
    }

    /**
     * Executes the code in the {@link #run()} method.
     */
    @Override
    public final void run() {
        switch (this.code) {
            case 0:
                // The cast means only eXportitClient.DeviceListTask may post code 0.
                final eXportitClient.DeviceListTask listTask = (eXportitClient.DeviceListTask) task;

                // While any list is in use, media servers are only appended, so the current
                // adapter and the user's position stay in place.
                if (listTask.outer.deviceListInUse || listTask.outer.serverListInUse || listTask.outer.transferListInUse) {
                    // Go through checking for new devices
                    if (eXportitClient.discoveredDevices.size() > 0) {
                        // check if the media server is already in the list
                        for (int i=0; i < eXportitClient.discoveredDevices.size(); i++) {
                            if (eXportitClient.discoveredDevices.get(i) != null && eXportitClient.discoveredDevices.get(i).device != null && eXportitClient.discoveredDevices.get(i).device.getType() != null &&
                                    eXportitClient.discoveredDevices.get(i).device.getType().getType().contains("MediaServ")) {
                                boolean alreadyInList = false;
                                for (int j=0; j < eXportitClient.shownDevices.size();j++){
                                    // Devices are matched by UDN; a device that is already shown
                                    // is not added a second time.
                                    if (eXportitClient.shownDevices.get(j).udn.equals(eXportitClient.discoveredDevices.get(i).device.getIdentity().getUdn()))
                                        alreadyInList = true;
                                }

                                if (!alreadyInList) {
                                    // add the new device-object into the lists
                                    eXportitClient.shownDevices.add(eXportitClient.discoveredDevices.get(i));
                                    eXportitClient.knownDevices.add(eXportitClient.discoveredDevices.get(i));
                                    listTask.outer.deviceSpinner.refresh();
                                    listTask.outer.deviceAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } else {
                    // Rebuild the adapter of the device list
                    if (eXportitClient.shownDevices.size() >= 0 && listTask.outer.deviceAdapter != null) {
                        listTask.outer.deviceCount = eXportitClient.shownDevices.size();
                        listTask.outer.deviceAdapter = listTask.outer.new DeviceListAdapter(listTask.outer.context, R.layout.device_child, eXportitClient.shownDevices);
                        listTask.outer.deviceListView.setAdapter(listTask.outer.deviceAdapter);
                        // The footer is taken off and put back, so the list keeps one.
                        listTask.outer.deviceListView.removeFooterView(listTask.outer.footerView);
                        listTask.outer.deviceListView.addFooterView(listTask.outer.footerView, null, false);
                        listTask.outer.deviceListView.setOnItemClickListener(listTask.outer.deviceClickListener);
                        eXportitClient.adjustListView(listTask.outer.deviceAdapter, listTask.outer.deviceListView);
                        listTask.outer.deviceListView.setItemsCanFocus(true);
                        listTask.outer.deviceAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1:
                break;
        }
    }
}
