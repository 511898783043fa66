package org.renraren.custom.services;

/**
 * Stand-in for the hosted billing service, which can't be had here: every domain counts as billed
 * (unpaid), and a report only prints what it reports and for which domain.
 */
public class BxBmsService {
	public static boolean isBMS(String sDomain) {
		return true;
	}

	public static void updateConnections(String sDomain) {
		System.out.println("[RAY notification - BMS.updateConnections] Connections reported for domain: " + sDomain);
	}

	public static void updateBandwidth(String sDomain) {
		System.out.println("[RAY notification - BMS.updateBandwidth] Bandwidth reported for domain: " + sDomain);
	}
}
