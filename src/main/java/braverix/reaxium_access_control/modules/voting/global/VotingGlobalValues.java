/*
 * Holds the numeric user type that identifies a voting agent.
 */
package braverix.reaxium_access_control.modules.voting.global;

public class VotingGlobalValues {
    public final static int VOTING_AGENT_USER_TYPE = 10;
}
