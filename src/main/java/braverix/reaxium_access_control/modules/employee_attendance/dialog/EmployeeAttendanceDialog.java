/*
 * Shows a dialog listing the employees with attendance records for today, each with whether they
 * are in, their last attendance type and the time counted on the clock. It also lets an employee
 * register attendance through the scanners or by typing a username and password on an on-screen
 * keyboard. The list is rebuilt on a background thread by DataCalculatorWorker, which reads each
 * employee's records from the repository and hands the resulting users to DataCalculatorHandler
 * for the adapter. A successful attendance, reported through the access controller's callback,
 * refreshes the list. onStart and onStop register and unregister the controller for events, and
 * start or stop the scanners unless the hosting fragment already runs them.
 */
package braverix.reaxium_access_control.modules.employee_attendance.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SuccessfulAccessPlayerSingleton;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.attendance.fragment.AttendanceFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisPersonManagementFragment;
import braverix.reaxium_access_control.modules.employee_attendance.adapter.EmployeeListAdapter;
import braverix.reaxium_access_control.modules.employee_attendance.controller.EmployeeAttendanceAccessController;
import braverix.reaxium_access_control.modules.employee_attendance.model.EmployeeAttendance;
import braverix.reaxium_access_control.modules.employee_attendance.repository.EmployeeAttendanceRepository;
import braverix.reaxium_access_control.modules.pinpad.adapter.PinPadAndKeyboardViewAdapter;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolBusScreenFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EmployeeAttendanceDialog extends T4SSDialog {

    private final EmployeeAttendanceRepository employeeAttendanceRepository;
    private EmployeeListAdapter employeeListAdapter;

    private final ReaxiumUsersDAO usersDAO;
    /**
     * Initial backing list given to the adapter. Later results reach the adapter through
     * refreshData, not through this field.
     */
    private List<User> workingUsers = new ArrayList<>();
    private final EmployeeAttendanceAccessController employeeAttendanceAccessController;
    private LinearLayout authenticationContainer;
    private EditText mUserNameInput;
    private EditText mPasswordInput;
    private PinPadAndKeyboardViewAdapter keaboardAdapter;
    private ImageButton showUserAndPasswordContainer;
    /**
     * Host fragment, used only to decide whether this dialog owns the scanners; it may be null.
     */
    private final Fragment currentFragment;

    public EmployeeAttendanceDialog(Context context, int themeResId, Fragment currentFragment) {
        super(context, themeResId);
        this.currentFragment = currentFragment;
        employeeAttendanceRepository = new EmployeeAttendanceRepository(context);
        usersDAO = ReaxiumUsersDAO.getInstance(context);
        // Runs after the controller accepts an attendance. It treats the argument as a User, shows
        // a toast with the name, plays the success tone and reloads the list so the new state
        // appears.
        employeeAttendanceAccessController = new EmployeeAttendanceAccessController(context,
                user -> {
                    User userInSession = (User) user;
                    GGUtil.showAShortToast(getContext(), "Access granted to " + userInSession.getFirstName() + " " + userInSession.getFirstLastName());
                    SuccessfulAccessPlayerSingleton.getInstance(getContext()).initRingTone();
                    refreshEmployeeAttendanceInScreen();
                });
    }

    /**
     * Required by the adapter. Every callback is empty, so touching a row does nothing.
     */
    private final OnItemInHolderSelected actionsWhenEmployeeSelected = new OnItemInHolderSelected() {
        @Override
        public void onClick(AppBean appBean) {
        }

        @Override
        public void onLongClick(AppBean appBean) {
        }

        @Override
        public void onSelected(AppBean appBean, boolean isSelected) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_attendance_status);
        RecyclerView employeeRecyclerView = findViewById(R.id.employeesOnAttendanceRecyclerView);
        Button closeDialogButton = findViewById(R.id.closeDialogButton);
        employeeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        employeeListAdapter = new EmployeeListAdapter(getContext(), actionsWhenEmployeeSelected, workingUsers);
        employeeRecyclerView.setAdapter(employeeListAdapter);
        closeDialogButton.setOnClickListener(click -> {
            dismiss();
        });

        authenticationContainer = findViewById(R.id.authentication_container);
        showUserAndPasswordContainer = findViewById(R.id.accessWithUserAndPasswordContainer);
        // The toggle button both clears the typed credentials and flips the panel, so a reopened
        // panel always starts empty.
        showUserAndPasswordContainer.setOnClickListener(view -> resetAuthenticationPanel());
        setUpManualAuthenticationView();
        // Must run after setUpManualAuthenticationView, because the keyboard adapter is handed
        // mUserNameInput, which is only assigned there.
        setUpKeyboardAndPinPad();

        // Initial load; the list fills in asynchronously once the worker finishes.
        refreshEmployeeAttendanceInScreen();
    }

    private void resetAuthenticationPanel() {
        clearAuthenticationPanelInputs();
        displayOrHideAuthenticationPanel();
    }

    private void displayOrHideAuthenticationPanel() {
        // INVISIBLE rather than GONE keeps the panel's space in the layout. The button shows
        // R.drawable.passwordlogin while the panel is hidden and R.drawable.center_error_x while
        // it is shown.
        if (authenticationContainer.getVisibility() == View.VISIBLE) {
            authenticationContainer.setVisibility(View.INVISIBLE);
            showUserAndPasswordContainer.setImageDrawable(getContext().getResources().getDrawable(R.drawable.passwordlogin));
        } else {
            showUserAndPasswordContainer.setImageDrawable(getContext().getResources().getDrawable(R.drawable.center_error_x));
            authenticationContainer.setVisibility(View.VISIBLE);
        }
    }

    private void clearAuthenticationPanelInputs() {
        mUserNameInput.setText("");
        mPasswordInput.setText("");
    }

    private void setUpManualAuthenticationView() {
        mUserNameInput = findViewById(R.id.username_input);
        // The system keyboard is suppressed. Text arrives through the pin pad and keyboard
        // adapter, which the focus listeners point at whichever field gains focus.
        mUserNameInput.setShowSoftInputOnFocus(false);
        mPasswordInput = findViewById(R.id.password_input);
        mPasswordInput.setShowSoftInputOnFocus(false);

        mUserNameInput.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                keaboardAdapter.setSelectedInput(mUserNameInput);
            }
        });
        mUserNameInput.addTextChangedListener(new FieldTextWatcher(mUserNameInput));


        mPasswordInput.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                keaboardAdapter.setSelectedInput(mPasswordInput);
            }
        });
        mPasswordInput.addTextChangedListener(new FieldTextWatcher(mPasswordInput));


        Button accessWithUserAndPasswordButton = findViewById(R.id.accessWithUserAndPasswordButton);

        accessWithUserAndPasswordButton.setOnClickListener(v -> {
            // Both fields are trimmed before the lookup, so surrounding spaces are ignored. The
            // panel is cleared and hidden only when the controller reports the attendance as
            // executed; otherwise the inputs stay for correction.
            String username = mUserNameInput.getText().toString().trim();
            String password = mPasswordInput.getText().toString().trim();
            User userByUserNameAndPassword = usersDAO.getUserByUserAndPassword(username, password);
            if (userByUserNameAndPassword != null) {
                boolean executed = employeeAttendanceAccessController.executeEmployeeAttendance(userByUserNameAndPassword);
                if (executed) {
                    resetAuthenticationPanel();
                }
            } else {
                FailureAccessPlayerSingleton.getInstance(getContext()).initRingTone();
                GGUtil.showAShortToast(getContext(), "User not found");
            }
        });
    }

    private void setUpKeyboardAndPinPad() {
        LinearLayout keyBoardContainer = findViewById(R.id.keyBoardContainer);
        LinearLayout pinPadContainer = findViewById(R.id.pinPadContainer);
        LinearLayout pin_or_keaboard_container = findViewById(R.id.pin_or_keyboard_container);
        keaboardAdapter = new PinPadAndKeyboardViewAdapter(keyBoardContainer, pinPadContainer, pin_or_keaboard_container, mUserNameInput);
        keaboardAdapter.loadAdapters();
    }

    private void refreshEmployeeAttendanceInScreen() {
        loadEmployeesOnAttendance();
    }

    private void loadEmployeesOnAttendance() {
        // Each refresh starts a new thread for the database work. Results come back through the
        // handler, which updates the adapter.
        DataCalculatorWorker worker = new DataCalculatorWorker(new DataCalculatorHandler());
        new Thread(worker).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are registered every time, but the scanners start only when the host fragment
        // does not already run them, so the scanners are never opened twice.
        employeeAttendanceAccessController.registerControllerToEvents();
        if (scannersAlreadyOpen()) {
            return;
        }

        employeeAttendanceAccessController.initScanners();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart: the controller is always unregistered, but the scanners are stopped
        // only when no scanner-managing fragment hosts the dialog, so a host fragment's scanners
        // keep running.
        employeeAttendanceAccessController.unregisterControllerFromEvents();
        if (scannersAlreadyOpen()) {
            return;
        }
        employeeAttendanceAccessController.stopScanners();
    }

    /* The fragments checked here already manage the scanners themselves, so this dialog
        must not start or stop them again.
     */
    private boolean scannersAlreadyOpen() {
        // A null host counts as not managing scanners, so in that case the dialog manages them
        // itself.
        return currentFragment != null && isAFragmentThatWillUseScanners(currentFragment);
    }

    private boolean isAFragmentThatWillUseScanners(Fragment fragment) {
        return (fragment instanceof SchoolBusScreenFragment ||
                fragment instanceof AttendanceFragment ||
                fragment instanceof CrisisPersonManagementFragment);
    }

    /**
     * Moves the cursor to the end of the field after every change, so text entered through the
     * on-screen keys is appended instead of landing at an earlier cursor position.
     */
    static class FieldTextWatcher implements TextWatcher {
        private final EditText inputField;

        public FieldTextWatcher(EditText inputField) {
            this.inputField = inputField;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int textSize = inputField.getText().length();
            // Empty text needs no move, because the cursor is already at 0.
            if (textSize > 0) {
                inputField.setSelection(inputField.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    class DataCalculatorHandler extends SimpleHandler {

        @Override
        public void operationResult(Object values) {
            // The cast is unchecked; the worker always sends a List<User> with THE_PROCESS_END.
            List<User> workingUsers = (List<User>) values;
            employeeListAdapter.refreshData(workingUsers);
        }

        @Override
        public void errors(Object errors) {
            // The list on screen is left unchanged.
            GGUtil.showAShortToast(getContext(), "Could not load employee attendance");
        }
    }

    class DataCalculatorWorker implements Runnable {

        private final DataCalculatorHandler handler;

        public DataCalculatorWorker(DataCalculatorHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                List<User> ret = new ArrayList<>();

                // Keyed by user id. Ids with no user in the local user table are skipped.
                Map<Long, List<EmployeeAttendance>> employeeAttendanceTodayByEmployee = employeeAttendanceRepository.getAttendanceForEachEmployeeToday();
                for (Map.Entry<Long, List<EmployeeAttendance>> next : employeeAttendanceTodayByEmployee.entrySet()) {
                    User user = usersDAO.getUserById(next.getKey());
                    if (user != null) {
                        List<EmployeeAttendance> attendanceList = next.getValue();
                        // The last record in list order decides the current state: traffic type 1
                        // marks the user as on board, and any other value does not.
                        int index = attendanceList.size() - 1;
                        // traffic type 1 means IN
                        user.setOnBoard(attendanceList.get(index).getTrafficTypeId() == 1);
                        user.setLastAccess(calculateElapsedTimeBetweenAttendance(attendanceList));
                        user.setLastAttendanceType(attendanceList.get(index).getAttendanceType());
                        ret.add(user);
                    }
                }
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END, ret));

            } catch (Exception ex) {
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, null));
            }
        }


        /**
         * Calculate the elapsed time between attendance registers.
         * When the last register is traffic IN with no pair, the time up to now is counted.
         */
        private String calculateElapsedTimeBetweenAttendance(List<EmployeeAttendance> attendanceList) {
            // Each record is paired with the next one in list order as a sliding window, and only
            // an IN (1) followed by an OUT (2) adds time. Example: IN 08:00, OUT 12:00, IN 13:00
            // with now at 15:30. The first pair adds 4 h, OUT then IN adds nothing, and the open
            // IN adds 2 h 30 min, giving "6 hours 30 minutes".
            long elapsedTime = 0l;
            int size = attendanceList.size();
            EmployeeAttendance base = null;
            for (int i = 0; i < attendanceList.size(); ) {

                base = attendanceList.get(i);
                // i is advanced here, so the next iteration starts from this comparator. The
                // comparator is null only at the last record.
                EmployeeAttendance comparator = size > ++i ? attendanceList.get(i) : null;
                // if traffic IN and our pair is traffic out ( 2 )
                if (comparator != null) {
                    if (base.getTrafficTypeId() == 1 && comparator.getTrafficTypeId() == 2) {
                        elapsedTime += comparator.getAttendanceDateTime().getTime() - base.getAttendanceDateTime().getTime();
                    }
                } else {
                    //there is no pair
                    if (base.getTrafficTypeId() == 1) {
                        long now = DateUtil.getTodayTimestamp();
                        elapsedTime += now - base.getAttendanceDateTime().getTime();
                    }
                    // The last record has been handled, so the loop ends. An empty list never
                    // enters the loop and yields "0 minutes".
                    break;
                }
            }

            // Whole hours are taken first, then minutes are reduced modulo 60. Hours are shown
            // only when there is at least one: 45 minutes gives "45 minutes" and 125 minutes gives
            // "2 hours 5 minutes".
            long timeInHours = TimeUnit.MILLISECONDS.toHours(elapsedTime);
            long timeInMinutes = TimeUnit.MILLISECONDS.toMinutes(elapsedTime);
            timeInMinutes %= 60;
            StringBuilder ret = new StringBuilder();
            if (timeInHours > 0L) {
                ret.append(timeInHours).append(" hours ");
            }
            ret.append(timeInMinutes).append(" minutes");
            return ret.toString();

        }
    }

}
