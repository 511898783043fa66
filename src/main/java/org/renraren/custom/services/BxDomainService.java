/*
 * Decides whether a domain is served here by reading the domain list resource again on every call
 * and matching the domain exactly against its whitespace-separated entries.
 */
package org.renraren.custom.services;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class BxDomainService {
	// the domains this server serves, one a line
	private static final String DOMAINS_FILE = "/domains.txt";

	public static boolean checkDomain(String sDomain) {
		// This check is needed because a list that starts with whitespace splits into a leading
		// empty entry, which "" would otherwise match.
		if (sDomain == null || sDomain.equals("")) return false;

		try (InputStream oStream = BxDomainService.class.getResourceAsStream(DOMAINS_FILE)) {
			String sDomains = new String(oStream.readAllBytes(), StandardCharsets.UTF_8);
			return Arrays.asList(sDomains.split("\\s+")).contains(sDomain);
		} catch (IOException e) {
			return false;
		}
	}
}
