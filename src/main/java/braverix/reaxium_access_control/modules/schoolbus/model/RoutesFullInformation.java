/*
 * Groups a Routes record with its turn-by-turn data, both the parsed JSON object and a list of
 * instruction strings, under the AppBean type. It only stores and returns these values: the
 * setters keep the references they receive, so the instruction list is shared with the caller
 * rather than copied, and every field stays null until set.
 */
package braverix.reaxium_access_control.modules.schoolbus.model;

import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.modules.turnbyturn.bean.TurnByTurnJsonObject;

import java.util.List;

public class RoutesFullInformation extends AppBean {

    private Routes routes;
    private TurnByTurnJsonObject turnByTurnJsonObject;
    private List<String> turnByTurnListOfInstructions;

    public RoutesFullInformation() {

    }


    public Routes getRoutes() {
        return routes;
    }

    public void setRoutes(Routes routes) {
        this.routes = routes;
    }

    public TurnByTurnJsonObject getTurnByTurnJsonObject() {
        return turnByTurnJsonObject;
    }

    public void setTurnByTurnJsonObject(TurnByTurnJsonObject turnByTurnJsonObject) {
        this.turnByTurnJsonObject = turnByTurnJsonObject;
    }

    public List<String> getTurnByTurnListOfInstructions() {
        return turnByTurnListOfInstructions;
    }

    public void setTurnByTurnListOfInstructions(List<String> turnByTurnListOfInstructions) {
        this.turnByTurnListOfInstructions = turnByTurnListOfInstructions;
    }
}
