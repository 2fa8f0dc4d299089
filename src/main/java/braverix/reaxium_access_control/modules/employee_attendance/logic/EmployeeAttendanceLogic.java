/*
 * Records employee clock-ins and clock-outs in the local repository and pushes unsynced ones to
 * the server. Each record starts from mapUserToEmployeeAttendance, which stamps the user,
 * business, last known device location, current New York time, access type and device ID. The
 * register methods then set the traffic type (1 for a clock-in, 2 for a clock-out) and the
 * attendance type before saving. syncEmployeeAttendance posts the unsynced rows and marks those
 * same rows synced only on success, and synced rows older than three days can later be purged.
 */
package braverix.reaxium_access_control.modules.employee_attendance.logic;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.enums.AttendanceType;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.employee_attendance.model.EmployeeAttendance;
import braverix.reaxium_access_control.modules.employee_attendance.repository.EmployeeAttendanceRepository;
import braverix.reaxium_access_control.modules.employee_attendance.responsehandler.OnResponse;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;

import java.util.Date;
import java.util.List;

public class EmployeeAttendanceLogic {
    private final EmployeeAttendanceRepository repository;
    private final DeviceLocationController deviceLocationController;
    private Context context = null;

    public EmployeeAttendanceLogic(Context context) {
        this.repository = new EmployeeAttendanceRepository(context);
        this.deviceLocationController = new DeviceLocationController(context);
        this.context = context;
    }

    public List<EmployeeAttendance> getAttendanceOutOfSync(){
        return repository.getEmployeeAttendanceOutOFSync();
    }

    public List<EmployeeAttendance> getAttendanceSynced(){
        return repository.getEmployeeAttendanceSynced();
    }

    public void registerAttendanceForALogin(User userInSession){
        // Looked up before anything is saved, so the check below sees the record that preceded
        // this login.
        EmployeeAttendance lastAttendanceByUserId = repository.getLastAttendanceByUserId(userInSession.getUserId());
        EmployeeAttendance employeeAttendance = this.mapUserToEmployeeAttendance(userInSession);
        /*If there is a previous clock-in the system register a clock-out one second prior the new one */
        if(lastAttendanceByUserId != null && lastAttendanceByUserId.getTrafficTypeId() == 1){
            // The mapped record is saved first as a clock-out, still carrying the current time and
            // the user's current attendance type. The same object is then changed and saved again
            // as the clock-in.
            employeeAttendance.setTrafficTypeId(2);
            repository.saveEmployeeAttendance(employeeAttendance);
        }
        /*register a clock in one second after the last event*/
        employeeAttendance.setTrafficTypeId(1);
        employeeAttendance.setAttendanceType(AttendanceType.ROUTE.name());
        // Example: if now is 09:00:00, the clock-out above keeps 09:00:00 and this clock-in gets
        // 09:00:01, so the two stay ordered by time.
        employeeAttendance.setDatetime(DateUtil.formatInNewYork(DateUtil.getDatePlusSeconds(1)));
        repository.saveEmployeeAttendance(employeeAttendance);
    }

    public void registerNewClockIn(User userInSession, String attendanceTypeName, Date date){
        EmployeeAttendance employeeAttendance = this.mapUserToEmployeeAttendance(userInSession);
        employeeAttendance.setTrafficTypeId(1);
        employeeAttendance.setAttendanceType(attendanceTypeName);
        // The caller's date is used as given; handleAttendanceTypeSelection passes now plus one
        // second so the clock-in falls after an automatic clock-out stamped now.
        employeeAttendance.setDatetime(DateUtil.formatInNewYork(date));
        repository.saveEmployeeAttendance(employeeAttendance);
    }

    public void registerAttendanceForClockOut(User userInSession){
        EmployeeAttendance employeeAttendance = this.mapUserToEmployeeAttendance(userInSession);
        employeeAttendance.setTrafficTypeId(2);
        employeeAttendance.setAttendanceType(AttendanceType.CLOCK_OUT.name());
        repository.saveEmployeeAttendance(employeeAttendance);
    }

    public EmployeeAttendance getLastAttendanceFromUser(User user){
        return repository.getLastAttendanceByUserId(user.getUserId());
    }

    public void syncEmployeeAttendance(OnResponse onResponse) {
        /*prepare the http request object*/
        List<EmployeeAttendance> attendanceOutOfSync = this.getAttendanceOutOfSync();
        /*Call the api generic controller util to handle the request*/
        APICaller apiCaller = new APICaller(context);
        apiCaller.callAPI(
                "EmployeeAttendance/save",
                attendanceOutOfSync,
                new OnApiServiceResponse() {
                    @Override
                    public void onSuccess(List<?> responseObject) {
                        Log.i(GGGlobalValues.TRACE_ID, "[ATTENDANCE SYNC] Employee Attendance synced successfully");
                        /*Mark the sent records as synced*/
                        markEmployeeAttendanceAsSynced(attendanceOutOfSync);
                        /*Handle the response object*/
                        onResponse.response(responseObject);
                    }

                    @Override
                    public void inProgress() {
                        Log.i(GGGlobalValues.TRACE_ID, "[ATTENDANCE SYNC] Employee Attendance sync in progress");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Log.e(GGGlobalValues.TRACE_ID, "[ATTENDANCE SYNC] Employee Attendance sync error: " + errorMsg);
                        // On failure nothing is marked, so the same rows are sent again next time.
                        // The caller gets the error text instead of a response list.
                        onResponse.response(errorMsg);
                    }
                }
        );
    }

    public void deleteEmployeeAttendanceSyncedWithAttendanceOlderThan3Days() throws Exception {
        List<EmployeeAttendance> attendanceSynced = getAttendanceSynced();
        for(EmployeeAttendance attendance : attendanceSynced){
            String datetime = attendance.getDatetime();
            // Rows without a datetime are never deleted. An exception from parsing leaves the
            // method and stops the loop, so later rows stay until the next call.
            if(datetime != null){
                Date attendanceDate = DateUtil.parseStringToDate(datetime);
                // The comparison is strict, so a row stamped exactly at the three-day cutoff is
                // kept.
                if(attendanceDate.getTime() < DateUtil.getCurrentTimestampMinusDays(3)){
                    repository.deleteEmployeeAttendanceByLocalID(attendance.getLocalID());
                }
            }
        }
    }

    private void markEmployeeAttendanceAsSynced(List<EmployeeAttendance> attendanceOutOfSync) {
        long countOfSynced = 0;
        for (EmployeeAttendance employeeAttendance : attendanceOutOfSync) {
            // Sums the counts the repository returns per local ID; the check below passes only if
            // they total one per sent row.
            countOfSynced += repository.markEmployeeAttendanceAsSyncedByLocalId(employeeAttendance.getLocalID());
        }
        // A mismatch is reported offline, not thrown, so the sync still counts as done. For
        // example, 5 rows sent but 4 marked gives a message with 5 != 4.
        if(attendanceOutOfSync.size() != countOfSynced) {
            ReaxiumErrorReporter.reportAnErrorOffLine(context, new Exception("Attendance Sync Warning: attendanceOutOfSync: " + attendanceOutOfSync.size() + " != countOfSynced: " + countOfSynced));
        }else{
            Log.i(GGGlobalValues.TRACE_ID, "[ATTENDANCE SYNC] " + attendanceOutOfSync.size() + " employee attendance rows synced");
        }
    }

    public EmployeeAttendance mapUserToEmployeeAttendance(User userInSession) {
        EmployeeAttendance attendance = new EmployeeAttendance();
        attendance.setUserId(userInSession.getUserId());
        attendance.setBusinessName(userInSession.getBusiness() != null? userInSession.getBusiness().getBusinessName(): "");
        LatLng lastDeviceLocationAvailable = deviceLocationController.getLastDeviceLocationAvailable();
        attendance.setLongitude(""+lastDeviceLocationAvailable.longitude);
        attendance.setLatitude(""+lastDeviceLocationAvailable.latitude);
        attendance.setDatetime(DateUtil.formatInNewYork(new Date()));
        attendance.setAttendanceType(userInSession.getCurrentAttendanceType());
        // Access type IDs of zero or below fall back to the document ID access type.
        attendance.setAccessTypeId(userInSession.getAccessTypeId() > 0? userInSession.getAccessTypeId(): AccessType.DOCUMENT_ID.getAccessTypeId());
        attendance.setDeviceId(GGUtil.getDeviceIdORZero(context));
        return attendance;
    }

    public void handleAttendanceTypeSelection(User userInSession, EmployeeAttendance lastAttendanceFromUser, String attendanceTypeSelected){
        // Choosing CLOCK_OUT only saves a clock-out, whatever the last record was, and skips the
        // checks below.
        if(attendanceTypeSelected.equals(AttendanceType.CLOCK_OUT.name())){
            this.registerAttendanceForClockOut(userInSession);
            return;
        }
        // Both checks run in order and both can fire. For example, if the last record is a ROUTE
        // clock-in (type 1) and another type is chosen, a clock-out is saved now and a clock-in
        // for the new type one second later. Choosing the same type as the last record saves
        // nothing.
        if(shouldRegisterAutomaticClockOut(lastAttendanceFromUser, attendanceTypeSelected)){
            Log.i(GGGlobalValues.TRACE_ID, "Registering automatic clock out");
            this.registerAttendanceForClockOut(userInSession);
        }
        if(shouldRegisterClockIn(lastAttendanceFromUser, attendanceTypeSelected)){
            Log.i(GGGlobalValues.TRACE_ID, "Registering clock in");
            this.registerNewClockIn(userInSession, attendanceTypeSelected, DateUtil.getDatePlusSeconds(1));
        }

    }

    private boolean shouldRegisterAutomaticClockOut(EmployeeAttendance lastAttendanceFromUser, String attendanceTypeSelected) {
        // Only an open clock-in for a different attendance type is closed; a last clock-out
        // (traffic type 2) never triggers this.
        if(lastAttendanceFromUser != null
                && lastAttendanceFromUser.getTrafficTypeId() == 1
                && !attendanceTypeSelected.equals(lastAttendanceFromUser.getAttendanceType())){
            return true;
        }
        return false;
    }

    private boolean shouldRegisterClockIn(EmployeeAttendance lastAttendanceFromUser, String attendanceTypeSelected) {
        if(lastAttendanceFromUser == null){
            return true;
        }
        // A null attendance type on the last record never equals the selection, so it leads to a
        // clock-in; attendanceTypeSelected itself must not be null.
        return !attendanceTypeSelected.equals(lastAttendanceFromUser.getAttendanceType());
    }

}
