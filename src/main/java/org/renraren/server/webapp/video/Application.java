/*
 * Red5 application that controls video connections and recorded stream files. On connect it
 * rejects callers whose domain fails the domain check, or "paid" callers when a BMS domain runs
 * free-only. It then stores the domain on the client and deletes any earlier recording for that
 * domain and user id. Join and disconnect then update connection and bandwidth figures per domain.
 */
package org.renraren.server.webapp.video;

import java.io.File;
import java.io.IOException;

import org.renraren.custom.services.BxBmsService;
import org.renraren.custom.services.BxClientService;
import org.renraren.custom.services.BxDomainService;
import org.renraren.custom.services.BxRequestService;
import org.red5.server.adapter.ApplicationAdapter;
import org.red5.server.api.IClient;
import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;

public class Application extends ApplicationAdapter implements BxApplicationConfig {

    private static boolean bPrintLog = true;
	/**
	 * Empty means not yet loaded; the global value is fetched once, on the first BMS connection,
	 * then reused.
	 */
	private static String bFreeOnly = "";

    Application() {

        if (bPrintLog)	System.out.println("\n\n[RAY notification - Video.init] Application Video was started");
	}

    public void onApplicationStart(String sRequestedDomain) {}

    public boolean remove(String sDomain, String sId) {

        File oFile;

        try {
            // Canonical streams directory, the base that any deleted file must sit in.
            String sBase = this.getResource(STREAMS_DIRECTORY).getFile().getCanonicalPath();
            // For domain "a" and id "7" the path is streams/a_7.flv.
            oFile = this.getResource(STREAMS_DIRECTORY + sDomain + "_" + sId + "." + STREAM_EXTENSION).getFile();

            String sParent = oFile.getAbsoluteFile().getParentFile().getCanonicalPath();
            // Refuses the delete if the resolved parent directory is neither the base nor below
            // it, as ids holding ".." could produce.
            if (!sParent.equals(sBase) && !sParent.startsWith(sBase.endsWith(File.separator) ? sBase : sBase + File.separator))
                return false;

            // False both when the file is absent and when deletion fails.
            return (oFile.exists() && oFile.delete());
        } catch (IOException ex) {
            return false;
        }
    }

    @Override
    public boolean connect(IConnection oConnection, IScope scope,
            Object[] params) {

		// Needs at least two params, the domain and then the user id.
		String sDomain = (String)params[0];
		String sId = (String)params[1];

		if (bPrintLog)	System.out.println("\n\n[RAY notification - Video.connect] Try to connect from:" + sDomain);

		if (BxBmsService.isBMS(sDomain)) {
			if (bFreeOnly.equals(""))
				bFreeOnly = BxRequestService.getGlobalValue("bFreeOnly");
			if (bFreeOnly.equals("true")) {
				String sType = "admin";
				// With no fifth param the type stays "admin", so the call is not refused.
				if (params.length == 5)
					sType = (String)params[4];
				if (sType.equals("paid"))
					return false;
			}
		}

        if (!BxDomainService.checkDomain(sDomain))
            return false;
        // Kept so appDisconnect can find the domain later.
        oConnection.getClient().setAttribute("userDomain", sDomain);

        // The result is ignored, so connecting goes ahead whether or not an old file existed.
        remove(sDomain, sId);

		if (bPrintLog)	System.out.println("\n\n[RAY notification - Video.connect] User(" + sId + ") connected from " + sDomain + ".");

        return super.connect(oConnection, scope, params);
    }

	@Override
	public boolean join(IClient oClient, IScope oScope) {
		if (!super.join(oClient, oScope))
			return false;

		// Runs only after the base join has accepted the client.
		BxBmsService.updateConnections(BxClientService.getDomain());
		
		return true;
	}

	@Override
	public void appDisconnect(IConnection oConnection) {
		String sDomain = (String)oConnection.getClient().getAttribute("userDomain");

		// Reads the domain stored in connect, before the base class tears the connection down.
		BxBmsService.updateBandwidth(sDomain);
		
		super.appDisconnect(oConnection);
	}

	@Override
	public void leave(IClient client, IScope scope) {
		if (bPrintLog)
			log.info("\n\n[RAY notification - Video.leave] User disconnected.");
		
	    super.leave(client, scope);
	}
}
