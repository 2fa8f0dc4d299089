// Stand-in for com.budiyev.android.codescanner.DecodeCallback (the code-scanner library, which no registry serves):
// receives what the CodeScanner decoded.
package com.budiyev.android.codescanner;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

/**
 * Called with each code the scanner decodes.
 */
public interface DecodeCallback {
    void onDecoded(@NonNull Result result);
}
