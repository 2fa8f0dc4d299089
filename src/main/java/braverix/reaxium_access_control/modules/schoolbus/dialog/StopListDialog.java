/*
 * Shows a route sheet for a list of stops as an expandable RecyclerView. Each Stops entry is
 * turned into an ExpandableModel with its order, number, name, shortened time, student count and
 * the users read from RouteStopUsersDAO. Rows are given alternating colour pairs. A null or empty
 * list shows the empty-list text instead of the list. Closing, whether by dismiss or cancel, first
 * stops the thread pool if one is set.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.queue.ThreadPool;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.modules.schoolbus.expansion.ExpandableAdapter;
import braverix.reaxium_access_control.modules.schoolbus.expansion.ExpandableModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StopListDialog extends SiblingDialog {

    private LinearLayout closeDialog;

    private RecyclerView list;
    private TableLayout studentTable;
    private TextView emptyList;

    private TextView routeTitle;

    private ThreadPool stopListDialogThreadPool;

    private List<Stops> stopsList;
    private RouteStopUsersDAO routeStopUsersDAO;
    private Context mContext;

    private String routeName;




    /**
     * The theme is fixed to R.style.SiblingDialog. stopsList may be null, and onCreate checks for
     * that before using it.
     */
    public StopListDialog(Context context, List<Stops> stopsList,String routeName) {
        super(context, R.style.SiblingDialog);

        mContext = context;
        this.stopsList = stopsList;
        this.routeName = routeName;
        routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_list_dialog);

        closeDialog = (LinearLayout) findViewById(R.id.backButton);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissThisDialog();
            }
        });

        routeTitle = (TextView) findViewById(R.id.titleTextView);

        emptyList = (TextView) findViewById(R.id.emptyList);
        list = (RecyclerView) findViewById(R.id.list);

        // In the empty branch setView is never called, so the route title is not set and keeps
        // whatever text the layout gives it.
        if (stopsList == null || stopsList.isEmpty()) {
            emptyList.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            emptyList.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);

            list.setLayoutManager(new LinearLayoutManager(this.mContext));
            // getModels() runs twice while the list is shown: once here and once inside
            // getPredefinedColors to get the size. Each stop's users are therefore read from the
            // DAO twice.
            ExpandableAdapter adapter = new ExpandableAdapter(this.mContext, getModels(), getPredefinedColors());
            list.setAdapter(adapter);

            setView();
        }
    }


    private void setView(){
        //Imprimir el Nombre del Route
        routeTitle.setText("ROUTE SHEET FOR "+ routeName);
    }

    /**
     * Builds one colour pair per stop so that rows alternate. For example, three stops give
     * (#FFFFFF, #C0C0C0), then (#C0C0C0, #FFFFFF), then (#FFFFFF, #C0C0C0), with each row's second
     * colour being the next row's first.
     */
    private ArrayList<Pair<Integer, Integer>> getPredefinedColors() {
        ArrayList<Pair<Integer, Integer>> predefinedColors = new ArrayList<>();
        int colorEven = Color.parseColor("#FFFFFF");
        int colorOdd = Color.parseColor("#C0C0C0");
        int size = getModels().size();
        for (int i = 0; i < size; i++) {
            if (i % 2 == 0) {
                predefinedColors.add(Pair.create(colorEven, colorOdd));
            } else {
                predefinedColors.add(Pair.create(colorOdd, colorEven));
            }
        }
        return predefinedColors;
    }

    private ArrayList<ExpandableModel> getModels() {
        ArrayList<ExpandableModel> models = new ArrayList<>();

        // Stop times are parsed as hours, minutes and seconds and shown without the seconds, so
        // "07:45:30" becomes "07:45".
        SimpleDateFormat formatterEntire = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat formatterShortTime = new SimpleDateFormat("HH:mm");

        for (int i = 0; i < stopsList.size(); i++) {
            ExpandableModel model = new ExpandableModel();
            // getStopOrder() must not be null, since toString() is called on it directly.
            model.setStopOrder(stopsList.get(i).getStopOrder().toString());
            model.setStopId(stopsList.get(i).getStopNumber());
            model.setStopDescription(stopsList.get(i).getStopName());

            String entireTime = stopsList.get(i).getStopTime();
            try {
                Date date = formatterEntire.parse(entireTime);
                model.setStopTime(formatterShortTime.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                model.setStopTime(entireTime);
            }
            // The count comes from the size of the Stops object's own users list, while the
            // expandable user list is loaded separately from the DAO by stop id.
            model.setStudentText(stopsList.get(i).getUsers().size()+"");
            model.setUserList(routeStopUsersDAO.getUsersAtAStop(stopsList.get(i).getStopId()));
            models.add(model);
        }

        return models;
    }



    /**
     * Stops the pool only if it has been set; otherwise closing the dialog does nothing extra
     * here.
     */
    private void destroyThreadPool() {
        if (stopListDialogThreadPool != null) {
            stopListDialogThreadPool.stop();
        }
    }

    private void dismissThisDialog() {
        dismiss();
    }
    /**
     * Both cancel and dismiss stop the pool before the dialog closes, so it is cleaned up however
     * the dialog is closed.
     */
    @Override
    public void cancel() {
        destroyThreadPool();
        super.cancel();
    }

    @Override
    public void dismiss() {
        destroyThreadPool();
        super.dismiss();
    }


}
