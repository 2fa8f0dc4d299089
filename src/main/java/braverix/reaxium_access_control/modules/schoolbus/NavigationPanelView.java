/*
 * Wraps an already inflated view that holds a navigation panel and a turn-by-turn instructions
 * panel, and binds all their child views once in the constructor. The navigation panel starts
 * hidden and is made visible on the first refreshNavigation call. That call shows the current and
 * next step text and signal icons, or placeholder dashes when no step is given. Open and close
 * controls show or hide the instructions panel, swap which button panel is visible, and notify the
 * listener that turn-by-turn was activated or deactivated.
 */
package braverix.reaxium_access_control.modules.schoolbus;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.turnbyturn.bean.NextStep;
import braverix.reaxium_access_control.modules.turnbyturn.listeners.OnTurnByTurnViewEvent;

public class NavigationPanelView {

    /**
     * Called on every open or close click without a null check, so it must be supplied non-null.
     */
    private OnTurnByTurnViewEvent onTurnByTurnViewEvent;

    private Context context;

    private ImageView nextNavigationSignalView;

    private ImageView currentNavigationSignalView;

    private TextView nextEventDistanceText;

    private TextView currentEventInstruction;

    private LinearLayout navigationPanel;

    private LinearLayout openTurnByTurn;

    private RelativeLayout openTurnByTurnPanel;

    private LinearLayout turnByTurnInstructionsPanel;

    private LinearLayout closeTurnByTurn;

    private RelativeLayout closeTurnByTurnPanel;

    private View mainView;

    /**
     * mainView must contain every id looked up in initializeView. The context is kept to load the
     * step format strings during refreshes.
     */
    public NavigationPanelView(Context context, View mainView, OnTurnByTurnViewEvent onTurnByTurnViewEvent) {
        this.context = context;
        this.mainView = mainView;
        this.onTurnByTurnViewEvent = onTurnByTurnViewEvent;

        initializeView(this.mainView);
    }

    private void initializeView(View v) {

        navigationPanel = (LinearLayout) v.findViewById(R.id.navigationPanel);
        // Stays hidden until refreshNavigation is first called.
        navigationPanel.setVisibility(View.GONE);

        currentEventInstruction = (TextView) v.findViewById(R.id.currentEventInstruction);
        currentNavigationSignalView = (ImageView) v.findViewById(R.id.currentNavigationSignalView);
        nextEventDistanceText = (TextView) v.findViewById(R.id.nextEventDistanceText);
        nextNavigationSignalView = (ImageView) v.findViewById(R.id.nextNavigationSignalView);

        // Turn by turn panel
        openTurnByTurn = (LinearLayout) v.findViewById(R.id.openTurnByTurn);
        openTurnByTurnPanel = (RelativeLayout) v.findViewById(R.id.openTurnByTurnPanel);
        turnByTurnInstructionsPanel = (LinearLayout) v.findViewById(R.id.turnByTurnInstructionsPanel);
        closeTurnByTurn = (LinearLayout) v.findViewById(R.id.closeTurnByTurn);
        closeTurnByTurnPanel = (RelativeLayout) v.findViewById(R.id.closeTurnByTurnPanel);

        // Listeners are attached only after every panel field is assigned, because the click
        // handlers use those fields.
        activateEvents();
    }

    private void activateEvents() {

        // The open and close handlers mirror each other: after either click, exactly one of the
        // open and close button panels is visible and the instructions panel matches that state.
        openTurnByTurn.setOnClickListener(v -> {
            turnByTurnInstructionsPanel.setVisibility(View.VISIBLE);
            closeTurnByTurnPanel.setVisibility(View.VISIBLE);
            openTurnByTurnPanel.setVisibility(View.GONE);

            onTurnByTurnViewEvent.turnByTurnActivated();
        });

        closeTurnByTurn.setOnClickListener(v -> {
            turnByTurnInstructionsPanel.setVisibility(View.GONE);
            closeTurnByTurnPanel.setVisibility(View.GONE);
            openTurnByTurnPanel.setVisibility(View.VISIBLE);

            onTurnByTurnViewEvent.turnByTurnDeactivated();
        });
    }

    public void refreshNavigation(NextStep nextStep) {
        // The panel is shown even for a null step, so a missing step shows dashes instead of
        // hiding navigation.
        navigationPanel.setVisibility(View.VISIBLE);

        if (nextStep != null) {
            // Each screen text is inserted into a localized format string through String.format.
            currentEventInstruction.setText(
                    String.format(context.getString(R.string.current_step_navigation), nextStep.getCurrentNavigationForScreen()));

            nextEventDistanceText.setText(
                    String.format(context.getString(R.string.future_step_navigation), nextStep.getFutureNavigationForScreen()));

            currentNavigationSignalView.setImageResource(nextStep.getCurrentStep().getSignalToShowID());
            // Only nextStep itself is null-checked, so its current and next step objects must both
            // be present to supply signal resource ids.
            nextNavigationSignalView.setImageResource(nextStep.getNextStep().getSignalToShowID());

            currentNavigationSignalView.setVisibility(View.VISIBLE);
            nextNavigationSignalView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icons' space, so the panel layout keeps its
            // size while showing placeholders.
            currentNavigationSignalView.setVisibility(View.INVISIBLE);
            nextNavigationSignalView.setVisibility(View.INVISIBLE);
            currentEventInstruction.setText("--");
            nextEventDistanceText.setText("--");
        }
    }
}
