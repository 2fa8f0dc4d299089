/*
 * Two traffic situations, each tied to a fixed integer id: NORMAL is 1 and IRREGULAR is 2.
 */
package braverix.reaxium_access_control.enums;

public enum TrafficSituation {
        NORMAL(1),
        IRREGULAR(2);

        private int id;

        TrafficSituation(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
