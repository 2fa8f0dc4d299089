/*
 * Coordinates crisis identification and reunification on the device. It filters and merges person
 * lists for display, and records identification batches locally under one trace id before pushing
 * each batch to the server. It stores reunifications and exports them, and it bulk-syncs whatever
 * the DAOs report as not yet exported. In the handle and process methods, the upload is fired only
 * after the local write succeeds, and its callback runs later on the API's schedule. A trace id is
 * built from the device id plus the current sync-format time, and that prefix is also how remote
 * event history from this device is recognised and skipped.
 */
package braverix.reaxium_access_control.modules.crixis_module.controller;

import android.content.Context;
import android.util.Log;

import braverix.reaxium_access_control.enums.TrafficType;
import braverix.reaxium_access_control.framework.database.CrisisEventsHistoryDAO;
import braverix.reaxium_access_control.framework.database.CrisisIdentificationDAO;
import braverix.reaxium_access_control.framework.database.CrisisMainDAO;
import braverix.reaxium_access_control.framework.database.CrisisReunificationDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumContactsDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.Business;
import braverix.reaxium_access_control.model.Department;
import braverix.reaxium_access_control.model.StackeholderObject;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.model.UserType;
import braverix.reaxium_access_control.modules.crixis_module.constant.CrisisConstants;
import braverix.reaxium_access_control.modules.crixis_module.model.Contact;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisDestination;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisEvent;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisIdentification;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisReunification;
import braverix.reaxium_access_control.modules.crixis_module.model.IdentificationProcess;
import braverix.reaxium_access_control.modules.crixis_module.model.Person;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonToReunification;
import braverix.reaxium_access_control.modules.crixis_module.model.ReunificationProcess;
import braverix.reaxium_access_control.modules.employee_attendance.responsehandler.OnResponse;
import braverix.reaxium_access_control.modules.schoolbus.ListFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CrisisPersonIdentificationController {

    private Context context;
    private APICaller apiCaller;

    private CrisisIdentificationDAO crisisIdentificationDAO;
    private CrisisReunificationDAO crisisReunificationDAO;
    private ReaxiumUsersDAO reaxiumUsersDAO;
    private ReaxiumContactsDAO reaxiumContactsDAO;
    private CrisisEventsHistoryDAO crisisEventsHistoryDAO;

    /**
     * The identification and reunification DAOs are created new for each controller, while the
     * users, contacts and event-history DAOs come from getInstance accessors.
     */
    public CrisisPersonIdentificationController(Context context) {
        this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(context);
        this.reaxiumContactsDAO = ReaxiumContactsDAO.getInstance(context);
        this.context = context;
        this.crisisIdentificationDAO = new CrisisIdentificationDAO(context);
        this.crisisReunificationDAO = new CrisisReunificationDAO(context);
        this.crisisEventsHistoryDAO = CrisisEventsHistoryDAO.getInstance(context);
        apiCaller = new APICaller(this.context);
    }

    /**
     * Passes the filter text and crisis id unchanged to the users DAO and returns its list.
     */
    public List<Person> findPersonsAvailable(String filter, int crisisId) {
        return reaxiumUsersDAO.getPersonsByFilterWithLimit(filter, crisisId);
    }

    /**
     * While searching, the search results are returned with any already-identified person marked
     * on board. Otherwise only the identified persons are shown, sorted by last name, and the
     * caller's search-result list is emptied in place.
     */
    public List<Person> calculateAvailablePersonToBeDisplayed(List<Person> identifiedPersons,
                                                              List<Person> availablePersonsResult,
                                                              boolean searching){

        return (searching)? joinIdentifiedPersonsWithAvailablePerson(identifiedPersons, availablePersonsResult) :
                joinCurrentIdentifiedAsAvailablePersons(identifiedPersons, availablePersonsResult);

    }
    private List<Person> joinCurrentIdentifiedAsAvailablePersons(List<Person> identifiedPersons,
                                                                 List<Person> availablePersonsResult){

        // Sorts the caller's identified list in place before copying it, so the caller sees the
        // new order too.
        sortPersonsByLastName(identifiedPersons);
        // Clearing mutates the list passed in, so any caller holding that reference sees it empty
        // afterwards.
        availablePersonsResult.clear();
        return new LinkedList(identifiedPersons);
    }

    /**
     * Returns identified persons first, then the remaining available ones, each group sorted by
     * last name. Both input lists are changed in place. Example: identified [Diaz] and available
     * [Adams, Diaz] give [Diaz, Adams].
     */
    public List<Person> joinAvailablePersonsFoReunificationPlusIdentified(List<Person> identifiedPersons,
                                                                  List<Person> availablePersonsResult){
        List<Person> joinedList = new LinkedList();
        sortPersonsByLastName(identifiedPersons);
        sortPersonsByLastName(availablePersonsResult);

        // removeAll relies on Person equality, so anyone equal to an identified person is dropped
        // from the available list and listed only once.
        availablePersonsResult.removeAll(identifiedPersons);

        joinedList.addAll(identifiedPersons);
        joinedList.addAll(availablePersonsResult);

        return joinedList;
    }

    private List<Person> joinIdentifiedPersonsWithAvailablePerson(List<Person> identifiedPersons,
                                                                  List<Person> availablePersonsResult){
        // contains and indexOf use Person equality, and only the first equal entry gets flagged.
        // The flag is set on objects in the caller's list, and the returned LinkedList is a new
        // list holding those same objects.
        for (User user : identifiedPersons) {
            if (availablePersonsResult.contains(user)) {
                Person p = availablePersonsResult.get(availablePersonsResult.indexOf(user));
                p.setOnBoard(true);
            }
        }
        return new LinkedList(availablePersonsResult);
    }

    /**
     * Sorts in place with String.compareTo on the first last name, so the ordering is
     * case-sensitive, with uppercase before lowercase. A null last name throws
     * NullPointerException; an empty list is left untouched.
     */
    private void sortPersonsByLastName(List<Person> personList){
        if(!personList.isEmpty()) {
            Collections.sort(personList, (passenger1, passenger2) ->
                    passenger1.getFirstLastName().compareTo(passenger2.getFirstLastName()));
        }

    }

    /**
     * The trace id is the device id, an underscore, and the current time in sync format.
     * listFilterRemoteHistory relies on this prefix, and two calls within the same formatted time
     * unit give equal ids.
     */
    public String generateTraceId(){
        return GGUtil.getDeviceId(context) + "_" + DateUtil.formatToSync(new Date());
    }

    /**
     * Keeps only persons flagged on board, once per user id, and maps each into a slim Person
     * carrying just the user id as a string person id plus the status id. Example: entries with
     * ids 7 on board, 7 on board and 9 not on board produce one Person with personId "7".
     */
    public List<Person> toPersonList(List<Person> personsAsUsers){
        List<Person> personList = new LinkedList();
        Map<Long,Person> personsMap = new HashMap<>();

        for(Person user : personsAsUsers){
            // The map only records ids already seen, so a later duplicate is skipped even if its
            // status differs.
            if(!personsMap.containsKey(user.getUserId()) && user.isOnBoard()) {
                Person p = new Person();
                p.setPersonId(String.valueOf(user.getUserId().longValue()));
                p.setPersonStatusId(user.getPersonStatusId());
                personList.add(p);
                personsMap.put(user.getUserId(), user);
            }
        }

        return personList;
    }

    /**
     * Converts reunification rows into display Persons. The user id, department id and school id
     * are parsed from strings, so a null or non-numeric value throws and aborts the whole
     * conversion.
     */
    public List<Person> toPersonAvailable (List<PersonToReunification> personToReunifications){
        List<Person> personAvailable = new LinkedList();

        for (PersonToReunification pr : personToReunifications){

            Person p = new Person();
            p.setUserId(Long.parseLong(pr.getPerson_user_id()));
            p.setFirstName(pr.getPerson_first_name());
            p.setFirstLastName(pr.getPerson_last_name());
            // The document id comes from the row's person_id field, while the user id came from
            // person_user_id.
            p.setDocumentId(pr.getPerson_id());
            p.setPhoto(pr.getPerson_photo());

            UserType userType = new UserType();
            userType.setUserTypeId(pr.getUser_type_id());

            Department department = new Department();
            department.setDepartmentId(Long.valueOf(pr.getDepartment_id()));
            department.setDepartmentName(pr.getDepartment_name());

            p.setUserType(userType);
            p.setDepartment(department);
            p.setPersonStatusId(pr.getPerson_status_id());
            p.setPersonStatusName(pr.getPerson_status_name());

            p.setBusiness(new Business());
            p.getBusiness().setBusinessId(Integer.parseInt(pr.getSchool_id()));
            p.getBusiness().setBusinessName(pr.getSchool_name());
            p.setDestination(pr.getDestination());

            personAvailable.add(p);

        }

        return personAvailable;
    }

    /**
     * Posts a new identification batch, and the outcome arrives only through the callback.
     */
    public void sendIdentificationProcessDataToServer(IdentificationProcess identificationProcess,
                                                      final OnApiServiceResponse onApiServiceResponse){
        apiCaller.callAPI("crisis/traffic/Identification/addIdentifications", identificationProcess, onApiServiceResponse);
    }

    /**
     * Posts a status change for an identification that already exists, using the same payload type
     * as a new batch.
     */
    public void sendIdentificationUpdateToServer(IdentificationProcess identificationProcess,
                                                      final OnApiServiceResponse onApiServiceResponse){
        apiCaller.callAPI("crisis/traffic/Identification/updateIdentification", identificationProcess, onApiServiceResponse);
    }

    /**
     * Records a crisis-route identification with no destination and a freshly generated trace id,
     * giving every person the one status passed in.
     */
    public Boolean handleIdentificationOnCrisisRoute(List<Person> usersIdentified, User userInSession,
                                                     int statusId, String statusName, int crisisId){

        return handleIdentificationProcess(null, usersIdentified, null,
                userInSession, statusId, statusName, crisisId);

    }

    /**
     * Splits persons by status, saving READY ones and IN_TRANSIT ones as two separate batches.
     * Persons with any other status are dropped. Returns true if at least one batch was saved.
     */
    public Boolean handleIdentificationAndEvacuationProcess(CrisisDestination destinationSelected,
                                                            List<Person> usersIdentified, User userInSession, int crisisId){
        List<Person> readyPersons   = new ArrayList<>();
        List<Person> transportedPersons = new ArrayList<>();

        Boolean readyResult = false;
        Boolean transportedResult = false;

        for (Person person : usersIdentified){
            if(person.getPersonStatusId() == CrisisConstants.CRISIS_STATUS_READY){
                readyPersons.add(person);
            } else if(person.getPersonStatusId() == CrisisConstants.CRISIS_STATUS_IN_TRANSIT){
                transportedPersons.add(person);
            }
        }

        // A null trace id is passed, so each batch generates its own id, and a mixed list ends up
        // under two trace ids.
        if(!readyPersons.isEmpty()){
            readyResult =
                    handleIdentificationProcess(destinationSelected, readyPersons, null,
                    userInSession, CrisisConstants.CRISIS_STATUS_READY, "Ready", crisisId);
        }

        if(!transportedPersons.isEmpty()){
            transportedResult =
                    handleIdentificationProcess(destinationSelected, transportedPersons, null,
                    userInSession, CrisisConstants.CRISIS_STATUS_IN_TRANSIT, "Transported", crisisId);
        }

        return readyResult || transportedResult ? true : false;

    }

    /**
     * Returns false for an empty list or when the DAO reports no rows saved. Otherwise the same
     * trace id, traffic date and slim person list go into both the local rows and the upload, so
     * local and server records line up by trace id. The result is true as soon as the local save
     * succeeds, before the server answers.
     */
    public Boolean handleIdentificationProcess(CrisisDestination destinationSelected, List<Person> usersIdentified,
                                            String traceId, User userInSession, int statusId, String statusName, int crisisId) {
        Boolean saved = false;

        if(!usersIdentified.isEmpty()) {

            // A trace id supplied by the caller is reused as given, and null generates a new one.
            String localTraceId = traceId != null ? traceId : generateTraceId();
            String trafficDate = DateUtil.formatToSync(new Date());

            // Only persons flagged on board survive this step.
            List<Person> identifiedUsers = toPersonList(usersIdentified);

            List<CrisisIdentification> crisisIdentificationsToInsert =
                    flatIdentificationProcessToSave(localTraceId, destinationSelected, identifiedUsers, userInSession, trafficDate, statusId,statusName, crisisId);

            // The upload is attempted only after the DAO reports at least one stored row.
            if(crisisIdentificationDAO.saveCrisisIdentificationProcess(crisisIdentificationsToInsert) > 0){

                saved = true;

                IdentificationProcess identificationProcess =
                        new IdentificationProcess(localTraceId);

                identificationProcess.setAdmin_id(String.valueOf(userInSession.getUserId()));

                identificationProcess.setCrisis_destination(destinationSelected);
                // Coordinates are sent as empty strings, matching the empty latitude and longitude
                // stored in each local row.
                identificationProcess.setLatitude("");
                identificationProcess.setLongitude("");
                identificationProcess.setCrisis_id(crisisId);
                identificationProcess.setPerson_status_id(statusId);
                identificationProcess.setTraffic_date(trafficDate);
                identificationProcess.setPersons(identifiedUsers);

                // This callback changes no local row, so marking these records as exported is left
                // to syncIdentificationProcess.
                sendIdentificationProcessDataToServer(identificationProcess, new OnApiServiceResponse() {
                    @Override
                    public void onSuccess(List<?> responseObject) {
                        Log.i(GGGlobalValues.TRACE_ID, "Identifications exported successfully");
                    }

                    @Override
                    public void inProgress() {
                        Log.i(GGGlobalValues.TRACE_ID, "Identification Process sync in progress");
                    }

                    @Override
                    public void onError(String message) {
                        Log.e(GGGlobalValues.TRACE_ID, "Something went wrong exporting Identifications; error: " + message);
                    }
                });

            }

        }

        return saved;
    }

    /**
     * Builds one CrisisIdentification per person, all sharing the trace id, administrator, traffic
     * date, destination id and status. The person id is parsed with Long.valueOf, which fits the
     * numeric strings toPersonList produces. A null or empty input gives an empty list, and any
     * exception makes the method return null instead of a partial list.
     */
    public  List<CrisisIdentification> flatIdentificationProcessToSave(String traceId, CrisisDestination destinationSelected,
                                                                       List<Person> usersIdentified, User userInSession, String trafficDate,
                                                                       int statusId, String statusName, int crisisId){

        List<CrisisIdentification> crisisIdentificationList = new ArrayList<>();

        try{
            if(usersIdentified != null && !usersIdentified.isEmpty()) {

                // The session user is recorded as administrator; a null user id throws here and
                // ends in the catch.
                Long adminId = userInSession.getUserId().longValue();
                String adminName = userInSession.getFullName();

                for (Person p : usersIdentified) {
                    CrisisIdentification ci = new CrisisIdentification();
                    // With no destination selected, or a typed one that has no id, the destination id stored is 0.
                    int destinationSelectedId = destinationSelected != null && destinationSelected.getId() != null ? destinationSelected.getId().intValue() : 0;

                    // Every row copies the shared batch values, so only the person id differs from
                    // one row to the next.
                    ci.setTraceId(traceId)
                            .setAdministratorId(adminId)
                            .setAdministratorName(adminName)
                            .setLatitude("")
                            .setLongitude("")
                            .setTrafficDate(trafficDate)
                            .setCrisisDestinationId(destinationSelectedId)
                            .setExportedAt("0000-00-00 00:00:00")
                            .setPersonId(Long.valueOf(p.getPersonId()))
                            .setPersonStatusId(statusId);

                    ci.setPersonStatusId(statusId);
                    ci.setPersonStatusName(statusName);
                    ci.setCrisisId(crisisId);

                    crisisIdentificationList.add(ci);

                }

            }

        }catch (Exception e){
            crisisIdentificationList = null;
        }


        return crisisIdentificationList;
    }

    /**
     * Returns what the DAO reports as not yet exported, already shaped as IdentificationProcess
     * objects ready for the bulk upload.
     */
    public List<IdentificationProcess> getOutOfSyncCrisisIdentification(){
        return crisisIdentificationDAO.getOutOfSyncCrisisIdentification();
    }


    /**
     * Runs the full out-of-sync query only to test whether it is empty.
     */
    public boolean isIdentificationProcessOutOfSync(){
        return  !crisisIdentificationDAO.getOutOfSyncCrisisIdentification().isEmpty() ?  true : false;
    }

    /**
     * A null crisis yields an empty list without querying. Otherwise the DAO is asked for that
     * crisis's identifications not yet reunified.
     */
    public List<PersonToReunification> getLocalPersonToReunification(Crisis crisis, boolean onlyOutOfSync){
        if(crisis != null){
            return  crisisReunificationDAO.getLocalIdentificationsNotReunified(crisis.getCrisisId());
        }
        return  new ArrayList<>();
    }

    /**
     * A null crisis gives an empty list. Otherwise the DAO's matched identifications for the
     * crisis id are returned.
     */
    public List<PersonToReunification> getCrisisIdentificationsMatched(Crisis crisis, boolean onlyOutOfSync){
        if(crisis != null){
            return crisisReunificationDAO.getCrisisIdentificationsMatched(crisis.getCrisisId());
        }
        return new ArrayList<>();
    }

    public void sendReunificationProcessDataToServer(ReunificationProcess reunificationProcess,
                                                     final OnApiServiceResponse onApiServiceResponse){
        apiCaller.callAPI("crisis/traffic/Reunification/addReunification", reunificationProcess, onApiServiceResponse);
    }

    /**
     * Sends a stakeholder user to a school-bus user endpoint rather than a crisis one, and only
     * the callback reports the outcome.
     */
    public void sendStakeholderProcessDataToServer(StackeholderObject stackeholderObject,
                                                     final OnApiServiceResponse onApiServiceResponse){
        apiCaller.callAPI("school_bus_cloud/Users/createStakeholderUser", stackeholderObject, onApiServiceResponse);
    }

    /**
     * Saves the reunification locally. When the DAO returns zero or more, it builds the upload
     * from the saved object, attaches the destination and sends it. On server success the local
     * row is flagged exported; on error it stays for syncReunificationProcesses. The DAO status is
     * returned unchanged, so a negative value means nothing was sent.
     */
    public Integer processReunification(CrisisReunification localReunificationObject){

        Integer processStatus = crisisReunificationDAO.saveCrisisReunification(localReunificationObject);

        if(processStatus >= 0){

            ReunificationProcess reunificationProcess =
                    crisisReunificationDAO.createAReunificationProcess(localReunificationObject);

            // The destination is rebuilt from the reunification's own id and name fields, so it
            // carries only those two values.
            CrisisDestination cd = new CrisisDestination();
            cd.setId(localReunificationObject.getCrisisDestinationId());
            cd.setDestinationName(localReunificationObject.getCrisisDestinationName());

            reunificationProcess.crisis_destination = cd;

            sendReunificationProcessDataToServer(reunificationProcess, new OnApiServiceResponse() {
                @Override
                public void onSuccess(List<?> responseObject) {
                    Log.i(GGGlobalValues.TRACE_ID, "Reunification Process with TraceId: "+ reunificationProcess.trace_id +
                            " synced successfully");
                    // Runs in the API callback after this method has already returned. The
                    // anonymous class can use localReunificationObject and reunificationProcess
                    // because both are effectively final.
                    crisisReunificationDAO.updateExportAtByTraceIdAndStudentId(localReunificationObject);
                }

                @Override
                public void inProgress() {
                    Log.i(GGGlobalValues.TRACE_ID, "Reunification Process sync in progress");
                }

                @Override
                public void onError(String message) {
                    Log.e(GGGlobalValues.TRACE_ID, message);
                }
            });

        }

        return processStatus;

    }

    /**
     * Updates every local identification with this trace id and user id to the new status. If any
     * row changed, it sends an update carrying just that person, the status and the traffic date
     * taken from the record.
     */
    public int updateStatusOfPersonToReunify(PersonToReunification personToReunification){
        int updateStatus = crisisIdentificationDAO.updateAllPersonStatusByTraceId(personToReunification.getTrace_id(),
                personToReunification.getPerson_user_id(), personToReunification.getPerson_status_id(),
                personToReunification.getPerson_status_name());
        if(updateStatus > 0){

            IdentificationProcess identificationProcess =
                    new IdentificationProcess(personToReunification.getTrace_id());

            identificationProcess.setTrace_id(personToReunification.getTrace_id());
            identificationProcess.setPerson_status_id(personToReunification.getPerson_status_id());
            // The traffic date of the original identification is reused, not the current time.
            identificationProcess.setTraffic_date(personToReunification.getTraffic_date());

            List<Person> persons = new ArrayList<>();
            Person p = new Person();
            p.setPersonId(personToReunification.getPerson_user_id());
            persons.add(p);

            identificationProcess.setPersons(persons);

            sendIdentificationUpdateToServer(identificationProcess, new OnApiServiceResponse() {
                @Override
                public void onSuccess(List<?> responseObject) {
                    Log.i(GGGlobalValues.TRACE_ID, "Identifications updated successfully");
                }

                @Override
                public void inProgress() {
                    Log.i(GGGlobalValues.TRACE_ID, "Identification updated sync in progress");
                }

                @Override
                public void onError(String message) {
                    Log.e(GGGlobalValues.TRACE_ID, "Something went wrong updated Identification; error: " + message);
                }
            });

        }
        return 1;
    }

    /**
     * Returns the student's locally stored crisis events, passing fromDate to the DAO as given.
     */
    public List<CrisisEvent> findIdentificationAndReunificationAvailable(Long studentUserId, String fromDate){
        return crisisEventsHistoryDAO.getCrisisEventsHistoryByStudentId(studentUserId, fromDate);
    }

    /**
     * Stores only remote events that came from other devices. A null list, or one left empty after
     * filtering, writes nothing.
     */
    public void saveRemoteCrisisEventHistory(Long studentUserId, List<CrisisEvent> remoteCrisisHistory){

        if(remoteCrisisHistory != null){

            List<CrisisEvent> filteredList = listFilterRemoteHistory().filter(remoteCrisisHistory);

            if(!filteredList.isEmpty()){
                crisisEventsHistoryDAO.saveRemoteHistoryForStudent(studentUserId, filteredList);
            }

        }

    }

    // Drops the events whose trace id was generated on this device
    private ListFilter<CrisisEvent> listFilterRemoteHistory(){
        return new ListFilter<CrisisEvent>() {
            @Override
            public List<CrisisEvent> filter(List<CrisisEvent> listToFilter) {

                String deviceId = GGUtil.getDeviceId(context);
                // The underscore is part of the prefix, so a device id cannot match another device
                // id that merely starts with it.
                String traceIdFilter = deviceId + "_";

                List<CrisisEvent> crisisEventList = new ArrayList<>();

                for (CrisisEvent ce : listToFilter){
                    // indexOf equal to 0 is a prefix test. Example: with device id "D1", trace
                    // "D1_x" is skipped while "D12_x" is kept. A null trace id throws here.
                    if (ce.getTrace_id().indexOf(traceIdFilter) == 0) continue;
                    crisisEventList.add(ce);
                }

                return crisisEventList;
            }
        };
    }

    // Sync out of sync Identifications
    public void syncIdentificationProcess(final OnResponse onResponse) {

        // The batch is read once before the call and captured by the callback, which loops over
        // exactly these processes on success.
        final List<IdentificationProcess> identificationProcessesOutOfSync =
                getOutOfSyncCrisisIdentification();

        // On success, the identifications of this batch are flagged as exported; ones stored
        // meanwhile stay out of sync and are sent later. The callback gets the response list on
        // success or the error message on failure.
        apiCaller.callAPI("/crisis/traffic/Identification/bulkIdentifications", identificationProcessesOutOfSync,
                new OnApiServiceResponse() {
                    @Override
                    public void onSuccess(List<?> responseObject) {
                        Log.i(GGGlobalValues.TRACE_ID, "Identifications exported successfully -> Count : " +
                                identificationProcessesOutOfSync.size());
                        for (IdentificationProcess sent : identificationProcessesOutOfSync) {
                            // Flags all not-exported rows of the trace as exported, so every
                            // person sent under one trace id is cleared together.
                            crisisIdentificationDAO.updateAllNotExportedByTraceId(sent.trace_id);
                        }
                        onResponse.response(responseObject);
                    }

                    @Override
                    public void inProgress() {
                        Log.i(GGGlobalValues.TRACE_ID, "Identification Process sync in progress");
                    }

                    @Override
                    public void onError(String message) {
                        Log.e(GGGlobalValues.TRACE_ID, "Something went wrong exporting Identifications; error: " + message);
                        onResponse.response(message);
                    }
                });

    }

    /**
     * True when the DAO reports any reunification not yet exported.
     */
    public boolean isReunificationProcessOutOfSync(){
        return !crisisReunificationDAO.getReunificationOutOfSync().isEmpty() ? true : false;
    }

    public void syncReunificationProcesses(final OnResponse onResponse){

        // Read once and captured, so that success flags exactly the processes that were sent.
        final List<ReunificationProcess> reunificationOutOfSync =
                crisisReunificationDAO.getReunificationProcessesOutOfSync();

        // Success flags the reunifications of this batch as exported; ones stored meanwhile stay
        // out of sync and are sent later. The callback gets either the response or the error
        // message.
        apiCaller.callAPI("crisis/traffic/Reunification/bulkReunification", reunificationOutOfSync, new OnApiServiceResponse() {
            @Override
            public void onSuccess(List<?> responseObject) {
                Log.i(GGGlobalValues.TRACE_ID, "Reunification exported successfully -> Count : " +
                        reunificationOutOfSync.size());
                for (ReunificationProcess sent : reunificationOutOfSync) {
                    // Builds a minimal CrisisReunification holding only the trace id and person
                    // id. person_id is parsed as a long, so a non-numeric id throws inside the
                    // callback.
                    crisisReunificationDAO.updateExportAtByTraceIdAndStudentId(
                            new CrisisReunification().setTraceId(sent.trace_id).setPersonId(Long.valueOf(sent.person_id)));
                }
                onResponse.response(responseObject);
            }

            @Override
            public void inProgress() {
                Log.i(GGGlobalValues.TRACE_ID, "Reunification Process sync in progress");
            }

            @Override
            public void onError(String message) {
                Log.e(GGGlobalValues.TRACE_ID, "Something went wrong exporting Local Reunifications; error: " + message);
                onResponse.response(message);
            }
        });

    }

    //extract the contacts for a specific student from the DB
    public List<Contact> getStudentsContacts(Long studentId, int crisisID){
        // Both the student id and the crisis id are passed to the DAO unchanged.
        return reaxiumContactsDAO.getContactsByStudentId(studentId, crisisID);

    }

    //extract the identified students linked to a contact
    public List<PersonToReunification> getIdentifiedStudentsContacts(int contactId){
        // Queries by contact id alone, with no crisis id.
        return crisisReunificationDAO.getIdentifiedStudentsByContactId(contactId);
    }

    //extract the students associated with a contact
    public List<Contact> getContactsStudents(Long contactId, int crisisID){
        return reaxiumContactsDAO.getStudentsByContactId(contactId, crisisID);
    }

    /**
     * The caller below treats a null result as nothing pending for that person in that crisis.
     */
    public PersonToReunification getPersonToReunification(int personId, int crisisId) {
        return crisisReunificationDAO.getLocalIdentificationsNotReunifiedByPersonId(personId, crisisId);
    }

    // use to get contact to add to a reunification list
    public PersonToReunification getContactToReunification(int contactId, int crisisId) {
        return crisisReunificationDAO.getLocalIdentificationsNotReunifiedByContactId(contactId, crisisId);
    }

    //retrieve a particular contact from the list of contacts
    public Person retriveContactUserById(Long userId){
        return reaxiumContactsDAO.getContctById(userId);
    }

    /**
     * Finds the crisis of the student's business. An IN traffic type then records a Transported
     * identification, and an OUT type marks the student Arrived. Any other traffic type does
     * nothing, and with no crisis for the business a short toast is shown instead.
     */
    public void IdentifiedStudentInCrisisRoute(Long studentId, long businessId, int trafficType) {
        List<Person> person = new ArrayList<Person>();
        Person p = new Person();
        p.setUserId(studentId);
        p.setPersonId("" + studentId);
        // On board must be true, or toPersonList would filter the student out before anything is
        // saved.
        p.setOnBoard(true);
        p.setPersonStatusId(CrisisConstants.CRISIS_STATUS_IN_TRANSIT);
        person.add(p);

        // The session user becomes the administrator recorded on the saved identification.
        User user = SessionService.getUserInSession(context);

        Crisis crisis = CrisisMainDAO.getInstance(context).getCrisisByBusinessId(businessId);

        if (crisis != null)
        {
            if (trafficType == TrafficType.IN.getTrafficTypeId())
            {
                handleIdentificationOnCrisisRoute(person, user, CrisisConstants.CRISIS_STATUS_IN_TRANSIT, "Transported", crisis.getCrisisId());
            }
            else if (trafficType == TrafficType.OUT.getTrafficTypeId())
            {
                // The student id is narrowed to int through a string, so an id above
                // Integer.MAX_VALUE throws NumberFormatException.
                updateCrisisIdentifiedStudent(Integer.valueOf("" + studentId), CrisisConstants.CRISIS_STATUS_ARRIVED, "Arrived", crisis.getCrisisId());
            }
        }
        else
        {
            GGUtil.showAShortToast(context, "Crisis not found in the student school");
        }
    }

    public void updateCrisisIdentifiedStudent(int studentId, int statusId, String statusName, int crisisId) {
        // Looks up the pending crisis record of the student and reuses it to
        // update the student's status in that crisis.
        PersonToReunification personToReunify = getPersonToReunification(studentId, crisisId);

        // With no pending record, nothing is updated and no upload is sent.
        if (personToReunify != null)
        {
            // The status is set on the looked-up record, so updateStatusOfPersonToReunify keeps
            // its trace id and traffic date.
            personToReunify.setPerson_status_id(statusId);
            personToReunify.setPerson_status_name(statusName);

            updateStatusOfPersonToReunify(personToReunify);
        }
    }
}
