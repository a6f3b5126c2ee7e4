/*
 * Base for requests authorised by a server ticket. Construction takes the address from row 0 of
 * the server list and fetches a two-part ticket for the data center. Each request carries
 * ticket[0] as ticketidonserver. Through createCommandMap it also carries a ticket parameter
 * derived from the command string and ticket[1], and subclasses add their own fields in
 * fillRequest.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.LoginService;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class TicketTask extends ServerTask
{
    public String[]
            ticket = null;

    public TicketTask(Integer DataCenterId, String TaskName,
                      ParseTreeHash requestHash, RequestMethod method) throws ParseTreeErrorException,
            SyncException
    {
        // super() has already resolved row 1 and the cluster id; the address is then replaced by
        // the row-0 entry.
        super(DataCenterId, "", TaskName, requestHash, method);

        // look up the server addresses
        ArrayList<ArrayList<String>> allADDRS_thisEMAILID = LoginService.fetchServerList(SyncUtils.appContext);

        if (DataCenterId >= 0 && allADDRS_thisEMAILID.size() >= 3
                && allADDRS_thisEMAILID.get(0).size() > DataCenterId)
        {
            this.serverURL = allADDRS_thisEMAILID.get(0).get(DataCenterId);
        }
        else
        {
            throw new SyncRetryException("TASK_STATUS_INVALID_DATACENTERID");
        }

        ticket = SyncUtils.fetchTickets(DataCenterId);

        // A missing ticket, or one with other than two parts, fails construction with
        // TASK_STATUS_INVALID_TICKET.
        if (ticket == null || ticket.length != 2)
        {
            throw new SyncRetryException("TASK_STATUS_INVALID_TICKET");
        }
    }

    @Override
    protected HashMap createCommandMap(String cmd)
    {
        HashMap params = new HashMap();
        params.put("cmd", cmd);

        //create the ticket
        String encryptedTicket = SyncUtils.encryptRepeatedly(cmd, ticket[1], (cmd.length()/100)+1);

        params.put("ticket", encryptedTicket);

        return params;
    }

    protected abstract void fillRequest(ParseTreeHash h) throws ParseTreeErrorException;

    @Override
    protected void populateHash(ParseTreeHash h) throws ParseTreeErrorException
    {
        // Slot 0 goes out in plain form; slot 1 is used only as the key in createCommandMap.
        h.get("ticketidonserver").set(ticket[0]);
        // subclass call
        fillRequest(h);
    }
}
