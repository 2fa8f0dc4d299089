/*
 * Maps each school-bus access outcome to a fixed numeric id and a string resource that holds its
 * display text. The outcomes combine the access method (regular, manual, barcode) with route or
 * stop mismatches, with distance from any access spot, or with a manual drop-off. Ids run 1 to 19
 * in declaration order.
 */
package braverix.reaxium_access_control.modules.schoolbus.enums;

import braverix.reaxium_access_control.R;

public enum AccessSituation {

    REGULAR_SITUATION(1, R.string.REGULAR_SITUATION),
    NOT_RELATED_TO_THE_ROUTE(2, R.string.NOT_RELATED_TO_THE_ROUTE),
    NOT_RELATED_TO_STOP(3, R.string.NOT_RELATED_TO_STOP),
    MANUAL_ACCESS(4, R.string.MANUAL_ACCESS),
    M_ACCESS_NOT_RELATED_ROUTE(5, R.string.M_ACCESS_NOT_RELATED_ROUTE),
    M_ACCESS_NOT_RELATED_STOP(6, R.string.M_ACCESS_NOT_RELATED_STOP),
    FAR_FROM_ANY_ACCESS_SPOT(7, R.string.FAR_FROM_ANY_ACCESS_SPOT),
    FAR_WRONG_ROUTE(8, R.string.FAR_WRONG_ROUTE),
    FAR_WRONG_STOP(9, R.string.FAR_WRONG_STOP),
    FAR_MANUAL_ACCESS(10, R.string.FAR_MANUAL_ACCESS),
    FAR_MANUAL_ACCESS_WRONG_ROUTE(11, R.string.FAR_MANUAL_ACCESS_WRONG_ROUTE),
    FAR_MANUAL_ACCESS_WRONG_STOP(12, R.string.FAR_MANUAL_ACCESS_WRONG_STOP),
    MANUAL_DROP_OFF(13, R.string.MANUAL_DROP_OFF),
    BARCODE_ACCESS(14, R.string.BARCODE_ACCESS),
    B_ACCESS_NOT_RELATED_ROUTE(15, R.string.B_ACCESS_NOT_RELATED_ROUTE),
    B_ACCESS_NOT_RELATED_STOP(16, R.string.B_ACCESS_NOT_RELATED_STOP),
    FAR_BARCODE_ACCESS(17, R.string.FAR_BARCODE_ACCESS),
    FAR_BARCODE_ACCESS_WRONG_ROUTE(18, R.string.FAR_BARCODE_ACCESS_WRONG_ROUTE),
    FAR_BARCODE_ACCESS_WRONG_STOP(19, R.string.FAR_BARCODE_ACCESS_WRONG_STOP);
    /**
     * Numeric code for the situation, distinct for every constant.
     */
    private final int situationId;
    /**
     * An Android string resource id, not text itself; resolve it through a Context or Resources to
     * get the label.
     */
    private final int situationDescription;

    AccessSituation(int situationId, int situationDescription) {
        this.situationId = situationId;
        this.situationDescription = situationDescription;
    }

    public int getSituationId() {
        return situationId;
    }

    public int getSituationDescription() {
        return situationDescription;
    }
}
