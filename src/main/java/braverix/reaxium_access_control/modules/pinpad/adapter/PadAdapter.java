/*
 * Base class for the pin pad and keyboard adapters. It holds the container view and offers four
 * presets that show or hide the optional action buttons. Each preset looks up the same eight ids
 * (search, commit, clear-all and close, each in a pin and a key variant), sets every one it finds
 * to VISIBLE or GONE, and then records the preset name in style. Because every preset sets all
 * eight buttons, only the last preset called decides what is shown. Ids missing from the container
 * are skipped, so one method serves both layouts. Subclasses attach click listeners to the same
 * padContainer.
 */
package braverix.reaxium_access_control.modules.pinpad.adapter;

import android.view.View;
import android.view.ViewGroup;

import braverix.reaxium_access_control.R;

public abstract class PadAdapter {

    /**
     * These four names are the only values style takes, each written by its matching preset
     * method.
     */
    public static String COMMIT_ONLY = "COMMIT_ONLY";
    public static String CLEAR_AND_CLOSE = "CLEAR_AND_CLOSE";
    public static String SEARCH_AND_COMMIT = "SEARCH_AND_COMMIT";
    public static String SIMPLE = "SIMPLE";

    /**
     * Root view searched by every lookup in this class and its subclasses. The constructor sets it
     * and nothing here replaces it.
     */
    protected ViewGroup padContainer;

    /**
     * Name of the last preset applied. It is null until one of the four preset methods has run.
     */
    public String style;

     public PadAdapter(ViewGroup padContainer){
         this.padContainer = padContainer;
     }

    /**
     * Hides all eight action buttons and records SIMPLE.
     */
    public void simple(){

        // findViewById can return null here, for example when the container is a keyboard layout
        // without the pin variant, which is why each lookup is null-checked.
        View buttonToSearchPin = this.padContainer.findViewById(R.id.buttonToSearchPin);

        if(buttonToSearchPin != null){
            buttonToSearchPin.setVisibility(View.GONE);
        }

        View buttonToSearch = this.padContainer.findViewById(R.id.buttonToSearch);

        if(buttonToSearch != null){
            buttonToSearch.setVisibility(View.GONE);
        }

        View buttonToCommitPin = this.padContainer.findViewById(R.id.buttonToCommitPin);

        if(buttonToCommitPin != null){
            buttonToCommitPin.setVisibility(View.GONE);
        }

        View buttonToCommitKey = this.padContainer.findViewById(R.id.buttonToCommitKey);

        if(buttonToCommitKey != null){
            buttonToCommitKey.setVisibility(View.GONE);
        }

        View buttonToClearAllKeys = this.padContainer.findViewById(R.id.buttonToClearAllKeys);

        if(buttonToClearAllKeys != null){
            buttonToClearAllKeys.setVisibility(View.GONE);
        }

        View buttonToClearAllPin = this.padContainer.findViewById(R.id.buttonToClearAllPin);

        if(buttonToClearAllPin != null){
            buttonToClearAllPin.setVisibility(View.GONE);
        }

        View buttonToCloseKeys = this.padContainer.findViewById(R.id.buttonToCloseKeys);

        if(buttonToCloseKeys != null){
            buttonToCloseKeys.setVisibility(View.GONE);
        }

        View buttonToClosePin = this.padContainer.findViewById(R.id.buttonToClosePin);

        if(buttonToClosePin != null){
            buttonToClosePin.setVisibility(View.GONE);
        }

        // style is written only after every visibility change has been made.
        this.style = SIMPLE;
    }


    /**
     * Shows only the two commit buttons and hides search, clear-all and close.
     */
    public void commitOnlyStyle(){

        View buttonToSearchPin = this.padContainer.findViewById(R.id.buttonToSearchPin);

        if(buttonToSearchPin != null){
            buttonToSearchPin.setVisibility(View.GONE);
        }

        View buttonToSearch = this.padContainer.findViewById(R.id.buttonToSearch);

        if(buttonToSearch != null){
            buttonToSearch.setVisibility(View.GONE);
        }

        View buttonToCommitPin = this.padContainer.findViewById(R.id.buttonToCommitPin);

        if(buttonToCommitPin != null){
            buttonToCommitPin.setVisibility(View.VISIBLE);
        }

        View buttonToCommitKey = this.padContainer.findViewById(R.id.buttonToCommitKey);

        if(buttonToCommitKey != null){
            buttonToCommitKey.setVisibility(View.VISIBLE);
        }

        View buttonToClearAllKeys = this.padContainer.findViewById(R.id.buttonToClearAllKeys);

        if(buttonToClearAllKeys != null){
            buttonToClearAllKeys.setVisibility(View.GONE);
        }

        View buttonToClearAllPin = this.padContainer.findViewById(R.id.buttonToClearAllPin);

        if(buttonToClearAllPin != null){
            buttonToClearAllPin.setVisibility(View.GONE);
        }

        View buttonToCloseKeys = this.padContainer.findViewById(R.id.buttonToCloseKeys);

        if(buttonToCloseKeys != null){
            buttonToCloseKeys.setVisibility(View.GONE);
        }

        View buttonToClosePin = this.padContainer.findViewById(R.id.buttonToClosePin);

        if(buttonToClosePin != null){
            buttonToClosePin.setVisibility(View.GONE);
        }

        this.style = COMMIT_ONLY;
    }

    /**
     * Shows clear-all and close and hides search and commit. The recorded name is CLEAR_AND_CLOSE,
     * which differs from this method's name.
     */
    public void clearStyle(){

        View buttonToSearchPin = this.padContainer.findViewById(R.id.buttonToSearchPin);

        if(buttonToSearchPin != null){
            buttonToSearchPin.setVisibility(View.GONE);
        }

        View buttonToSearch = this.padContainer.findViewById(R.id.buttonToSearch);

        if(buttonToSearch != null){
            buttonToSearch.setVisibility(View.GONE);
        }

        View buttonToCommitPin = this.padContainer.findViewById(R.id.buttonToCommitPin);

        if(buttonToCommitPin != null){
            buttonToCommitPin.setVisibility(View.GONE);
        }

        View buttonToCommitKey = this.padContainer.findViewById(R.id.buttonToCommitKey);

        if(buttonToCommitKey != null){
            buttonToCommitKey.setVisibility(View.GONE);
        }

        View buttonToClearAllKeys = this.padContainer.findViewById(R.id.buttonToClearAllKeys);

        if(buttonToClearAllKeys != null){
            buttonToClearAllKeys.setVisibility(View.VISIBLE);
        }

        View buttonToClearAllPin = this.padContainer.findViewById(R.id.buttonToClearAllPin);

        if(buttonToClearAllPin != null){
            buttonToClearAllPin.setVisibility(View.VISIBLE);
        }

        View buttonToCloseKeys = this.padContainer.findViewById(R.id.buttonToCloseKeys);

        if(buttonToCloseKeys != null){
            buttonToCloseKeys.setVisibility(View.VISIBLE);
        }

        View buttonToClosePin = this.padContainer.findViewById(R.id.buttonToClosePin);

        if(buttonToClosePin != null){
            buttonToClosePin.setVisibility(View.VISIBLE);
        }

        this.style = CLEAR_AND_CLOSE;
    }

    /**
     * Shows search and commit and hides clear-all and close.
     */
    public void searchAndCommitStyle(){

        View buttonToSearchPin = this.padContainer.findViewById(R.id.buttonToSearchPin);

        if(buttonToSearchPin != null){
            buttonToSearchPin.setVisibility(View.VISIBLE);
        }

        View buttonToSearch = this.padContainer.findViewById(R.id.buttonToSearch);

        if(buttonToSearch != null){
            buttonToSearch.setVisibility(View.VISIBLE);
        }

        View buttonToCommitPin = this.padContainer.findViewById(R.id.buttonToCommitPin);

        if(buttonToCommitPin != null){
            buttonToCommitPin.setVisibility(View.VISIBLE);
        }

        View buttonToCommitKey = this.padContainer.findViewById(R.id.buttonToCommitKey);

        if(buttonToCommitKey != null){
            buttonToCommitKey.setVisibility(View.VISIBLE);
        }

        View buttonToClearAllKeys = this.padContainer.findViewById(R.id.buttonToClearAllKeys);

        if(buttonToClearAllKeys != null){
            buttonToClearAllKeys.setVisibility(View.GONE);
        }

        View buttonToClearAllPin = this.padContainer.findViewById(R.id.buttonToClearAllPin);

        if(buttonToClearAllPin != null){
            buttonToClearAllPin.setVisibility(View.GONE);
        }

        View buttonToCloseKeys = this.padContainer.findViewById(R.id.buttonToCloseKeys);

        if(buttonToCloseKeys != null){
            buttonToCloseKeys.setVisibility(View.GONE);
        }

        View buttonToClosePin = this.padContainer.findViewById(R.id.buttonToClosePin);

        if(buttonToClosePin != null){
            buttonToClosePin.setVisibility(View.GONE);
        }

        this.style = SEARCH_AND_COMMIT;
    }

}
