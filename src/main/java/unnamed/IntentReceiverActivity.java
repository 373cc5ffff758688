/*
 * Implemented by components that are handed an Intent to process.
 */
package unnamed;

import android.content.Intent;

public interface IntentReceiverActivity {
    void handleIntent(Intent intent);
}
