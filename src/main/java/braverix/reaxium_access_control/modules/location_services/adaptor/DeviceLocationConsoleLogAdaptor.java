/*
 * Shows recorded device locations as text rows in a RecyclerView, keeps one row highlighted, and
 * can replay the list step by step. A replay starts a background Player thread that walks the list
 * from REPLAY_POSITION and sends each index to a ReplayHandler about once a second. The
 * ReplayHandler moves the highlight to that row and hands its location to the OnItemSelected
 * listener. When the walk ends, -1 makes it pass null and clear the flags. The replay flags and
 * position are static, so every adapter instance and the thread share them.
 */
package braverix.reaxium_access_control.modules.location_services.adaptor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.listeners.OnItemSelected;
import braverix.reaxium_access_control.modules.location_services.model.DeviceLocation;
import braverix.reaxium_access_control.modules.location_services.view_holder.DeviceLocationViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DeviceLocationConsoleLogAdaptor extends RecyclerView.Adapter<DeviceLocationViewHolder> {

    /**
     * True from the start of a replay run until the handler receives -1; while true,
     * addNewDeviceLocation discards incoming locations rather than queueing them.
     */
    public static Boolean IS_PLAYING = false;
    /**
     * Read by the Player before each step; replayConsoleLog and the end-of-replay message both
     * reset it to false.
     */
    public static Boolean STOP_PLAYING = false;
    /**
     * Next index the Player will send. Example: with 5 rows, a stop during the pause after index 2
     * leaves it at 3, so the next replay resumes at 3. It returns to 0 on clearData or after a
     * full pass.
     */
    public static int REPLAY_POSITION = 0;
    private List<DeviceLocation> deviceLocations = new ArrayList<>();
    private Context context;
    private int selectedPos = RecyclerView.NO_POSITION;
    private OnItemSelected onItemClickListener;

    public DeviceLocationConsoleLogAdaptor(Context context, OnItemSelected onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Locations that arrive during a replay are lost, not added later.
     */
    public void addNewDeviceLocation(final DeviceLocation deviceLocation) {
        if (!IS_PLAYING) {
            insertANewDeviceLocationOnTheConsoleLog(deviceLocation);
        }
    }

    private void insertANewDeviceLocationOnTheConsoleLog(DeviceLocation deviceLocation) {
        deviceLocations.add(deviceLocation);
        // Rebinds every row, not just the appended one.
        notifyDataSetChanged();
    }

    public void clearData() {
        selectedPos = RecyclerView.NO_POSITION;
        REPLAY_POSITION = 0;
        // Swaps in a new list instead of clearing the old one; a running Player reads the field on
        // each pass, so its loop then sees the new empty list.
        deviceLocations = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void replayConsoleLog() {
        STOP_PLAYING = false;
        // With no rows no thread starts, so no -1 message is sent and IS_PLAYING keeps its current
        // value.
        if (!deviceLocations.isEmpty()) {
            ReplayHandler replayHandler = new ReplayHandler();
            new Player(replayHandler).start();
        }
    }


    public void stopConsoleLogReplay() {
        // Only raises the flag; the thread notices it at its next iteration, up to about a second
        // later.
        STOP_PLAYING = true;
    }

    @Override
    public DeviceLocationViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new DeviceLocationViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.device_location_tester_log_item, parent, false));
    }


    @Override
    public void onBindViewHolder(final DeviceLocationViewHolder holder, final int position) {
        DeviceLocation deviceLocation = deviceLocations.get(position);
        // Drives the row's selected state from selectedPos, so rebinding is what moves the
        // highlight.
        holder.container.setSelected(selectedPos == position);
        holder.log.setText(deviceLocation.toString());
        holder.container.setOnClickListener(v -> {
            try {
                // Refreshes the old row, then takes the position at click time through
                // getLayoutPosition, because the bound position may be stale. Any failure is
                // swallowed.
                notifyItemChanged(selectedPos);
                selectedPos = holder.getLayoutPosition();
                notifyItemChanged(selectedPos);

                Log.w(GGGlobalValues.TRACE_ID, "Selecting " + selectedPos);
            } catch (Throwable t) {
                //Do Nothing
            }

        });
    }

    @Override
    public int getItemCount() {
        return deviceLocations.size();
    }

    class Player extends Thread {
        private SimpleHandler handler;

        public Player(SimpleHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                IS_PLAYING = true;

                // The bound is re-read on each pass, so rows added or cleared during the replay
                // change how far it goes.
                for (int i = REPLAY_POSITION; i < deviceLocations.size(); i++) {
                    try {
                        if (STOP_PLAYING) {
                            Log.w(GGGlobalValues.TRACE_ID, "Stopped at " + i);
                            // Saving the stop index lets the next replay resume here.
                            REPLAY_POSITION = i;
                            break;
                        }
                        handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END, i));
                        REPLAY_POSITION = i + 1;
                        // The one-second sleep sets the replay pace; an interrupt is caught, and
                        // the loop simply moves on.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
                // -1 tells the handler that the replay has ended
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END, -1));
            } catch (Exception e) {
                // Reached only if something outside the per-step try fails.
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, null));
            }
        }

    }

    class ReplayHandler extends SimpleHandler {

        @Override
        public void errors(Object dataResponse) {
            //nothing
        }

        @Override
        public void operationResult(Object dataResponse) {
            Integer i = (Integer) dataResponse;
            if (i >= 0) {
                // Ignores an index that no longer exists, for example after clearData during a
                // replay.
                if (i >= deviceLocations.size()) return;
                notifyItemChanged(selectedPos);
                Log.w(GGGlobalValues.TRACE_ID, "Playing Location position " + i);
                selectedPos = i;
                notifyItemChanged(selectedPos);
                onItemClickListener.onItemSelected(deviceLocations.get(selectedPos));
            } else {
                Log.w(GGGlobalValues.TRACE_ID, "Resuming player");
                // A null selection signals to the listener that the replay has finished.
                onItemClickListener.onItemSelected(null);
                IS_PLAYING = false;
                STOP_PLAYING = false;
                // Rewinds only after a full pass; a replay stopped partway keeps its position so
                // it can resume.
                if (REPLAY_POSITION >= deviceLocations.size()) {
                    REPLAY_POSITION = 0;
                }
            }
        }

    }


}
