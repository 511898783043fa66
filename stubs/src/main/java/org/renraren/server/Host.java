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

import org.renraren.server.adapter.ApplicationAdapter;
import org.renraren.server.api.IConnection;
import org.renraren.server.api.IScope;
import org.renraren.server.net.rtmp.RTMPConnection;

/**
 * Stand-in for the media server that loads the applications, and the start that does its part:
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
	private static IScope oScope = new IScope() {};
	private static IConnection oConnectionLocal;

	// the connection whose call is in progress
	public static IConnection getConnection() {
		return oConnectionLocal;
	}

	public static void setConnection(IConnection oConnection) {
		oConnectionLocal = oConnection;
	}

	public static boolean connect(ApplicationAdapter oApplication, IConnection oConnection, Object[] aParams) {
		setConnection(oConnection);
		return oApplication.connect(oConnection, oScope, aParams) && oApplication.join(oConnection.getClient(), oScope);
	}

	public static void disconnect(ApplicationAdapter oApplication, IConnection oConnection) {
		setConnection(oConnection);
		oConnection.close();
		oApplication.appDisconnect(oConnection);
		oApplication.leave(oConnection.getClient(), oScope);
	}

	public static void main(String[] aArgs) throws Exception {
		Constructor<?> oConstructor = Class.forName(aArgs[0]).getDeclaredConstructor();
		oConstructor.setAccessible(true);
		ApplicationAdapter oApplication = (ApplicationAdapter)oConstructor.newInstance();
		oApplication.appStart(oScope);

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
					oConnection = new RTMPConnection(sClientId);
					boolean bAccepted = connect(oApplication, oConnection, aWords.subList(2, aWords.size()).toArray());
					if (bAccepted) aConnections.put(sClientId, oConnection);
					System.out.println(sClientId + " connect: " + bAccepted);
				} else if (sCommand.equals("disconnect")) {
					aConnections.remove(sClientId);
					disconnect(oApplication, oConnection);
					System.out.println(sClientId + " disconnected");
				} else {
					setConnection(oConnection);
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
