package org.renraren.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.mina.core.buffer.IoBuffer;
import org.red5.server.Client;
import org.red5.server.ClientRegistry;
import org.red5.server.adapter.ApplicationAdapter;
import org.red5.server.api.IConnection;
import org.red5.server.api.Red5;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.scope.ScopeType;
import org.red5.server.api.service.IServiceCall;
import org.red5.server.net.rtmp.RTMPConnection;
import org.red5.server.net.rtmp.codec.RTMP;
import org.red5.server.net.rtmp.event.Invoke;
import org.red5.server.net.rtmp.message.Packet;
import org.red5.server.scope.Scope;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * Stand-in for the Red5 server that loads the applications, and the start that does its part:
 * creates the application whose class the first argument names, then reads the clients' calls from
 * standard input, a line each, until it ends:
 *   connect C ARG...   a new connection for client C (connect, then join)
 *   C METHOD ARG...    client C calls the application's public METHOD
 *   disconnect C       C's connection closes (appDisconnect, then leave)
 * An int parameter takes its argument as a number, "" is the empty string and a quoted argument may
 * hold spaces.
 */
public class Host {
	private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)");
	private static ClientRegistry oClients = new ClientRegistry();

	// one client's connection; a message that the application sends to the client is printed
	public static class Connection extends RTMPConnection {
		public Connection(String sClientId) {
			super(Type.PERSISTENT.name());
			setStateCode(RTMP.STATE_CONNECTED);
			initialize(new Client(sClientId, oClients));
		}

		// open until it starts to close, as the client has gone by then
		@Override
		public boolean isConnected() {
			return super.isConnected() && getStateCode() == RTMP.STATE_CONNECTED;
		}

		/**
		 * Prints the call instead of sending the packet to the client, as Red5's RTMP connections
		 * do.
		 */
		@Override
		public void write(Packet oPacket) {
			IServiceCall oCall = ((Invoke)oPacket.getMessage()).getCall();
			System.out.println("message to " + getClient().getId() + ": " + oCall.getServiceMethodName() + " " + Arrays.deepToString(oCall.getArguments()));
		}

		/**
		 * Raw bytes are dropped, where Red5 would write them to the client.
		 */
		@Override
		public void writeRaw(IoBuffer oBuffer) {}

		@Override
		protected void onInactive() {}
	}

	// the application's scope, started; its resources lie under the working folder
	public static IScope start(ApplicationAdapter oApplication) {
		Scope oScope = new Scope(null, ScopeType.APPLICATION, oApplication.getClass().getPackageName(), false) {
			@Override
			public Resource getResource(String sPath) {
				return new FileSystemResource(sPath);
			}

			@Override
			public ClassLoader getClassLoader() {
				return Host.class.getClassLoader();
			}
		};
		oScope.setHandler(oApplication);
		oApplication.start(oScope);
		return oScope;
	}

	public static boolean connect(IScope oScope, IConnection oConnection, Object[] aParams) {
		Red5.setConnectionLocal(oConnection);
		return oConnection.connect(oScope, aParams);
	}

	public static void disconnect(IConnection oConnection) {
		Red5.setConnectionLocal(oConnection);
		oConnection.close();
	}

	public static void main(String[] aArgs) throws Exception {
		Constructor<?> oConstructor = Class.forName(aArgs[0]).getDeclaredConstructor();
		oConstructor.setAccessible(true);
		ApplicationAdapter oApplication = (ApplicationAdapter)oConstructor.newInstance();
		IScope oScope = start(oApplication);

		HashMap<String, IConnection> aConnections = new HashMap<String, IConnection>();
		BufferedReader oReader = new BufferedReader(new InputStreamReader(System.in));
		String sLine;
		while ((sLine = oReader.readLine()) != null) {
			ArrayList<String> aWords = new ArrayList<String>();
			Matcher oMatcher = ARGUMENT.matcher(sLine);
			while (oMatcher.find()) {
				aWords.add(oMatcher.group(1) != null ? oMatcher.group(1) : oMatcher.group(2));
			}
			if (aWords.size() < 2) continue;

			String sCommand = aWords.get(0);
			String sClientId = sCommand.equals("connect") || sCommand.equals("disconnect") ? aWords.get(1) : sCommand;
			IConnection oConnection = aConnections.get(sClientId);
			if (oConnection == null && ! sCommand.equals("connect")) {
				System.out.println(sClientId + " is not connected");
				continue;
			}
			try {
				if (sCommand.equals("connect")) {
					oConnection = new Connection(sClientId);
					boolean bAccepted = connect(oScope, oConnection, aWords.subList(2, aWords.size()).toArray());
					if (bAccepted) aConnections.put(sClientId, oConnection);
					System.out.println(sClientId + " connect: " + bAccepted);
				} else if (sCommand.equals("disconnect")) {
					aConnections.remove(sClientId);
					disconnect(oConnection);
					System.out.println(sClientId + " disconnected");
				} else {
					Red5.setConnectionLocal(oConnection);
					System.out.println(sClientId + " " + aWords.get(1) + ": " + call(oApplication, aWords.get(1), aWords.subList(2, aWords.size())));
				}
			} catch (Exception e) {
				System.out.println("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
			}
		}
	}

	private static String call(ApplicationAdapter oApplication, String sMethod, List<String> aWords) throws Exception {
		for (Method oMethod : oApplication.getClass().getMethods()) {
			if (oMethod.getName().equals(sMethod) && oMethod.getParameterCount() == aWords.size()) {
				Object[] aParams = aWords.toArray();
				for (int i = 0; i < aParams.length; i++) {
					if (oMethod.getParameterTypes()[i] == int.class) aParams[i] = Integer.decode(aWords.get(i));
				}
				Object oResult = oMethod.invoke(oApplication, aParams);
				return oResult instanceof Object[] ? Arrays.deepToString((Object[])oResult) : String.valueOf(oResult);
			}
		}
		throw new NoSuchMethodException(sMethod + " with " + aWords.size() + " arguments");
	}
}
