/*
 * Base for intents sent to DBService. The constructor targets the service and adds its category,
 * and subclasses set the action. send attaches the current user name, then adds the subclass
 * extras and starts the service only if isValid passes.
 */
package ca.galdanex.camera.request;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.AppState;
import ca.galdanex.camera.DBService;

public abstract class DBServiceRequest {

    protected Context context;
    protected Intent intent;

    public DBServiceRequest(Context context) {
        this.context = context;
        this.intent = new Intent(this.context, DBService.class);
        this.intent.addCategory("DBServiceCategory");
    }

    protected abstract boolean isValid();

    protected abstract void addExtras();

    public void send() {

        String userName = AppState.getInstance().getUserName();
        intent.putExtra("ca.galdanex.camera.userName", userName);

        // addExtras runs only after isValid, so subclasses can rely on what isValid checked.
        if (isValid()) {
            addExtras();
            context.startService(intent);
        }
    }
}
