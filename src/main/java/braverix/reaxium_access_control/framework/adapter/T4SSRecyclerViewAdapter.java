package braverix.reaxium_access_control.framework.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.framework.holder.T4SSHolder;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;

import java.util.List;

/**
 * Base of the lists shown with T4SSHolders: subclasses give the list, the listener and the holder
 * of each view type, and each row is filled by its holder's setViewValues.
 *
 * @param <HOLDER> the holder of the rows
 * @param <BEAN>   the object of each row
 */
public abstract class T4SSRecyclerViewAdapter<HOLDER extends T4SSHolder<BEAN>, BEAN> extends RecyclerView.Adapter<HOLDER> {

    private final Context context;

    public T4SSRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * The rows of the list; null is shown as an empty list.
     */
    protected abstract List<BEAN> getWorkingList();

    protected abstract OnItemInHolderSelected getListener();

    /**
     * The holder of a row of the view type.
     */
    protected abstract HOLDER getHolder(ViewGroup parent, int viewType);

    //***************************************************************************************

    @NonNull
    @Override
    public HOLDER onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return getHolder(parent, viewType);
    }

    //***************************************************************************************

    @Override
    public void onBindViewHolder(@NonNull HOLDER holder, int position) {
        holder.setViewValues(getWorkingList().get(position), getListener(), context);
    }

    //***************************************************************************************

    @Override
    public int getItemCount() {
        List<BEAN> workingList = getWorkingList();
        return workingList != null ? workingList.size() : 0;
    }
}
