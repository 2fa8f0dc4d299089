package braverix.reaxium_access_control.modules.turnbyturn.controller;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.modules.turnbyturn.bean.Leg;
import braverix.reaxium_access_control.modules.turnbyturn.bean.Memory;
import braverix.reaxium_access_control.modules.turnbyturn.bean.NextStep;
import braverix.reaxium_access_control.modules.turnbyturn.bean.Step;
import braverix.reaxium_access_control.modules.turnbyturn.bean.TurnByTurn;
import braverix.reaxium_access_control.modules.turnbyturn.bean.TurnByTurnJsonObject;
import braverix.reaxium_access_control.modules.turnbyturn.database.TurnByTurnDAO;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Esta clase esta encargada de proveer los servicios de acceso a los datos de las rutas detalladas
 */
public class TurnByTurnController {

  private Memory memory;
  private Context context;

  public TurnByTurnController(Context context) {
    this.context = context;
    memory = new Memory();
  }

  /**
   * Replaces the cached step list and both remembered steps. Call this before navigating another
   * route, because getAllSteps reuses the cached steps and ignores the route it is given while the
   * cache is not empty.
   */
  public void clearMemory() {
    memory = new Memory();
  }

  /**
   * Metodo que consulta de la BD local la ruta considerando su id
   *
   * @param idRoute identificador de la ruta.
   * @return Ruta con todos los atributos, o null si no existe.
   */
  @SuppressWarnings("unchecked")
  public TurnByTurnJsonObject getTurnByTurnByRouteId(long idRoute) {
    TurnByTurnJsonObject turnByTurnJsonObject = null;

    TurnByTurnDAO turnByTurnDAO = TurnByTurnDAO.getInstance(context);
    List<TurnByTurn> turnByTurnList = turnByTurnDAO.getTurnByTurnByRouteId(idRoute);

    //OBTENER LA ENTIDAD TURN BY TURN DEL JSON
    Type listType = new TypeToken<TurnByTurnJsonObject>() {
    }.getType();
    try {
      // Only the first stored row is parsed. An empty result from the DAO makes get(0) throw, and
      // that lands in the catch below, the same as unparseable JSON.
      turnByTurnJsonObject = (TurnByTurnJsonObject) JsonUtil.
          getEntityFromJSON(turnByTurnList.get(0).getData(), listType, context);
    } catch (Exception e) {
      // Any failure is logged here and the method returns null, so callers must handle null rather
      // than an exception.
      Log.v(GGGlobalValues.TRACE_ID, "No turn by turn by route id: " + idRoute);
    }
    return turnByTurnJsonObject;
  }

  /**
   * Este metodo retorna todos los turnByTrun almacenados
   */
  @SuppressWarnings("unchecked")
  public List<TurnByTurn> getAllTurnByTurns() {
    TurnByTurnDAO turnByTurnDAO = TurnByTurnDAO.getInstance(context);

    return turnByTurnDAO.getAll();

  }

  /**
   * Metodo para obtener la siguiente instruccion turn by turn considerando la ubicacion actual
   *
   * @param latlng             Ultima actualizacion de la ubicacion del GPS.
   * @param turnByTurnJsonObject ruta almacenada en memeoria que necesitan ser actualizadas
   * (steps con sus respectivas referencias de la siguiente Ubicaion de un paso); en caso de que se
   * necesiten
   * @return Siguiente paso a la ubicacion actual considerando la ubicacion actual del usuario.
   */
  public NextStep getTurnByTurnInstructionByCurrentLocation(LatLng latlng,
                                                            TurnByTurnJsonObject turnByTurnJsonObject) {
    NextStep nextStep = null;
    List<Step> allSteps = getAllSteps(turnByTurnJsonObject);
    Step currentStep = calculateCurrentStep(latlng, allSteps);

    // Null is returned when no step's area contains the location, for example when the user is off
    // the route or the route has no steps.
    if (currentStep != null) {

      //CALCULAR EL SIGUIENTE PASO
      Step nextStepTemp = calculateStepAhead(currentStep, allSteps);
      // The signal id must be set before saving. isANewStep compares signal ids of the saved
      // steps, and calculateNextStepDiffThanCurrent compares against this step's id.
      nextStepTemp.setSignalToShowID(getImageDirection(nextStepTemp));
      // The step stored as current is the one ahead of the step containing the user.
      // calculateCurrentStep relies on this by starting its next search one position back.
      saveCurrentStepInMemory(nextStepTemp);

      //CALCULAR EL SIGUIENTE PASO CON SEÑALIZACION DIFERENTE
      Step nextStepDiffThanCurrent = calculateNextStepDiffThanCurrent(nextStepTemp, allSteps);

      // The distance is measured to the start of the next different-signal step. The same text,
      // such as "984 Ft Turn left", feeds both the screen and voice versions; the voice version
      // then reads "984 feet turn left".
      nextStepDiffThanCurrent.setSignalToShowID(
          getImageDirection(nextStepDiffThanCurrent));

      //CREAR OBJETO CON LA DATA NECESARIA
      nextStep = new NextStep(nextStepTemp, nextStepDiffThanCurrent, isANewStep());

      //CALCULAR LA DISTANCIA ENTRE LA UBICACION ACTUAL Y EL NEXT STEP DIFF.
      nextStep.setDistanceFromCurrentLocationAndNextStep(
          getDistanceInstructionBetweenTwoPoints(latlng, nextStepDiffThanCurrent));

      //SET NAVIGATION SAYING FOR SCREEN
      nextStep.setCurrentNavigationForScreen(calculateNavigationForScreen(nextStepTemp.getRawInstruction()));

      //SET CURRENT NAVIGATIONT FOR VOICE
      nextStep.setCurrentNavigationForVoice(calculateNavigationForVoice(nextStepTemp.getRawInstruction()));

      //CALCULAR FUTURE NAVIGATION SAYING FOR SCREEN
      nextStep.setFutureNavigationForScreen(calculateNavigationForScreen(nextStep.getDistanceFromCurrentLocationAndNextStep() + " " + nextStepDiffThanCurrent.getRawInstruction()));

      //SET FUTURE NAVIGATIONT FOR VOICE
      nextStep.setFutureNavigationForVoice(calculateNavigationForVoice(nextStep.getDistanceFromCurrentLocationAndNextStep() + " " + nextStepDiffThanCurrent.getRawInstruction()));
    }
    return nextStep;
  }//getTurnByTurnInstructionByCurrentLocation

  /**
   * OBTENER LA LISTA DE STEPS PARA FACILICAR LA NAVEGACION DE ESTAS.
   *
   * @param turnByTurnJsonObject ruta de la cual se obtienen los steps.
   */
  public List<Step> getAllSteps(TurnByTurnJsonObject turnByTurnJsonObject) {
    // The flattened step list is built once and then served from memory. Step positions used
    // everywhere below are indexes into this list, counted across all legs.
    if (memory.getStepsToNavigate().isEmpty()) {
      // Only the first route is used. Its legs are appended in order, so the second leg's first
      // step follows the first leg's last step.
      List<Leg> legs = turnByTurnJsonObject.getRoutes().get(0).getLegs();
      for (Leg leg : legs) {
        memory.getStepsToNavigate().addAll(leg.getSteps());
      }
    }//if

    return memory.getStepsToNavigate();
  }//getAllSteps

  /**
   * Metodo encargado de calcular el current Step considerando el current location
   *
   * @param currentLocation Ubicaion actual del dispositivo (sacada por el Fused Location).
   * @param steps list con los steps.
   */
  public Step calculateCurrentStep(LatLng currentLocation, List<Step> steps) {
    Step lastStepInMemory = getCurrentStepInMemory();
    Step currentStep;

    // The remembered step is the step ahead, so position - 1 is the step that contained the user
    // last time. That step is tried first, clamped at 0 when the remembered step is the first one.
    if (lastStepInMemory != null) {// SOLO SI EXISTE UN STEP EN MEMORIA SE REALIZA UNA BUSQUEDA EFICIENTE

      //BUSCAR EL PASO ACTUAL
      int initialPosition = lastStepInMemory.getPositionInTheStepList() - 1;

      //EVITA QUE SE ALCANCE UNA POSICION NEGATIVA
      initialPosition = Math.max(initialPosition, 0);

      //INTENTAR CON CURRENT STEP
      currentStep = steps.get(initialPosition);
      //SELECCIONAR LA MISMA POSICION QUE TIENE EN EL ARRAY DE STEPS
      currentStep.setPositionInTheStepList(initialPosition);

      if (isCurrentLocationInsideTheStep(currentStep,
          currentLocation)) {// Esta dentro del current Step
        return currentStep;
      }//if

      // The forward search starts at initialPosition again, so that step is checked twice. A user
      // who moved backwards past it is only found by the full search.
      currentStep = fixedSearchForTheStepInsideThePosition(currentLocation, steps, initialPosition);
      if (currentStep == null) {
        //No se encontro a partir de la posicion cercana, buscar desde el principio
        return fullSearchForTheStepInsideThePosition(currentLocation, steps);
      }
      return currentStep;
    }//if

    // With nothing remembered, as on the first call or after clearMemory, the whole list is
    // scanned from the start.
    return fullSearchForTheStepInsideThePosition(currentLocation, steps);
  }//calculateCurrentStep

  /**
   * Encontrar el siguiente paso a validar
   *
   * @param currentStep       paso actual
   * @param stepsList lista con los pasos sobre los cuales se realiza la busqueda
   */
  public Step calculateStepAhead(Step currentStep, List<Step> stepsList) {
    int nextStepPosition = currentStep.getPositionInTheStepList() + 1;

    // On the last step there is nothing ahead, so the same step is returned. Callers then treat it
    // as both current and next.
    if (nextStepPosition < stepsList.size()) {
      currentStep = stepsList.get(nextStepPosition);
      currentStep.setPositionInTheStepList(nextStepPosition);
    }

    return currentStep;
  }//calculateStepAhead

  public Step fixedSearchForTheStepInsideThePosition(LatLng currentLocation,
                                                     List<Step> steps,
                                                     Step lastStepInMemory) {
    Step currentStep;

    // Starts at the given step's own position, so that step is re-tested before any later one.
    int nextStepPosition = lastStepInMemory.getPositionInTheStepList();

    for (int i = nextStepPosition;
         i < steps.size(); i++) {
      currentStep = steps.get(i);
      currentStep.setPositionInTheStepList(i);
      if (isCurrentLocationInsideTheStep(currentStep,
          currentLocation)) { // SI ESTA DENTRO
        return currentStep;
      }//if
    }//for

    //No está iniciando en una posicion cercana
    return null;
  }//fixedSearchForTheStepInsideThePosition

  public Step fixedSearchForTheStepInsideThePosition(LatLng currentLocation,
                                                     List<Step> steps,
                                                     int nextStepPosition) {
    Step currentStep;

    for (int i = nextStepPosition;
         i < steps.size(); i++) {
      currentStep = steps.get(i);
      currentStep.setPositionInTheStepList(i);
      if (isCurrentLocationInsideTheStep(currentStep,
          currentLocation)) { // SI ESTA DENTRO
        return currentStep;
      }//if
    }//for

    //No está iniciando en una posicion cercana
    return null;
  }//fixedSearchForTheStepInsideThePosition

  public Step fullSearchForTheStepInsideThePosition(LatLng currentLocation, List<Step> steps) {
    Step currentStep;
    for (int i = 0;
         i < steps.size(); i++) {
      currentStep = steps.get(i);
      currentStep.setPositionInTheStepList(i);
      if (isCurrentLocationInsideTheStep(currentStep,
          currentLocation)) { // SI ESTA DENTRO
        return currentStep;
      }//if
    }//for

    return null;
  }//fullSearchForTheStepInsideThePosition

  /**
   * Calcular el siguiente paso cuya señalizacion es diferente a la del paso actual.
   *
   * @param currentStep           paso actual.
   * @param stepsList lista con los pasos sobre los cuales se realiza la busqueda
   */
  public Step calculateNextStepDiffThanCurrent(Step currentStep,
                                               List<Step> stepsList) {
    Step nextStepDiff = null;
    int stepPosition = currentStep.getPositionInTheStepList();

    // Each scanned step gets its signal id and turning flag written as a side effect. The ids
    // compared are drawable resource ids.
    for (int i = stepPosition + 1;
         i < stepsList.size(); i++) {
      Step newStepSelected = stepsList.get(i);
      newStepSelected.setSignalToShowID(getImageDirection(newStepSelected));
      if (currentStep.getSignalToShowID() != newStepSelected.getSignalToShowID()) { // SEÑAL DIFERENTE
        nextStepDiff = newStepSelected;
        break;
      }//if
    }//for

    // When every later step shares the current signal, the immediate next step is shown. When
    // there is no later step at all, the current step is returned.
    if (nextStepDiff == null) {

      //NO HAY SIGUIENTE PASO DIFERENTE
      if ((currentStep.getPositionInTheStepList() + 1) < stepsList.size()) {
        return stepsList.get(currentStep.getPositionInTheStepList() + 1);
      }

      //NO TENGO NINGUN OTHER STEP.... MOSTRAR EL STEP ACTUAL
      return currentStep;

    }//if

    //HAY UN PASO DIFERENTE
    return nextStepDiff;
  }//calculateNextStepDiffThanCurrent

  /**
   * Devolver el id de un drawable que contiene la imagen direccional considerando la instruccion RAW
   *
   * @param step Paso a evaluar.
   * @return id del drawable.
   */
  public int getImageDirection(Step step) {
    int idImageToShow = R.drawable.keep_head_arrow;
    // The raw instruction must not be null. Matching ignores case.
    String rawIns = step.getRawInstruction().toLowerCase();

    // "right" is tested before "left", so an instruction that mentions both gets the right arrow.
    // Any other text gets the straight arrow and is marked not turning.
    if (rawIns.contains("right")) {
      idImageToShow = R.drawable.turn_right_arrow;
      step.setTurning(true);
    } else if (rawIns.contains("left")) {
      idImageToShow = R.drawable.turn_left_arrow;
      step.setTurning(true);
    } else {
      step.setTurning(false);
    }
    return idImageToShow;
  }

  /**
   * OBTENER LA DISTANCIA ENTRE DOS PUNTOS
   *
   * @param latlng  ubicacion actual.
   * @param nextLocation lcoalizacion futura.
   * @return String con el valor de la distancia entre dos ubiaciones, en millas o pies.
   */
  public String getDistanceInstructionBetweenTwoPoints(LatLng latlng,
                                                       Step nextLocation) {
    double distanceInMeters = GGUtil.getDistanceBetweenToLatLng(latlng,
        new LatLng(Double.parseDouble(nextLocation.getStartLocation().getLatitude()),
            Double.parseDouble(nextLocation.getStartLocation().getLongitude())));

    // From 1000 m upward the distance is shown in miles with one decimal, so 1500 m gives 1500 /
    // 1609 ≈ 0.93, shown as "0.9 Ml". Below 1000 m it is shown in whole feet, so 300 m gives
    // 984.3, shown as "984 Ft". The decimal separator follows the default locale.
    if (distanceInMeters >= 1000) {//MAS DE UN KM
      DecimalFormat milesFormat = new DecimalFormat("#.#");
      double milesTemp = distanceInMeters / 1609.0;
      return (milesFormat.format(milesTemp) + " Ml");
    } else {
      DecimalFormat feetFormat = new DecimalFormat("#");
      double feetTemp = distanceInMeters * 3.281;
      return (feetFormat.format(feetTemp) + " Ft");
    }
  }//getDistanceInstructionBetweenTwoPoints

  /**
   * Este metodo realiza una transformaciona "mas hablada para que el usuario entienda" correctamente
   * y se altere la calidad en el auido
   *
   * @param navigation raw navigative
   */
  public String calculateNavigationForVoice(String navigation) {
    String temp = navigation;

    // Lowercasing first lets the lowercase patterns below match "Ml", "Ft" and "SW". Everything
    // except "Drive" comes out lowercase.
    temp = temp.toLowerCase();
    // Each abbreviation is expanded only as a whole word preceded by whitespace, which collapses
    // to one space. An abbreviation at the very start of the string is left as it is.
    temp = temp.replaceAll("\\s+dr\\b", " Drive");
    temp = temp.replaceAll("\\s+av\\b", " avenue");
    temp = temp.replaceAll("\\s+ml\\b", " miles");
    temp = temp.replaceAll("\\s+ft\\b", " feet");

    //SOUTHWEST
    temp = temp.replaceAll("\\s+sw\\b", " southwest");

    //SOUTHEAST
    temp = temp.replaceAll("\\s+se\\b", " southeast");

    //NORTHWEST
    temp = temp.replaceAll("\\s+nw\\b", " northwest");

    //NORTHEAST
    temp = temp.replaceAll("\\s+ne\\b", " northeast");

    //NORTH
    temp = temp.replaceAll("\\s+n\\b", " north");

    //SOUTH
    temp = temp.replaceAll("\\s+s\\b", " south");

    //EAST
    temp = temp.replaceAll("\\s+e\\b", " east");

    //WEST
    temp = temp.replaceAll("\\s+w\\b", " west");

    return temp;
  }//calculateNavigationForVoice

  public String calculateNavigationForScreen(String navigation) {
    return navigation;
  }//calculateNavigationForScreen

  public boolean isCurrentLocationInsideTheStep(Step currentStep,
                                                LatLng currentLocation) {
    LatLng stepEndLocation = new LatLng(
        Double.parseDouble(currentStep.getEndLocation().getLatitude()),
        Double.parseDouble(currentStep.getEndLocation().getLongitude()));
    LatLng stepStartLocation = new LatLng(
        Double.parseDouble(currentStep.getStartLocation().getLatitude()),
        Double.parseDouble(currentStep.getStartLocation().getLongitude()));

    // SE BUSCA EL PUNTO MEDIANTRE LA FORMULA:
    // MP = (P1 + P2) / 2
    LatLng middlePoint = new LatLng((stepStartLocation.latitude + stepEndLocation.latitude) / 2,
        (stepStartLocation.longitude + stepEndLocation.longitude) / 2);
    // The step counts as containing the user when the user is inside a circle around the
    // straight-line midpoint, with a radius of half the start-to-end distance. A 400 m step
    // therefore gives a radius of about 200 m around its midpoint.
    double startDistanceFromMiddleLocation = GGUtil.getDistanceBetweenToLatLng(middlePoint,
        stepStartLocation);

    //VALIDAR DISTANCIA DE CURRENT LOCATION CON EL PUNTO MEDIO.
    double currentLocationDistanceFromMiddleLocation = GGUtil.getDistanceBetweenToLatLng(currentLocation,
        middlePoint);
    // A step whose start and end coincide has radius 0, so a fixed 20 m radius is used instead.
    return
        startDistanceFromMiddleLocation == 0 ? currentLocationDistanceFromMiddleLocation <= 20 : //Definir un radio de 20 mts
            currentLocationDistanceFromMiddleLocation <= startDistanceFromMiddleLocation;//Validar radio de middlepoint

  }

  /**
   * Esta funcion retorna los steps a partir del step mas cercano a la ubicacion actual.
   *
   * @param steps 		   pasos sin ordenar.
   * @param currentLocation para calcular la distancia.
   * @return lista de steps desde el mas cercano a la ubicacion actual del usuario hasta el final.
   */
  private List<Step> sortStepsByDistance(LatLng currentLocation,
                                         List<Step> steps) {
    List<Step> stepsSorted = new LinkedList<>();

    // OBTENER EL MS CERCANO A LA UBICACION ACTUAL DEL USUARIO
    int temp = 0;
    double shortDistance = 100000000000000000.0;
    double distance;

    for (int pos = 0;
         pos < steps.size(); pos++) {
      LatLng stepStartLocation = new LatLng(
          Double.parseDouble(steps.get(pos).getStartLocation().getLatitude()),
          Double.parseDouble(steps.get(pos).getStartLocation().getLongitude()));

      distance = GGUtil.getDistanceBetweenToLatLng(stepStartLocation, currentLocation);
      if (distance < shortDistance) {
        shortDistance = distance;
        temp = pos;
      } //if

    }//for

    // INSERTAR STEPS EN LA LISTA DE STEPS.
    for (int pos = temp; pos < steps.size(); pos++) {
      stepsSorted.add(steps.get(pos));
    }

    return stepsSorted;
  }//sortStepsByDistance


  /**
   * METODO QUE OBTENER EN CURRENT STEP EN MEMORIA
   *
   * @return current step.
   */
  public Step getCurrentStepInMemory() {
    return memory.getCurrentStep();
  }

  /**
   * METODO QUE OBTENER EL LEG ACTUAL EN MEMORIA (ejecutTándose en tiempo real).
   *
   * @return current Leg.
   */
  public Leg getCurrentLegInMemory() {
    return memory.getCurrentLeg();
  }

  /**
   * METODO QUE ALMACENAR EN MEMORIA EL CURRENT LEG QUE SE ESTA EJECUTANDO.
   *
   * @param currentLeg leg.
   */
  public void saveCurrentLegInMemory(Leg currentLeg) {
    memory.setCurrentLeg(currentLeg);
  }

  /**
   * ALMACENAR STEP EN MEMORIA.
   *
   * @param step paso actual para almacenar en memoria.
   */
  public void saveCurrentStepInMemory(Step step) {
    // The previous current step is shifted to last before the new one is stored. isANewStep
    // compares exactly these two.
    memory.setLastStep(memory.getCurrentStep());
    memory.setCurrentStep(step);
  }

  /**
   * METODO QUE DETERMINA SI EL STEP ACTUAL EN MEMORIA ES UN PASO NUEVO RESPECTO AL ULTIMO:
   * TRUE si no hay ultimo step, si la imagen de la flecha es diferente o si el identificador
   * de los steps es diferente; en otro caso FALSE.
   */
  public boolean isANewStep() {
    // On the first call after construction or clearMemory, the step is always reported as new.
    if (memory.getLastStep() == null) {//Memoria vacia, no hay ultimo step.
      return true;
    }//if

    /*
    CASO 1:
		CHECAR QUE LA IMAGEN DE LA FLECHA EN EL CURRENT STEP SEA DIFERENTE AL DEL LAST STEP
		(Significa que:
		LEFT A RIGHT (y biceversa)
		LEFT A KEEP CENTER (y biceversa)
		RIGHT A KEEP CENTER (y biceversa)
		TRUE -> SI SON DIFERENTES.*/

    if (memory.getLastStep().getSignalToShowID() != memory.getCurrentStep().getSignalToShowID()) {
      // A change of arrow, such as left to straight, is a new step even when the identifiers
      // match.
      return true;
    }//if

		/*CASO 2.
		USAR EL ATRIBUTO IDENTIFICADOR SI ES DIFERENTE QUIERE DECIR QUE
		SON PASOS DIFERENTES (de A left/right manteniendo la misma direccion) y biceversa.*/
    if (!memory.getLastStep().getStringIdentifier().
        equals(memory.getCurrentStep().getStringIdentifier())) {

      Log.i(GGGlobalValues.TRACE_ID, "IDENTIFIER CURRENT: " + memory.getCurrentStep().getStringIdentifier());
      Log.i(GGGlobalValues.TRACE_ID, "IDENTIFIER LAST: " + memory.getLastStep().getStringIdentifier());

      return true;
    }//if

    //Ninguno de los casos es una mezcla de steps.
    return false;
  }//isANewStep

  private boolean stepAlreadyExecuted(Step step) {
    return getMemory().getExecutedSteps().containsKey(step.getId());
  }

  public Memory getMemory() {
    return memory;
  }//getMemory

}//TurnByTurnController
