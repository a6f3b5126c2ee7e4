package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.camera.ProfilePageActivity;
import ca.galdanex.camera.AccountStore;

import java.util.HashMap;

/**
 * Fetches account information from the server. On success it stores the dates and counters
 * locally, then refreshes the profile page if that page is showing, and the main menu.
 */
public class ProfileRefreshTask extends PendingTask{

    private ParseTreeObject result;

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        ParseTreeHash sendHash = new ParseTreeHash(new HashMap<String, String>());
        GetAccountInfoTask request = new GetAccountInfoTask(sendHash);
        result = request.execute();
        return "SUCCESS";
    }

    @Override
    protected void onSuccess() {
        AccountStore userHelper = AccountStore.getInstance(SyncUtils.appContext);
        try {
            // All six values come from the first response element. A ParseTreeErrorException on
            // any of them skips the whole update, but the profile page is still refreshed below.
            userHelper.updateServerDates(result.get(0).get("currentserverdate").get(),
                    result.get(0).get("registrationdate").get(),
                    result.get(0).get("numfreemonth").get(),
                    result.get(0).get("numearnedmonth").get(),
                    result.get(0).get("paiddollars").get(),
                    result.get(0).get("vcruseddollars").get());
        }catch(ParseTreeErrorException pp){

        }

        if(SyncUtils.currentActivity instanceof ProfilePageActivity){
            ((ProfilePageActivity)SyncUtils.currentActivity).refreshAccount();
        }
        // The main menu's paid-up item shows the stored date.
        if(SyncUtils.mainActivity != null){
            SyncUtils.mainActivity.refreshProfilePhoto();
        }
    }
}
